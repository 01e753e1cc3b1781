/*
 * Keeps the team waypoints of the current world on the server, stores them as JSON in a
 * "zhunters-waypoints" folder under a root path taken from the server, and sends each player only
 * the waypoints they may see. Storage is set up when the server starts and cleared when it stops.
 * It is checked again before the save and delete handlers and on each player join, and it is
 * rebuilt if the root path has changed. Save and delete packets are decoded in the receiver and
 * applied later on the server thread. Each change is written to disk and then sent again to every
 * player in the list that syncAll is given. A world id kept in a file is sent to players as they
 * join, before their waypoint list.
 */
package com.fenvitra.zhunterswaypoints;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class ZHuntersWaypoints implements ModInitializer {
    public static final String MOD_ID = "zhunters_waypoints";
    public static final class_2960 SAVE = new class_2960(MOD_ID, "save_team");
    public static final class_2960 DELETE = new class_2960(MOD_ID, "delete_team");
    public static final class_2960 SYNC = new class_2960(MOD_ID, "sync_team");
    public static final class_2960 WORLD_CONTEXT = new class_2960(MOD_ID, "world_context");
    /**
     * Holds only the waypoints of the current root, keyed by waypoint id. It is cleared each time
     * storage is set up again and when the server stops.
     */
    private static final Map<UUID, Waypoint> TEAM = new ConcurrentHashMap<>();
    /**
     * worldRoot, file and worldId are set together in initializeWorldStorage and cleared together
     * in clearWorldStorage. While file is null, load and persist do nothing.
     */
    private static Path worldRoot;
    private static Path file;
    private static UUID worldId;

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTED.register(ZHuntersWaypoints::initializeWorldStorage);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> clearWorldStorage());

        ServerPlayNetworking.registerGlobalReceiver(SAVE, (server, player, handler, buf, response) -> {
            // Only the decoded record is passed to the server-thread task, so the buffer is not
            // read again inside that task.
            Waypoint incoming = Waypoint.read(buf);
            server.execute(() -> {
                ensureWorldStorage(server);
                // The owner field in the packet must be the sender's own method_5667() value, so a
                // player can only save waypoints under their own id.
                if (!incoming.owner().equals(player.method_5667())) return;
                Waypoint existing = TEAM.get(incoming.id());
                // An existing id owned by someone else is never overwritten. Unlike delete, this
                // check does not call canEdit, so method_5687(2) gives no extra right here.
                if (existing != null && !existing.owner().equals(player.method_5667())) return;
                String teamName = player.method_5781() == null ? "" : player.method_5781().method_1197();
                // A sender whose method_5781() is null or has a blank name gets nothing saved and
                // no reply.
                if (teamName.isBlank()) return;
                // Rebuilt with team set to true and with the server's team name, so the team and
                // teamName values sent by the client are ignored.
                Waypoint saved = new Waypoint(incoming.id(), incoming.name(), incoming.dimension(), incoming.x(), incoming.y(), incoming.z(), incoming.color(), true, incoming.owner(), teamName, incoming.icon());
                TEAM.put(saved.id(), saved);
                // The write to disk comes before the resend, so the lists players receive match
                // the file. If the write fails, the map still keeps the change.
                persist();
                syncAll(server.method_3760().method_14571());
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(DELETE, (server, player, handler, buf, response) -> {
            UUID id = buf.method_10790();
            server.execute(() -> {
                ensureWorldStorage(server);
                Waypoint waypoint = TEAM.get(id);
                // A missing id, or a sender who is neither the owner nor passes method_5687(2), is
                // ignored without any reply.
                if (waypoint != null && canEdit(player, waypoint)) {
                    TEAM.remove(id);
                    persist();
                    syncAll(server.method_3760().method_14571());
                }
            });
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
            ensureWorldStorage(server);
            syncWorldContext(handler.field_14140);
            sync(handler.field_14140);
        }));
    }

    public static UUID getCurrentWorldId() { return worldId; }

    /**
     * Compares the absolute, normalized root with the one last set up. For example, if the root
     * changes from /a to /b, the map is cleared and reloaded from /b's folder.
     */
    private static synchronized void ensureWorldStorage(MinecraftServer server) {
        Path currentRoot = server.method_27050(class_5218.field_24188).toAbsolutePath().normalize();
        if (file == null || worldId == null || !currentRoot.equals(worldRoot)) initializeWorldStorage(server);
    }

    /**
     * Order matters: file must be set before migrateLegacyTeamFile, because that method does
     * nothing while file is null. The map is cleared before loading so waypoints from an earlier
     * root are never mixed in.
     */
    private static synchronized void initializeWorldStorage(MinecraftServer server) {
        Path currentRoot = server.method_27050(class_5218.field_24188).toAbsolutePath().normalize();
        Path storageDirectory = currentRoot.resolve("zhunters-waypoints");
        Path worldIdFile = storageDirectory.resolve("world-id.txt");
        Path waypointFile = storageDirectory.resolve("team-waypoints.json");
        try {
            Files.createDirectories(storageDirectory);
            UUID loadedWorldId = loadOrCreateWorldId(worldIdFile);
            worldRoot = currentRoot;
            worldId = loadedWorldId;
            file = waypointFile;
            TEAM.clear();
            migrateLegacyTeamFile();
            load();
        } catch (Exception exception) {
            TEAM.clear();
            worldRoot = currentRoot;
            worldId = UUID.nameUUIDFromBytes(currentRoot.toString().getBytes(StandardCharsets.UTF_8));
            file = waypointFile;
            System.err.println("[zHunters Waypoints] Could not initialize world storage: " + exception.getMessage());
        }
    }

    private static synchronized void clearWorldStorage() {
        TEAM.clear();
        worldRoot = null;
        file = null;
        worldId = null;
    }

    /**
     * Content that cannot be read or parsed is replaced by a new random id, and that id is written
     * back to the file. trim removes the line separator that is added when the id is written.
     */
    private static UUID loadOrCreateWorldId(Path worldIdFile) throws Exception {
        if (Files.exists(worldIdFile)) {
            try { return UUID.fromString(Files.readString(worldIdFile, StandardCharsets.UTF_8).trim()); }
            catch (Exception ignored) { }
        }
        UUID newWorldId = UUID.randomUUID();
        writeAtomically(worldIdFile, newWorldId.toString() + System.lineSeparator());
        return newWorldId;
    }

    /**
     * Runs only when the per-world file does not yet exist. It moves the old file from the config
     * directory; if the move throws, it copies the file and deletes the old one. If the copy also
     * fails, the old file is left in place and only a log line is written.
     */
    private static void migrateLegacyTeamFile() {
        if (file == null || Files.exists(file)) return;
        Path legacyFile = FabricLoader.getInstance().getConfigDir().resolve("zhunters-waypoints-team.json");
        if (!Files.exists(legacyFile)) return;
        try { Files.move(legacyFile, file, StandardCopyOption.REPLACE_EXISTING); }
        catch (Exception moveException) {
            try {
                Files.copy(legacyFile, file, StandardCopyOption.REPLACE_EXISTING);
                Files.deleteIfExists(legacyFile);
            } catch (Exception copyException) {
                System.err.println("[zHunters Waypoints] Could not migrate legacy team waypoints: " + copyException.getMessage());
            }
        }
    }

    private static boolean canEdit(class_3222 player, Waypoint waypoint) { return waypoint.owner().equals(player.method_5667()) || player.method_5687(2); }
    /**
     * A waypoint with a blank team name never matches, so only its owner can see it.
     */
    private static boolean sameTeam(class_3222 player, Waypoint waypoint) { return player.method_5781() != null && !waypoint.teamName().isBlank() && player.method_5781().method_1197().equals(waypoint.teamName()); }

    private static List<Waypoint> visible(class_3222 player) {
        // For example, a player whose team is named "red" receives their own waypoints and all
        // "red" waypoints, but never "blue" ones they do not own.
        return TEAM.values().stream().filter(waypoint -> waypoint.owner().equals(player.method_5667()) || sameTeam(player, waypoint)).toList();
    }

    private static void syncWorldContext(class_3222 player) {
        if (worldId == null) return;
        // Skipped when no world id is set, or when the client cannot receive on this channel, so
        // clients without the receiver get nothing.
        if (!ServerPlayNetworking.canSend(player, WORLD_CONTEXT)) return;
        class_2540 buf = PacketByteBufs.create();
        buf.method_10797(worldId);
        ServerPlayNetworking.send(player, WORLD_CONTEXT, buf);
    }

    private static void sync(class_3222 player) {
        if (!ServerPlayNetworking.canSend(player, SYNC)) return;
        class_2540 buf = PacketByteBufs.create();
        List<Waypoint> waypoints = visible(player);
        // The count goes first so the receiver knows how many Waypoint.write records follow.
        buf.method_10804(waypoints.size());
        waypoints.forEach(waypoint -> waypoint.write(buf));
        ServerPlayNetworking.send(player, SYNC, buf);
    }

    private static void syncAll(List<class_3222> players) { players.forEach(ZHuntersWaypoints::sync); }

    private static void load() {
        if (file == null) return;
        try {
            // A missing file leaves the map empty and writes nothing.
            if (!Files.exists(file)) return;
            JsonArray array = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement element : array) {
                try {
                    JsonObject obj = element.getAsJsonObject();
                    // Entries saved without teamName or icon get an empty string and "diamond".
                    // team is always set to true, whatever the file holds.
                    String teamName = obj.has("teamName") ? obj.get("teamName").getAsString() : "";
                    Waypoint waypoint = new Waypoint(UUID.fromString(obj.get("id").getAsString()), obj.get("name").getAsString(), obj.get("dimension").getAsString(), obj.get("x").getAsDouble(), obj.get("y").getAsDouble(), obj.get("z").getAsDouble(), obj.get("color").getAsInt(), true, UUID.fromString(obj.get("owner").getAsString()), teamName, obj.has("icon") ? obj.get("icon").getAsString() : "diamond");
                    TEAM.put(waypoint.id(), waypoint);
                } catch (Exception exception) {
                    System.err.println("[zHunters Waypoints] Could not load a team waypoint: " + exception.getMessage());
                    backUp(file);
                }
            }
        } catch (Exception exception) {
            System.err.println("[zHunters Waypoints] Could not load team waypoints: " + exception.getMessage());
            backUp(file);
        }
    }

    private static void persist() {
        if (file == null) return;
        try {
            JsonArray array = new JsonArray();
            // The whole file is rebuilt from the map on every change, so anything not in the map
            // is dropped from disk.
            for (Waypoint waypoint : TEAM.values()) {
                JsonObject object = new JsonObject();
                object.addProperty("id", waypoint.id().toString()); object.addProperty("name", waypoint.name()); object.addProperty("dimension", waypoint.dimension()); object.addProperty("x", waypoint.x()); object.addProperty("y", waypoint.y()); object.addProperty("z", waypoint.z()); object.addProperty("color", waypoint.color()); object.addProperty("owner", waypoint.owner().toString()); object.addProperty("teamName", waypoint.teamName()); object.addProperty("icon", waypoint.icon()); array.add(object);
            }
            writeAtomically(file, new GsonBuilder().setPrettyPrinting().create().toJson(array));
        } catch (Exception exception) {
            System.err.println("[zHunters Waypoints] Could not save team waypoints: " + exception.getMessage());
        }
    }

    public static void writeAtomically(Path target, String content) throws Exception {
        Files.createDirectories(target.getParent());
        // For example, team-waypoints.json is first written as team-waypoints.json.tmp next to it.
        // The atomic move then means the target is never seen half written; where atomic moves are
        // not supported, a plain replacing move is used instead.
        Path temp = target.resolveSibling(target.getFileName().toString() + ".tmp");
        Files.writeString(temp, content, StandardCharsets.UTF_8);
        try { Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); }
        catch (AtomicMoveNotSupportedException exception) { Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING); }
    }

    // Keeps a file that could not be fully read as <name>.bak, so that the next save, which writes only what was read, loses nothing.
    public static void backUp(Path file) {
        try { Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING); }
        catch (Exception exception) { System.err.println("[zHunters Waypoints] Could not keep a copy of " + file.getFileName() + ": " + exception.getMessage()); }
    }
}
