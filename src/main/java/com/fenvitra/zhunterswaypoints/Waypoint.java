/*
 * Holds one waypoint as an immutable record and moves it to and from a buffer field by field. read
 * takes the fields in exactly the order write puts them, with the same string limits (128 for
 * name, dimension and team name, 32 for icon), so the two methods must change together.
 */
package com.fenvitra.zhunterswaypoints;

import java.util.UUID;

import net.minecraft.class_2540;

public record Waypoint(UUID id, String name, String dimension, double x, double y, double z, int color, boolean team, UUID owner, String teamName, String icon) {
    public void write(class_2540 buf) {
        buf.method_10797(id);
        buf.method_10788(name, 128);
        buf.method_10788(dimension, 128);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeInt(color);
        buf.writeBoolean(team);
        buf.method_10797(owner);
        // A null team name is written as an empty string, and a null or blank icon as "diamond",
        // so the reader always gets both strings.
        buf.method_10788(teamName == null ? "" : teamName, 128);
        buf.method_10788(icon == null || icon.isBlank() ? "diamond" : icon, 32);
    }

    public static Waypoint read(class_2540 buf) {
        return new Waypoint(buf.method_10790(), buf.method_10800(128), buf.method_10800(128), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.readBoolean(), buf.method_10790(), buf.method_10800(128), buf.method_10800(32));
    }
}
