// Stand-in for Fabric Loader's FabricLoader: the game folder (system property fabric.gameDir), and the ids, entrypoints and mixin configs of every fabric.mod.json on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.impl.Launcher;

public final class FabricLoader {
    private static FabricLoader instance;
    private final List<String> modIds = new ArrayList<>(), mixinConfigs = new ArrayList<>();
    private final Map<String, List<String>> entrypoints = new HashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(Launcher.instance().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    modIds.add(mod.get("id").getAsString());
                    if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(config -> mixinConfigs.add(config.getAsString()));
                    if (mod.has("entrypoints")) mod.getAsJsonObject("entrypoints").entrySet().forEach(entry -> entry.getValue().getAsJsonArray().forEach(value -> entrypoints.computeIfAbsent(entry.getKey(), key -> new ArrayList<>()).add(value.getAsString())));
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static synchronized FabricLoader getInstance() { return instance == null ? instance = new FabricLoader() : instance; }
    public Path getGameDir() { return Path.of(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize(); }
    /**
     * Fabric's version also creates the folder when it is missing; this one only resolves the
     * path.
     */
    public Path getConfigDir() { return getGameDir().resolve("config"); }
    public List<String> modIds() { return modIds; }
    public List<String> mixinConfigs() { return mixinConfigs; }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> instances = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            // Builds new instances on every call and takes only plain class names; Fabric creates
            // each entrypoint once and also accepts Class::member references and language
            // adapters.
            try { instances.add(type.cast(Class.forName(name, true, Launcher.instance()).getConstructor().newInstance())); }
            catch (ReflectiveOperationException exception) { throw new IllegalStateException("Could not create entrypoint " + name, exception); }
        }
        return instances;
    }
}
