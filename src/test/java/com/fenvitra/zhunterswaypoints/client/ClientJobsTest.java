/*
 * Runs the client half with a local player on team "red" at (10, 64, 20). The tests cover
 * per-world loading and saving of personal waypoints, the HUD text, list screen paging and
 * actions, edit screen input, death waypoint names and disk order, and the config screen toggle.
 * The client's lists and flags are static and outlive a test, so each test first sets
 * markDeathLocation to true and turns allHidden off.
 */
package com.fenvitra.zhunterswaypoints.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvitra.playerremains.entity.RemainsEntity;
import com.fenvitra.zhunterswaypoints.GameTest;
import com.fenvitra.zhunterswaypoints.Waypoint;
import com.fenvitra.zhunterswaypoints.ZHuntersWaypoints;
import com.fenvitra.zhunterswaypoints.client.config.ZHuntersWaypointsConfig;
import com.terraformersmc.modmenu.ModMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClientJobsTest extends GameTest {
    private class_3222 player;

    @BeforeEach
    void join() {
        ZHuntersWaypointsConfig.get().markDeathLocation = true;
        // toggleAllWaypoints is the only way to turn allHidden off.
        if (ZHuntersWaypointsClient.areAllWaypointsHidden()) ZHuntersWaypointsClient.toggleAllWaypoints();
        player = joinLocal("red");
    }

    private class_437 openList() {
        // Clears the current screen first, so the key press opens a list with no parent screen.
        CLIENT.method_1507(null);
        CLIENT.pressKey("key.zhunters_waypoints.open_list");
        return CLIENT.field_1755;
    }

    /**
     * Labels of the current screen's children, in the order the screen holds them.
     */
    private List<String> labels() { return CLIENT.field_1755.children().stream().map(widget -> widget.method_25369().getString()).toList(); }
    private List<String> privateNames() { return ZHuntersWaypointsClient.PRIVATE.stream().map(Waypoint::name).toList(); }

    @Test
    void clientStateFollowsTheWorldAndTheHudShowsWhatIsNotHidden() throws Exception {
        Waypoint near = new Waypoint(UUID.randomUUID(), "Near", "minecraft:overworld", 13, 68, 20, 0x00FF00, false, player.method_5667(), "", "camp");
        ZHuntersWaypointsClient.savePrivateWaypoint(near);
        ZHuntersWaypointsClient.savePrivateWaypoint(new Waypoint(UUID.randomUUID(), "Nether", "minecraft:the_nether", 0, 0, 0, 0, false, player.method_5667(), "", "portal"));
        send(player, ZHuntersWaypoints.SAVE, waypoint("Shared", player, true)::write);
        assertEquals(List.of("Shared"), ZHuntersWaypointsClient.TEAM.stream().map(Waypoint::name).toList());
        // Near (camp, "▲") comes first as a personal entry and Shared ("★") second as a team
        // entry; both are 5 m away. Nether is left out because it is in another dimension.
        assertEquals(List.of("▲ Near  5m", "★ Shared  5m"), CLIENT.renderHud().texts);
        ZHuntersWaypointsClient.toggleWaypointVisibility(near.id());
        assertEquals(List.of("★ Shared  5m"), CLIENT.renderHud().texts);
        ZHuntersWaypointsClient.toggleAllWaypoints();
        assertEquals(List.of(), CLIENT.renderHud().texts);

        server.stop();
        UUID otherId = UUID.randomUUID();
        Files.createDirectories(worldDir.resolve("other/zhunters-waypoints"));
        // A second world with its own id and a truncated personal file.
        Files.writeString(worldDir.resolve("other/zhunters-waypoints/world-id.txt"), otherId.toString());
        Path broken = FabricLoader.getInstance().getConfigDir().resolve("zhunters-waypoints/" + otherId + ".json");
        Files.writeString(broken, "[{\"name\": ");
        server = new MinecraftServer(worldDir.resolve("other"));
        server.start();
        joinLocal("red");
        // The broken file loads as an empty list. The save that follows overwrites it, but the
        // broken text stays in the .bak file.
        assertEquals(List.of(), privateNames());
        ZHuntersWaypointsClient.savePrivateWaypoint(near);
        assertEquals("[{\"name\": ", Files.readString(broken.resolveSibling(otherId + ".json.bak")));
        server.stop();
        server = new MinecraftServer(worldDir);
        server.start();
        joinLocal("red");
        // Going back to the first world reloads its file, in the order the entries were saved.
        assertEquals(List.of("Near", "Nether"), privateNames());
        assertTrue(Files.exists(FabricLoader.getInstance().getConfigDir().resolve("zhunters-waypoints/" + ZHuntersWaypoints.getCurrentWorldId() + ".json")));
        assertInstanceOf(WaypointListScreen.class, openList());
    }

    @Test
    void listScreenPagesEditsHidesAndDeletes() throws Exception {
        // Saved out of order; the list shows them sorted by name, personal entries before team
        // entries. Each row has the entry button, an unlabelled widget, and "✕".
        for (String name : List.of("b", "f", "a", "e", "c", "d")) ZHuntersWaypointsClient.savePrivateWaypoint(waypoint(name, player, false));
        send(player, ZHuntersWaypoints.SAVE, waypoint("0 team", player, true)::write);
        class_437 list = openList();
        assertEquals(List.of("New waypoint", "Hide all", "★  Personal  •  a", "", "✕", "★  Personal  •  b"), labels().subList(0, 6));
        list.click("›");
        // The team entry is on the next page, which has "‹" to go back.
        assertEquals(List.of("New waypoint", "Hide all", "★  Team  •  0 team", "", "✕", "‹"), labels());
        list.click("Hide all");
        assertEquals("Show HUD", labels().get(1));
        // Deleting the team entry empties TEAM and removes it from the server's file.
        list.click("✕");
        assertEquals(List.of(), ZHuntersWaypointsClient.TEAM);
        assertFalse(Files.readString(worldDir.resolve("zhunters-waypoints/team-waypoints.json")).contains("0 team"));
        list.click("★  Personal  •  a");
        assertEquals("Edit waypoint", CLIENT.field_1755.method_25440().getString());
        CLIENT.field_1755.click("Cancel");
        // Cancel returns to the same list instance, not a new one.
        assertEquals(list, CLIENT.field_1755);
    }

    @Test
    void editScreenSavesPersonalAndTeamWaypointsAndRefusesBadCoordinates() {
        openList().click("New waypoint");
        class_437 edit = CLIENT.field_1755;
        class_342 name = edit.widget(class_342.class, "Name"), x = edit.widget(class_342.class, "X"), red = edit.widget(class_342.class, "R");
        // Defaults: the name "Waypoint", x taken from the player's 10.0, and R, G, B fields "85",
        // "255", "255".
        assertEquals(List.of("Waypoint", "10.0", "85", "255", "255"), List.of(name.method_1882(), x.method_1882(), red.method_1882(), edit.widget(class_342.class, "G").method_1882(), edit.widget(class_342.class, "B").method_1882()));
        ColorPickerWidget wheel = edit.widget(ColorPickerWidget.class, "Color");
        red.method_1852("255");
        // Typing in a colour field updates the wheel.
        assertEquals(0xFFFFFF, wheel.getColor());
        edit.method_25402(wheel.method_46426() + 10, wheel.method_46427() + 30, 0);
        int picked = wheel.getColor();
        // Picking on the wheel writes the colour back into the fields: red is picked >> 16, green
        // is picked >> 8 & 255, blue is picked & 255.
        assertEquals(List.of(Integer.toString(picked >> 16), Integer.toString(picked >> 8 & 255), Integer.toString(picked & 255)), List.of(red.method_1882(), edit.widget(class_342.class, "G").method_1882(), edit.widget(class_342.class, "B").method_1882()));
        x.method_1852("east");
        edit.click("Done");
        // A non-numeric coordinate blocks Done, shows "Invalid coordinates" in the name field, and
        // saves nothing.
        assertEquals(List.of("Invalid coordinates", List.of()), List.of(name.method_1882(), privateNames()));
        // "1,5" is read as 1.5, a blank name falls back to "Waypoint", and "⌂" selects the icon
        // "home".
        x.method_1852("1,5");
        name.method_1852(" ");
        edit.click("⌂");
        edit.click("Done");
        Waypoint saved = ZHuntersWaypointsClient.PRIVATE.get(0);
        assertEquals(List.of("Waypoint", 1.5, "home", wheel.getColor()), List.of(saved.name(), saved.x(), saved.icon(), saved.color()));
        assertInstanceOf(WaypointListScreen.class, CLIENT.field_1755);

        CLIENT.field_1755.click("New waypoint");
        // Clicking "Personal" switches the new waypoint to team, and it is saved with the player's
        // team "red".
        CLIENT.field_1755.click("Personal");
        CLIENT.field_1755.click("Done");
        assertEquals("red", ZHuntersWaypointsClient.TEAM.get(0).teamName());
    }

    @Test
    void deathWaypointsTakeTheFirstFreeNumberAndLandOnDiskInOrder() throws Exception {
        List<RemainsEntity> deaths = List.of(new RemainsEntity(server.overworld), new RemainsEntity(server.overworld), new RemainsEntity(server.overworld));
        deaths.get(0).initialize(player, List.of());
        deaths.get(1).initialize(player, List.of());
        // Setting up the same remains twice keeps one waypoint, since a save with the same id
        // replaces the earlier one.
        deaths.get(1).initialize(player, List.of());
        assertEquals(List.of("Death", "Death (1)"), privateNames());
        deaths.get(0).method_31472();
        deaths.get(2).initialize(player, List.of());
        // Once "Death" is removed, the next death reuses that name and is appended after "Death
        // (1)".
        assertEquals(List.of("Death (1)", "Death"), privateNames());
        Path file = FabricLoader.getInstance().getConfigDir().resolve("zhunters-waypoints/" + ZHuntersWaypoints.getCurrentWorldId() + ".json");
        // Each round queues a delete and then a save; the file must always end with "Death"
        // present, so the writes must never land out of order.
        for (int round = 0; round < 50; round++) {
            deaths.get(2).method_31472();
            deaths.get(2).initialize(player, List.of());
            assertTrue(Files.readString(file).contains("\"Death\""));
        }
        ZHuntersWaypointsConfig.get().markDeathLocation = false;
        new RemainsEntity(server.overworld).initialize(player, List.of());
        // With the option off, a new death adds nothing, leaving the 2 from before.
        assertEquals(2, privateNames().size());
    }

    @Test
    void configScreenTurnsDeathWaypointsOff() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("zhunters-waypoints.json");
        // Deleting the config file makes the screen start from defaults.
        Files.deleteIfExists(file);
        class_437 list = openList();
        ModMenu.openConfigScreen(CLIENT);
        class_437 config = CLIENT.field_1755;
        config.click("Mark death location: ON");
        config.click("Defaults");
        // The first click turns the option off, Defaults turns it back on, and this click turns it
        // off again; Done then returns to the list and writes false.
        config.click("Mark death location: ON");
        config.click("Done");
        assertEquals(list, CLIENT.field_1755);
        assertTrue(Files.readString(file).contains("\"markDeathLocation\": false"));
        new RemainsEntity(server.overworld).initialize(player, List.of());
        assertEquals(List.of(), privateNames());
    }
}
