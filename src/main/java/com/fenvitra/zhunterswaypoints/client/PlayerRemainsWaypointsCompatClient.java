/*
 * Handles two packets on the client: one creates a private death waypoint and one removes a
 * private waypoint by id. Each receiver decodes its data in place and hands the work to the client
 * thread. Creation does nothing when it is turned off or when a private waypoint already has that
 * id; otherwise it saves a copy under the lowest free death name. Removal finds the private
 * waypoint with that id, if any, and removes it through ZHuntersWaypointsClient.
 */
package com.fenvitra.zhunterswaypoints.client;

import com.fenvitra.zhunterswaypoints.Waypoint;
import com.fenvitra.zhunterswaypoints.compat.PlayerRemainsWaypointsCompat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class PlayerRemainsWaypointsCompatClient {
    /**
     * Matches names such as "Death (3)" or "Morte (3)", and group 1 holds the number, here 3.
     */
    private static final Pattern NUMBERED_DEATH_NAME = Pattern.compile("^(?:Morte|Death) \\((\\d+)\\)$");

    private PlayerRemainsWaypointsCompatClient() {
    }

    public static void init() {
        ClientPlayNetworking.registerGlobalReceiver(PlayerRemainsWaypointsCompat.CREATE_DEATH_WAYPOINT,
                (client, handler, buffer, responseSender) -> {
                    Waypoint packetWaypoint = Waypoint.read(buffer);
                    client.execute(() -> createDeathWaypoint(packetWaypoint));
                });
        ClientPlayNetworking.registerGlobalReceiver(PlayerRemainsWaypointsCompat.DELETE_DEATH_WAYPOINT,
                (client, handler, buffer, responseSender) -> {
                    UUID waypointId = buffer.method_10790();
                    client.execute(() -> removeDeathWaypoint(waypointId));
                });
    }

    private static void createDeathWaypoint(Waypoint packetWaypoint) {
        if (!ZHuntersWaypointsClient.isDeathWaypointCreationEnabled()) {
            return;
        }
        ZHuntersWaypointsClient.ensureLoaded();
        // A repeated packet with the same id does not create a second waypoint.
        if (ZHuntersWaypointsClient.PRIVATE.stream().anyMatch(waypoint -> waypoint.id().equals(packetWaypoint.id()))) {
            return;
        }
        String name = nextDeathWaypointName();
        // Becomes private: team is false, teamName is empty, and the name from the packet is
        // replaced with the next free death name.
        Waypoint waypoint = new Waypoint(packetWaypoint.id(), name,
                packetWaypoint.dimension(),
                packetWaypoint.x(), packetWaypoint.y(), packetWaypoint.z(),
                packetWaypoint.color(), false, packetWaypoint.owner(), "", packetWaypoint.icon());
        ZHuntersWaypointsClient.savePrivateWaypoint(waypoint);
    }

    /**
     * An unnumbered death name counts as index 0, numbered ones count as their number, and the
     * lowest unused index wins. For example, "Death", "Death (1)" and "Morte (3)" use {0, 1, 3},
     * so the result is the numbered form with 2.
     */
    private static String nextDeathWaypointName() {
        Set<Integer> used = new HashSet<>();
        for (Waypoint waypoint : ZHuntersWaypointsClient.PRIVATE) {
            if (isDeathBaseName(waypoint.name())) {
                used.add(0);
                continue;
            }
            Matcher matcher = NUMBERED_DEATH_NAME.matcher(waypoint.name());
            if (!matcher.matches()) {
                continue;
            }
            try {
                used.add(Integer.parseInt(matcher.group(1)));
            } catch (NumberFormatException ignored) {
            }
        }
        int index = 0;
        while (used.contains(index)) {
            index++;
        }
        // Use the current translation for the generic death name
        String baseName = class_2561.method_43471("waypoint.zhunters_waypoints.death").getString();
        return index == 0 ? baseName : class_2561.method_43469("waypoint.zhunters_waypoints.death.numbered", baseName, index).getString();
    }

    private static boolean isDeathBaseName(String name) {
        // Matches the unnumbered death name in Portuguese and English
        return name.equals("Morte") || name.equals("Death");
    }

    private static void removeDeathWaypoint(UUID waypointId) {
        Waypoint waypoint = ZHuntersWaypointsClient.PRIVATE.stream()
                .filter(existing -> existing.id().equals(waypointId))
                .findFirst()
                .orElse(null);
        // An id with no matching private waypoint is ignored.
        if (waypoint == null) {
            return;
        }
        ZHuntersWaypointsClient.removeLocalAsyncPersist(waypoint);
    }
}
