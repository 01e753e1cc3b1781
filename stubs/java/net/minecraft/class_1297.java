// Stand-in for Minecraft's Entity: a UUID, a world, a position, and removal (the stand-in world keeps no entity list).
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final UUID uuid;
    private final class_1937 world;
    private double x, y, z;

    public class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_5650(class_5529 reason) { }
    public void method_31472() { method_5650(class_5529.field_26999); }

    public enum class_5529 { field_26999 }
}
