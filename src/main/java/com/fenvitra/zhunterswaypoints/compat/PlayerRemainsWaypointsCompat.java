/*
 * Sends remains events to clients as waypoint packets. When a remains entity is created,
 * onRemainsCreated sends its owner a create packet carrying a Waypoint keyed by the entity's UUID.
 * When one is removed, onEntityDiscarded finds the owner through the entity's ownerUuid method,
 * called by reflection. It then sends a delete packet carrying that same entity UUID, so the
 * client can match it to the waypoint. The reflected method is resolved once and cached in two
 * static fields shared by every call.
 */
package com.fenvitra.zhunterswaypoints.compat;

import com.fenvitra.zhunterswaypoints.Waypoint;
import com.fenvitra.zhunterswaypoints.ZHuntersWaypoints;

import java.lang.reflect.Method;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PlayerRemainsWaypointsCompat {
    public static final String REMAINS_ENTITY_CLASS = "com.fenvitra.playerremains.entity.RemainsEntity";
    public static final class_2960 CREATE_DEATH_WAYPOINT = new class_2960(ZHuntersWaypoints.MOD_ID, "player_remains_create");
    public static final class_2960 DELETE_DEATH_WAYPOINT = new class_2960(ZHuntersWaypoints.MOD_ID, "player_remains_delete");
    private static Method ownerUuidMethod;
    private static boolean ownerUuidMethodResolved;

    private PlayerRemainsWaypointsCompat() {
    }

    public static void onRemainsCreated(class_3222 owner, class_1297 remains) {
        // Matches the exact class name, so subclasses of the remains entity are ignored.
        if (REMAINS_ENTITY_CLASS.equals(remains.getClass().getName())) {
            // Nothing is sent to a client that has not registered this channel.
            if (ServerPlayNetworking.canSend(owner, CREATE_DEATH_WAYPOINT)) {
                class_2540 buffer = PacketByteBufs.create();
                // The remains entity's own UUID comes first so that the later delete packet, which
                // carries only that UUID, identifies this waypoint; the position is the entity's
                // current coordinates in its current dimension.
                Waypoint packetWaypoint = new Waypoint(remains.method_5667(), "", remains.method_37908().method_27983().method_29177().toString(), remains.method_23317(), remains.method_23318(), remains.method_23321(), 0xFF5555, false, owner.method_5667(), "", "danger");
                packetWaypoint.write(buffer);
                ServerPlayNetworking.send(owner, CREATE_DEATH_WAYPOINT, buffer);
            }
        }
    }

    public static void onEntityDiscarded(class_1297 entity) {
        if (REMAINS_ENTITY_CLASS.equals(entity.getClass().getName())) {
            if (entity.method_37908() instanceof class_3218 serverWorld) {
                MinecraftServer server = serverWorld.method_8503();
                UUID ownerUuid = readOwnerUuid(entity);
                if (ownerUuid != null) {
                    // Resolves to null when the owner is not online, and then no delete packet is
                    // sent.
                    class_3222 owner = server.method_3760().method_14602(ownerUuid);
                    if (owner != null) {
                        if (ServerPlayNetworking.canSend(owner, DELETE_DEATH_WAYPOINT)) {
                            class_2540 buffer = PacketByteBufs.create();
                            buffer.method_10797(entity.method_5667());
                            ServerPlayNetworking.send(owner, DELETE_DEATH_WAYPOINT, buffer);
                        }
                    }
                }
            }
        }
    }

    private static UUID readOwnerUuid(class_1297 entity) {
        try {
            Object value = ownerUuidMethod().invoke(entity);
            return value instanceof UUID ownerUuid ? ownerUuid : null;
        } catch (Exception exception) {
            return null;
        }
    }

    // Looked up once; a failed lookup is remembered and reported on every later call.
    private static Method ownerUuidMethod() throws ReflectiveOperationException {
        if (!ownerUuidMethodResolved) {
            ownerUuidMethodResolved = true;
            ownerUuidMethod = Class.forName(REMAINS_ENTITY_CLASS).getMethod("ownerUuid");
        }

        if (ownerUuidMethod == null) {
            throw new NoSuchMethodException("ownerUuid");
        } else {
            return ownerUuidMethod;
        }
    }
}
