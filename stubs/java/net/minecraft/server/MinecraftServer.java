// Stand-in for Minecraft's server, the integrated one of singleplayer: a world folder, its overworld and players; tasks run at once on the caller's thread.
package net.minecraft.server;

import java.nio.file.Path;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3324 playerManager = new class_3324(this);
    public final class_3218 overworld = new class_3218(this, new class_5321(new class_2960("minecraft", "overworld")));

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    public Path method_27050(class_5218 path) { return worldDir.resolve(path.relativePath()); }
    public class_3324 method_3760() { return playerManager; }
    public void execute(Runnable task) { task.run(); }
    public void start() { ServerLifecycleEvents.SERVER_STARTED.invoke(listener -> listener.onServerStarted(this)); }

    public void stop() {
        playerManager.method_14571().clear();
        ServerLifecycleEvents.SERVER_STOPPED.invoke(listener -> listener.onServerStopped(this));
    }
}
