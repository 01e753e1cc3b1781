// Stand-in for Minecraft's RegistryKey: the key of a world, e.g. minecraft:overworld.
package net.minecraft;

/**
 * Only the value is kept; Minecraft's key also holds its registry's identifier.
 */
public record class_5321(class_2960 value) {
    public class_2960 method_29177() { return value; }
}
