/*
 * Keeps the client settings as one lazily created instance mirrored in a pretty-printed JSON file
 * under the config folder. The first get() loads it, falling back to defaults when the file is
 * absent or fails to read or parse; callers change that instance's public fields and then call
 * save(), which writes them and only logs a failure.
 */
package com.fenvitra.zhunterswaypoints.client.config;

import com.fenvitra.zhunterswaypoints.ZHuntersWaypoints;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class ZHuntersWaypointsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static ZHuntersWaypointsConfig instance;
    public boolean markDeathLocation = true;

    public static synchronized ZHuntersWaypointsConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Path file() { return FabricLoader.getInstance().getConfigDir().resolve("zhunters-waypoints.json"); }

    private static ZHuntersWaypointsConfig load() {
        try {
            // Gson builds the object through the no-arg constructor, so a key the file lacks, as
            // in {}, keeps its default of true.
            if (Files.exists(file())) return GSON.fromJson(Files.readString(file(), StandardCharsets.UTF_8), ZHuntersWaypointsConfig.class);
        } catch (Exception exception) {
            System.err.println("[zHunters Waypoints] Could not load config: " + exception.getMessage());
        }
        return new ZHuntersWaypointsConfig();
    }

    public void save() {
        try { ZHuntersWaypoints.writeAtomically(file(), GSON.toJson(this)); }
        catch (Exception exception) { System.err.println("[zHunters Waypoints] Could not save config: " + exception.getMessage()); }
    }
}
