// Stand-in for Minecraft's World: its registry key and its side.
package net.minecraft;

public class class_1937 {
    private final class_5321 key;
    private final boolean client;

    public class_1937(class_5321 key, boolean client) {
        this.key = key;
        this.client = client;
    }

    public class_5321 method_27983() { return key; }
    public boolean method_8608() { return client; }
}
