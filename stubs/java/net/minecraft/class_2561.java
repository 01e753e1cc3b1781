// Stand-in for Minecraft's Text: a literal, or a translation key resolved from assets/<namespace>/lang/en_us.json of the game and the mods, with %s arguments; an unknown key shows as the key.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public final class class_2561 {
    private static Map<String, String> language;
    private final String key;
    private final Object[] args;
    private final boolean literal;

    private class_2561(String key, Object[] args, boolean literal) {
        this.key = key;
        this.args = args;
        this.literal = literal;
    }

    public static class_2561 method_43471(String key) { return new class_2561(key, new Object[0], false); }
    public static class_2561 method_43469(String key, Object... args) { return new class_2561(key, args, false); }
    public static class_2561 method_43470(String text) { return new class_2561(text, new Object[0], true); }
    public static class_2561 method_43473() { return method_43470(""); }

    public String getString() {
        if (literal) return key;
        Object[] resolved = Arrays.stream(args).map(arg -> arg instanceof class_2561 text ? text.getString() : arg).toArray();
        // Reads only the English lines; the game looks keys up in the player's selected language,
        // with en_us as the fallback.
        try { return String.format(Locale.ROOT, language().getOrDefault(key, key), resolved); }
        catch (IllegalFormatException exception) { return key; }
    }

    private static synchronized Map<String, String> language() {
        // Filled once and never reloaded; the game rebuilds its language table when resources
        // reload.
        if (language != null) return language;
        language = new HashMap<>();
        for (String namespace : Stream.concat(Stream.of("minecraft"), FabricLoader.getInstance().modIds().stream()).toList()) {
            try (InputStream in = class_2561.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
                if (in != null) JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (Exception exception) {
                throw new IllegalStateException("Could not read the language file of " + namespace, exception);
            }
        }
        return language;
    }
}
