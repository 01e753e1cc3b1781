// Stand-in for Minecraft's ServerPlayerEntity: a player on the server with a team or none and a permission level; one that no client of this process plays keeps the packets it is sent.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_3222 extends class_1657 {
    private final class_268 team;
    private final int permissionLevel;
    public final Map<class_2960, List<class_2540>> received = new HashMap<>();
    public boolean local;
    public class_3244 field_13987;

    public class_3222(class_3218 world, UUID uuid, class_268 team, int permissionLevel) {
        super(world, uuid);
        this.team = team;
        this.permissionLevel = permissionLevel;
    }

    public class_268 method_5781() { return team; }
    public boolean method_5687(int level) { return permissionLevel >= level; }
}
