/*
 * Base for the game tests: before each test it starts a server over a fresh temporary world
 * directory, and it stops that server afterwards. Helpers make players with a team and a
 * permission level. Players join either as remote players, whose received packets are recorded in
 * player.received, or as the local client standing at (10, 64, 20). Other helpers call a server
 * receiver directly, as if a player had sent a packet, and decode the last SYNC a player got.
 * Tests that restart the server replace the server field, so stopWorld stops the latest one.
 */
package com.fenvitra.zhunterswaypoints;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A started game (the mod loaded as Fabric Loader loads it) and a new world for each test. */
public abstract class GameTest {
    protected static final class_310 CLIENT = class_310.method_1551();
    @TempDir protected Path worldDir;
    protected MinecraftServer server;

    @BeforeEach void startWorld() { server = new MinecraftServer(worldDir); server.start(); }
    @AfterEach void stopWorld() { server.stop(); }

    /**
     * A null team name makes a player on no team.
     */
    protected class_3222 player(String team, int permissionLevel) { return new class_3222(server.overworld, UUID.randomUUID(), team == null ? null : new class_268(team), permissionLevel); }

    /** A player whose client is not in this process: it keeps what it is sent. */
    protected class_3222 joinRemote(String team, int permissionLevel) {
        class_3222 player = player(team, permissionLevel);
        server.method_3760().join(player);
        return player;
    }

    protected class_3222 joinLocal(String team) {
        class_3222 player = player(team, 0);
        // With this spot, a waypoint() at (13, 68, 20) is 5 blocks away (3, 4, 0 offsets), which
        // the HUD test's "5m" relies on.
        player.setPos(10, 64, 20);
        CLIENT.joinWorld(server, player);
        return player;
    }

    protected void send(class_3222 from, class_2960 channel, Consumer<class_2540> content) {
        class_2540 buf = PacketByteBufs.create();
        content.accept(buf);
        // Calls the registered receiver directly; nothing is serialised, and the response sender
        // is null.
        ServerPlayNetworking.RECEIVERS.get(channel).receive(server, from, from.field_13987, buf, null);
    }

    /**
     * A player that got nothing on a channel yields an empty list, not null.
     */
    protected static List<class_2540> received(class_3222 player, class_2960 channel) { return player.received.getOrDefault(channel, List.of()); }

    /** The team waypoints of the last sync_team the player got, or null when it got none. */
    protected static List<Waypoint> lastSync(class_3222 player) {
        List<class_2540> syncs = received(player, ZHuntersWaypoints.SYNC);
        if (syncs.isEmpty()) return null;
        class_2540 buf = syncs.get(syncs.size() - 1).copy();
        List<Waypoint> waypoints = new ArrayList<>();
        // Same count-then-entries layout the client's SYNC handler reads.
        for (int remaining = buf.method_10816(); remaining > 0; remaining--) waypoints.add(Waypoint.read(buf));
        return waypoints;
    }

    /**
     * Every call gives a new id but the same spot, colour, icon "star" and empty team name; the
     * caller picks the team flag.
     */
    protected static Waypoint waypoint(String name, class_3222 owner, boolean team) { return new Waypoint(UUID.randomUUID(), name, "minecraft:overworld", 13, 68, 20, 0xFF0000, team, owner.method_5667(), "", "star"); }
}
