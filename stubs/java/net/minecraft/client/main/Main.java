// Stand-in for the game's start: a new singleplayer world on which the game plays a player's short session, printing what happens and saving the screens as PNG in the game folder.
package net.minecraft.client.main;

import com.fenvitra.playerremains.entity.RemainsEntity;
import com.terraformersmc.modmenu.ModMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

public class Main {
    private static Path gameDir;

    public static void main(String[] args) throws Exception {
        gameDir = FabricLoader.getInstance().getGameDir();
        // Deletes the whole game folder, config and saves included, before each run, so every run
        // starts from defaults; the game's own start keeps them.
        if (Files.exists(gameDir)) try (Stream<Path> files = Files.walk(gameDir)) { files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete); }
        class_310 client = class_310.method_1551();
        MinecraftServer server = new MinecraftServer(gameDir.resolve("saves/world"));
        server.start();
        class_3222 player = new class_3222(server.overworld, UUID.randomUUID(), new class_268("hunters"), 0);
        player.setPos(120.5, 64, -35.5);
        client.joinWorld(server, player);
        System.out.println("Joined a new world as a player on team hunters, at 120.5 64 -35.5");

        client.pressKey("key.zhunters_waypoints.open_list");
        show(client, "Pressed the waypoint key");
        client.field_1755.click("New waypoint");
        client.field_1755.widget(class_342.class, "Name").method_1852("Base");
        class_339 wheel = client.field_1755.widget(class_339.class, "Color");
        client.field_1755.method_25402(wheel.method_46426() + 20, wheel.method_46427() + 40, 0);
        client.field_1755.click("⌂");
        save(client.renderScreen(), "edit.png");
        client.field_1755.click("Done");
        show(client, "Named it Base, picked a colour and the home icon, pressed Done");

        client.field_1755.click("New waypoint");
        client.field_1755.widget(class_342.class, "Name").method_1852("Rally point");
        client.field_1755.click("Personal");
        client.field_1755.click("Done");
        show(client, "Saved Rally point as a team waypoint");
        save(client.renderScreen(), "list.png");
        client.field_1755.method_25419();

        player.setPos(80, 12, 10);
        RemainsEntity remains = new RemainsEntity(server.overworld);
        remains.initialize(player, List.of());
        System.out.println("Died at 80 12 10 and respawned at 120.5 64 -35.5; the HUD shows:");
        class_332 hud = client.renderHud();
        hud.texts.forEach(text -> System.out.println("  " + text));
        save(hud, "hud.png");
        remains.method_31472();
        client.pressKey("key.zhunters_waypoints.open_list");
        show(client, "Picked the remains up");
        client.field_1755.method_25419();

        ModMenu.openConfigScreen(client);
        client.field_1755.click("Mark death location: ON");
        save(client.renderScreen(), "config.png");
        client.field_1755.click("Done");
        System.out.println("Turned death waypoints off in the config screen (Mod Menu)");
        server.stop();

        System.out.println("Files the mod wrote:");
        try (Stream<Path> files = Files.walk(gameDir)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".json") || path.toString().endsWith(".txt")).sorted().toList()) System.out.println("--- " + gameDir.relativize(file) + "\n" + Files.readString(file).strip());
        }
    }

    private static void show(class_310 client, String step) {
        class_437 screen = client.field_1755;
        System.out.println(step + "; screen: " + (screen == null ? "none" : screen.method_25440().getString()));
        if (screen != null) screen.children().forEach(widget -> System.out.println("  [" + widget.method_25369().getString() + "]"));
    }

    private static void save(class_332 context, String name) throws Exception {
        ImageIO.write(context.image, "png", gameDir.resolve(name).toFile());
        System.out.println("Saved " + gameDir.relativize(gameDir.resolve(name)));
    }
}
