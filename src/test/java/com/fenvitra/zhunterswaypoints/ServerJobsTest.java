/*
 * Runs the server side through its receivers and restarts. The tests cover a world id that
 * survives a restart, a one-time import of the legacy team file, and skipping a bad stored entry.
 * They also check which SAVE and DELETE requests the server accepts, what a joining player is
 * sent, the death-waypoint packets sent when remains are made and discarded, and the defaults
 * applied when a waypoint is written.
 */
package com.fenvitra.zhunterswaypoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvitra.playerremains.entity.RemainsEntity;
import com.fenvitra.zhunterswaypoints.compat.PlayerRemainsWaypointsCompat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ServerJobsTest extends GameTest {
    @Test
    void worldStorageKeepsItsIdTakesInTheLegacyFileOnceAndSkipsABrokenEntry() throws Exception {
        Path storage = worldDir.resolve("zhunters-waypoints");
        // The world id is written to world-id.txt at start, and getCurrentWorldId goes back to
        // null once the server stops.
        String worldId = Files.readString(storage.resolve("world-id.txt")).trim();
        assertEquals(UUID.fromString(worldId), ZHuntersWaypoints.getCurrentWorldId());
        server.stop();
        assertNull(ZHuntersWaypoints.getCurrentWorldId());

        Path legacy = FabricLoader.getInstance().getConfigDir().resolve("zhunters-waypoints-team.json");
        Files.createDirectories(legacy.getParent());
        Files.writeString(legacy, "[{\"id\":\"" + UUID.randomUUID() + "\",\"name\":\"Old camp\",\"dimension\":\"minecraft:overworld\",\"x\":1,\"y\":2,\"z\":3,\"color\":255,\"owner\":\"" + UUID.randomUUID() + "\",\"teamName\":\"red\"}]");
        server = new MinecraftServer(worldDir);
        server.start();
        assertEquals(worldId, Files.readString(storage.resolve("world-id.txt")).trim());
        // The legacy file is deleted after the import, so later starts do not import it again.
        assertFalse(Files.exists(legacy));
        // A red player joining gets the imported entry through SYNC because its teamName is "red".
        Waypoint migrated = lastSync(joinRemote("red", 0)).get(0);
        assertEquals(List.of("Old camp", "diamond"), List.of(migrated.name(), migrated.icon()));

        server.stop();
        // Adds an entry holding only a name at the front of the array. On the next start it must
        // be skipped, "Old camp" must survive, and the exact broken text must be kept in the .bak
        // file.
        String file = Files.readString(storage.resolve("team-waypoints.json")).replaceFirst("\\[", "[{\"name\": \"Broken\"},");
        Files.writeString(storage.resolve("team-waypoints.json"), file);
        server = new MinecraftServer(worldDir);
        server.start();
        assertEquals(List.of("Old camp"), lastSync(joinRemote("red", 0)).stream().map(Waypoint::name).toList());
        assertEquals(file, Files.readString(storage.resolve("team-waypoints.json.bak")));
    }

    @Test
    void savingKeepsOnlyTheOwnersWaypointOnATeamAndSyncsWhatEachMaySee() throws Exception {
        class_3222 owner = joinRemote("red", 0), teammate = joinRemote("red", 0), rival = joinRemote("blue", 0), loner = joinRemote(null, 0);
        Waypoint saved = waypoint("Rally", owner, false);
        send(owner, ZHuntersWaypoints.SAVE, saved::write);
        assertEquals(List.of(new Waypoint(saved.id(), "Rally", "minecraft:overworld", 13, 68, 20, 0xFF0000, true, owner.method_5667(), "red", "star")), lastSync(teammate));
        // The rival on blue still gets a SYNC, but it is empty rather than null.
        assertEquals(List.of(), lastSync(rival));
        assertTrue(Files.readString(worldDir.resolve("zhunters-waypoints/team-waypoints.json")).contains("\"teamName\": \"red\""));

        // Counts the teammate's syncs so the three refused saves below can be shown to send none.
        int syncs = received(teammate, ZHuntersWaypoints.SYNC).size();
        // A save naming someone else as owner, a reuse of an existing id under a new owner, and a
        // save by a player on no team are all refused.
        send(teammate, ZHuntersWaypoints.SAVE, waypoint("Not mine", owner, true)::write);
        Waypoint taken = new Waypoint(saved.id(), "Taken", "minecraft:overworld", 0, 0, 0, 0, true, teammate.method_5667(), "red", "flag");
        send(teammate, ZHuntersWaypoints.SAVE, taken::write);
        send(loner, ZHuntersWaypoints.SAVE, waypoint("Alone", loner, true)::write);
        assertEquals(syncs, received(teammate, ZHuntersWaypoints.SYNC).size());
        assertEquals(List.of("Rally"), lastSync(teammate).stream().map(Waypoint::name).toList());
    }

    @Test
    void onlyTheOwnerOrAnOperatorDeletes() {
        class_3222 owner = joinRemote("red", 0), teammate = joinRemote("red", 0), operator = joinRemote("blue", 2);
        Waypoint first = waypoint("First", owner, true), second = waypoint("Second", owner, true);
        send(owner, ZHuntersWaypoints.SAVE, first::write);
        send(owner, ZHuntersWaypoints.SAVE, second::write);
        // A teammate who does not own the waypoint cannot delete it, so the owner's last sync
        // still lists 2.
        send(teammate, ZHuntersWaypoints.DELETE, buf -> buf.method_10797(first.id()));
        assertEquals(2, lastSync(owner).size());
        send(owner, ZHuntersWaypoints.DELETE, buf -> buf.method_10797(first.id()));
        // Permission level 2 lets a player on another team delete.
        send(operator, ZHuntersWaypoints.DELETE, buf -> buf.method_10797(second.id()));
        assertEquals(List.of(), lastSync(owner));
    }

    @Test
    void aJoiningPlayerGetsTheWorldIdAndTheTeamWaypointsItMaySee() {
        class_3222 red = joinRemote("red", 0), blue = joinRemote("blue", 0);
        send(red, ZHuntersWaypoints.SAVE, waypoint("Red base", red, true)::write);
        send(blue, ZHuntersWaypoints.SAVE, waypoint("Blue base", blue, true)::write);
        class_3222 joining = joinRemote("red", 0);
        // The first WORLD_CONTEXT a joining player gets carries the current world id.
        assertEquals(ZHuntersWaypoints.getCurrentWorldId(), received(joining, ZHuntersWaypoints.WORLD_CONTEXT).get(0).copy().method_10790());
        // The blue player's waypoint is left out of the red player's sync.
        assertEquals(List.of("Red base"), lastSync(joining).stream().map(Waypoint::name).toList());
    }

    @Test
    void remainsCreatedAndDiscardedReachTheirOwner() {
        class_3222 owner = joinRemote("red", 0);
        owner.setPos(5, 40, -7);
        RemainsEntity remains = new RemainsEntity(server.overworld);
        remains.initialize(owner, List.of());
        Waypoint created = Waypoint.read(received(owner, PlayerRemainsWaypointsCompat.CREATE_DEATH_WAYPOINT).get(0));
        // The death waypoint takes the remains entity's uuid as its id and the owner's position.
        assertEquals(List.of(remains.method_5667(), "minecraft:overworld", 5.0, 40.0, -7.0), List.of(created.id(), created.dimension(), created.x(), created.y(), created.z()));
        remains.method_31472();
        // Discarding the remains sends a delete with that same id.
        assertEquals(remains.method_5667(), received(owner, PlayerRemainsWaypointsCompat.DELETE_DEATH_WAYPOINT).get(0).method_10790());
    }

    @Test
    void aWaypointWithNoIconOrTeamNameIsSentAsDiamondAndEmpty() {
        class_2540 buf = PacketByteBufs.create();
        // A null team name and a blank icon are written as "" and "diamond".
        new Waypoint(UUID.randomUUID(), "Spot", "minecraft:overworld", 1, 2, 3, 4, false, UUID.randomUUID(), null, " ").write(buf);
        Waypoint read = Waypoint.read(buf);
        assertEquals(List.of("diamond", ""), List.of(read.icon(), read.teamName()));
    }
}
