// Stand-in for Minecraft's ServerWorld: a server-side world that knows its server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321 key) {
        super(key, false);
        this.server = server;
    }

    public MinecraftServer method_8503() { return server; }
}
