/*
 * Keeps the client's personal (PRIVATE) and team (TEAM) waypoint lists, stores the personal ones
 * in one JSON file per world id, and draws one HUD line per visible waypoint. A WORLD_CONTEXT
 * packet sets worldId, and ensureLoaded reloads PRIVATE whenever worldId differs from
 * loadedWorldId. SYNC packets replace TEAM as a whole. Personal edits go through persist, which
 * queues a write on the WRITER thread; team edits change TEAM locally first and are then sent to
 * the server as SAVE or DELETE. Every change ends with refreshListScreen, so an open
 * WaypointListScreen shows it.
 */
package com.fenvitra.zhunterswaypoints.client;

import com.fenvitra.zhunterswaypoints.Waypoint;
import com.fenvitra.zhunterswaypoints.ZHuntersWaypoints;
import com.fenvitra.zhunterswaypoints.client.config.ZHuntersWaypointsConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class ZHuntersWaypointsClient implements ClientModInitializer {
    /**
     * Copy-on-write, so the HUD loop and the writer's snapshot iterate a fixed view while edits go
     * on.
     */
    public static final List<Waypoint> PRIVATE = new CopyOnWriteArrayList<>();
    public static final List<Waypoint> TEAM = new CopyOnWriteArrayList<>();
    /**
     * Ids switched off one at a time for the HUD; separate from allHidden, which hides everything.
     */
    private static final Set<UUID> HIDDEN = ConcurrentHashMap.newKeySet();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One daemon thread, so queued writes run one at a time and a pending write does not keep the
     * JVM running at exit.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(task -> { Thread thread = new Thread(task, "zHunters Waypoints writer"); thread.setDaemon(true); return thread; });
    private static final int GLFW_KEY_J = 74;
    /**
     * Last id the server announced; null until the first WORLD_CONTEXT arrives.
     */
    private static UUID worldId;
    /**
     * The world whose file PRIVATE currently mirrors, and the one privateFile and persist use.
     */
    private static UUID loadedWorldId;
    private static boolean allHidden;
    private static class_304 openListKey;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(ZHuntersWaypoints.SYNC, (client, handler, buf, responseSender) -> {
            List<Waypoint> waypoints = new ArrayList<>();
            // Payload is a count followed by that many waypoints, the same layout
            // GameTest.lastSync decodes.
            for (int remaining = buf.method_10816(); remaining > 0; remaining--) waypoints.add(Waypoint.read(buf));
            // The swap runs inside client.execute, so code on that executor never sees TEAM empty
            // between clear and addAll.
            client.execute(() -> {
                TEAM.clear();
                TEAM.addAll(waypoints);
                refreshListScreen();
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(ZHuntersWaypoints.WORLD_CONTEXT, (client, handler, buf, responseSender) -> {
            UUID id = buf.method_10790();
            client.execute(() -> {
                worldId = id;
                // Load before refreshing, so the list screen already shows the new world's
                // personal waypoints.
                ensureLoaded();
                refreshListScreen();
            });
        });
        PlayerRemainsWaypointsCompatClient.init();
        openListKey = KeyBindingHelper.registerKeyBinding(new class_304("key.zhunters_waypoints.open_list", GLFW_KEY_J, "key.categories.zhunters_waypoints"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openListKey.method_1436()) client.method_1507(new WaypointListScreen(client.field_1755));
        });
        HudRenderCallback.EVENT.register(ZHuntersWaypointsClient::renderHud);
    }

    /**
     * Returns early when the ids match. For example, with loadedWorldId null and worldId A, it
     * clears PRIVATE and reads A.json, and the next call returns at once. loadedWorldId is set
     * before the read, so a missing or broken file still counts as loaded and is not tried again.
     * PRIVATE is cleared first, so a new world never shows the previous world's entries.
     */
    public static synchronized void ensureLoaded() {
        if (Objects.equals(worldId, loadedWorldId)) return;
        loadedWorldId = worldId;
        PRIVATE.clear();
        Path file = privateFile();
        if (file == null || !Files.exists(file)) return;
        // Gson parses the whole array before addAll, so on any failure, including a null result,
        // PRIVATE stays empty.
        try { PRIVATE.addAll(Arrays.asList(GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Waypoint[].class))); }
        catch (Exception exception) {
            System.err.println("[zHunters Waypoints] Could not load personal waypoints: " + exception.getMessage());
            // The client test expects the unreadable text to end up in a sibling <id>.json.bak
            // file.
            ZHuntersWaypoints.backUp(file);
        }
    }

    /**
     * Replaces any entry with the same id and appends at the end, so an edited waypoint moves to
     * the end of the list. join blocks until the queued write has run, so the file matches PRIVATE
     * when this returns.
     */
    public static void savePrivateWaypoint(Waypoint waypoint) {
        ensureLoaded();
        removeById(PRIVATE, waypoint);
        PRIVATE.add(waypoint);
        persist().join();
        refreshListScreen();
    }

    public static void removeLocal(Waypoint waypoint) {
        if (waypoint.team()) {
            removeById(TEAM, waypoint);
            // A team removal is sent only when the DELETE channel can be sent on; otherwise only
            // the local copy goes.
            if (ClientPlayNetworking.canSend(ZHuntersWaypoints.DELETE)) {
                class_2540 buf = PacketByteBufs.create();
                buf.method_10797(waypoint.id());
                ClientPlayNetworking.send(ZHuntersWaypoints.DELETE, buf);
            }
        } else {
            removeById(PRIVATE, waypoint);
            persist().join();
        }
        refreshListScreen();
    }

    /**
     * Same as the personal branch of removeLocal, but it does not wait for the write; WRITER still
     * keeps it in order behind earlier writes.
     */
    public static void removeLocalAsyncPersist(Waypoint waypoint) {
        removeById(PRIVATE, waypoint);
        persist();
        refreshListScreen();
    }

    /**
     * The local list changes before the server answers; the next SYNC the server sends replaces
     * TEAM, including this entry.
     */
    public static void saveTeamOptimistic(Waypoint waypoint) {
        removeById(TEAM, waypoint);
        TEAM.add(waypoint);
        refreshListScreen();
        if (!ClientPlayNetworking.canSend(ZHuntersWaypoints.SAVE)) return;
        class_2540 buf = PacketByteBufs.create();
        waypoint.write(buf);
        ClientPlayNetworking.send(ZHuntersWaypoints.SAVE, buf);
    }

    public static boolean isWaypointHidden(UUID id) { return HIDDEN.contains(id); }
    /**
     * remove returns false when the id is absent, and then the id is added, so each call flips the
     * state once.
     */
    public static void toggleWaypointVisibility(UUID id) { if (!HIDDEN.remove(id)) HIDDEN.add(id); }
    public static boolean areAllWaypointsHidden() { return allHidden; }

    public static void toggleAllWaypoints() {
        allHidden = !allHidden;
        // Refreshing lets the list screen switch its "Hide all" / "Show HUD" label.
        refreshListScreen();
    }

    public static boolean isDeathWaypointCreationEnabled() { return ZHuntersWaypointsConfig.get().markDeathLocation; }

    public static String iconGlyph(String icon) {
        // A null or unknown icon falls back to "◆". For example, "camp" gives "▲" and "xyz" gives
        // "◆".
        return switch (icon == null ? "diamond" : icon) {
            case "star" -> "★";
            case "home" -> "⌂";
            case "flag" -> "⚑";
            case "portal" -> "◎";
            case "mine" -> "⚒";
            case "danger" -> "⚠";
            case "camp" -> "▲";
            default -> "◆";
        };
    }

    private static void renderHud(class_332 context, float tickDelta) {
        class_310 client = class_310.method_1551();
        if (allHidden || client.field_1724 == null || client.field_1687 == null) return;
        // The HUD can draw before any list action has run, so it loads the current world's file
        // here too.
        ensureLoaded();
        String dimension = client.field_1687.method_27983().method_29177().toString();
        int y = 4;
        // Personal entries are drawn first, then team entries, each in list order.
        for (Waypoint waypoint : Stream.concat(PRIVATE.stream(), TEAM.stream()).toList()) {
            if (!waypoint.dimension().equals(dimension) || isWaypointHidden(waypoint.id())) continue;
            double dx = waypoint.x() - client.field_1724.method_23317(), dy = waypoint.y() - client.field_1724.method_23318(), dz = waypoint.z() - client.field_1724.method_23321();
            // Straight-line distance, rounded. A player at (10, 64, 20) and a waypoint at (13, 68,
            // 20) give dx 3, dy 4, dz 0, so sqrt(25) = 5 and the line ends in "5m".
            String line = iconGlyph(waypoint.icon()) + " " + waypoint.name() + "  " + Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz)) + "m";
            context.method_27535(client.field_1772, class_2561.method_43470(line), 4, y, waypoint.color());
            // Lines are 11 pixels apart from y = 4, so the third line is drawn at y = 26.
            y += 11;
        }
    }

    private static void refreshListScreen() {
        // Does nothing unless the current screen is a WaypointListScreen.
        if (class_310.method_1551().field_1755 instanceof WaypointListScreen screen) screen.refresh();
    }

    private static void removeById(List<Waypoint> waypoints, Waypoint waypoint) { waypoints.removeIf(existing -> existing.id().equals(waypoint.id())); }
    /**
     * Null until a world is loaded; otherwise <config dir>/zhunters-waypoints/<id>.json.
     */
    private static Path privateFile() { return loadedWorldId == null ? null : FabricLoader.getInstance().getConfigDir().resolve("zhunters-waypoints").resolve(loadedWorldId + ".json"); }

    // Takes a copy of the personal waypoints now; one thread writes the copies, in the order the changes were made.
    private static CompletableFuture<Void> persist() {
        List<Waypoint> waypoints = List.copyOf(PRIVATE);
        // The path is also taken now, so a write queued before a world switch still goes to the
        // old world's file.
        Path file = privateFile();
        return CompletableFuture.runAsync(() -> {
            // With no world there is nothing to write, and the future completes normally.
            if (file == null) return;
            try { ZHuntersWaypoints.writeAtomically(file, GSON.toJson(waypoints)); }
            catch (Exception exception) { System.err.println("[zHunters Waypoints] Could not save personal waypoints: " + exception.getMessage()); }
        }, WRITER);
    }
}
