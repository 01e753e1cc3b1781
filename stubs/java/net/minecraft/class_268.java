// Stand-in for Minecraft's scoreboard Team: its name.
package net.minecraft;

public record class_268(String name) {
    public String method_1197() { return name; }
}
