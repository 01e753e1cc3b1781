// Stand-in for Minecraft's PlayerManager: the players on the server; a player that joins fires Fabric's JOIN event.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    public List<class_3222> method_14571() { return players; }
    public class_3222 method_14602(UUID uuid) { return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null); }

    public void join(class_3222 player) {
        players.add(player);
        player.field_13987 = new class_3244(player);
        // Passes null as the sender, where Fabric passes a PacketSender for the new connection.
        ServerPlayConnectionEvents.JOIN.invoke(listener -> listener.onPlayReady(player.field_13987, null, server));
    }
}
