// Stand-in for Fabric API's ClientPlayNetworking: the client's end of the in-process connection to the integrated server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    public static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    public interface PlayChannelHandler { void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender); }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) { return RECEIVERS.putIfAbsent(channel, handler) == null; }
    public static boolean canSend(class_2960 channel) { return class_310.method_1551().server != null && ServerPlayNetworking.RECEIVERS.containsKey(channel); }

    public static void send(class_2960 channel, class_2540 buf) {
        if (!canSend(channel)) throw new IllegalStateException("Cannot send " + channel + ": not connected, or the server has no receiver");
        class_310 client = class_310.method_1551();
        class_3222 player = client.server.method_3760().method_14602(client.field_1724.method_5667());
        // Delivers at once, on the calling thread and with a null sender; Fabric sends over the
        // connection and runs the server's handler on a netty thread.
        ServerPlayNetworking.RECEIVERS.get(channel).receive(client.server, player, player.field_13987, buf.copy(), null);
    }
}
