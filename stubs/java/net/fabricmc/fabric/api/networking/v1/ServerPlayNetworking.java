// Stand-in for Fabric API's ServerPlayNetworking: the server's end of the in-process connection; a player that no client of this process plays (its client taken to have the mod) keeps what it is sent.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    public static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    public interface PlayChannelHandler { void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender); }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) { return RECEIVERS.putIfAbsent(channel, handler) == null; }
    public static boolean canSend(class_3222 player, class_2960 channel) { return !player.local || ClientPlayNetworking.RECEIVERS.containsKey(channel); }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        if (!player.local) player.received.computeIfAbsent(channel, key -> new ArrayList<>()).add(buf.copy());
        else if (canSend(player, channel)) ClientPlayNetworking.RECEIVERS.get(channel).receive(class_310.method_1551(), class_310.method_1551().networkHandler, buf.copy(), null);
    }
}
