// Stand-in for Minecraft's client in singleplayer: its player, world and screen, the integrated server it plays on, key presses, ticks and the HUD; tasks run at once. Creating it starts the mods.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.impl.Launcher;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    public static final int WIDTH = 640, HEIGHT = 360;
    private static class_310 instance;
    public final class_327 field_1772 = new class_327();
    public final class_634 networkHandler = new class_634();
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public MinecraftServer server;

    public static synchronized class_310 method_1551() {
        if (instance == null) {
            instance = new class_310();
            Launcher.launch();
        }
        return instance;
    }

    public void execute(Runnable task) { task.run(); }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
    }

    /** Joins the integrated server as the given player. */
    public void joinWorld(MinecraftServer server, class_3222 player) {
        this.server = server;
        player.local = true;
        field_1687 = new class_638(player.method_37908().method_27983());
        field_1724 = new class_746(field_1687, player.method_5667());
        field_1724.setPos(player.method_23317(), player.method_23318(), player.method_23321());
        server.method_3760().join(player);
    }

    public void pressKey(String translationKey) {
        KeyBindingHelper.KEYS.stream().filter(key -> key.translationKey().equals(translationKey)).forEach(class_304::press);
        ClientTickEvents.END_CLIENT_TICK.invoke(listener -> listener.onEndTick(this));
    }

    public class_332 renderHud() {
        class_332 context = frame();
        HudRenderCallback.EVENT.invoke(listener -> listener.onHudRender(context, 0F));
        return context;
    }

    public class_332 renderScreen() {
        class_332 context = frame();
        field_1755.method_25394(context, 0, 0, 0F);
        return context;
    }

    /** A frame with the sky of the world behind the GUI. */
    private class_332 frame() {
        class_332 context = new class_332(WIDTH, HEIGHT);
        context.method_25294(0, 0, WIDTH, HEIGHT, 0xFF6F8FB0);
        return context;
    }
}
