// Stand-in for Minecraft's Language (stubs/): plain host code for running the mods.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** en_us translations read from every assets/<namespace>/lang/en_us.json named by a mod or the host. */
public final class Language {
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Language load() {
        Language lang = new Language();
        try {
            ClassLoader loader = Language.class.getClassLoader();
            lang.read(loader, "minecraft");
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                try (var in = tomls.nextElement().openStream()) {
                    String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    for (String modId : net.neoforged.fml.ModLoader.modIds(toml)) lang.read(loader, modId);
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return lang;
    }

    private void read(ClassLoader loader, String namespace) throws java.io.IOException {
        var url = loader.getResource("assets/" + namespace + "/lang/en_us.json");
        if (url == null) return;
        try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
            json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    public boolean has(String key) { return entries.containsKey(key); }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    public String format(String key, Object... args) {
        String pattern = getOrDefault(key);
        if (args.length == 0) return pattern;
        try {
            // String.format accepts any Java conversion, and a bad pattern or argument gives back
            // the unformatted pattern; Minecraft's translation formatting handles only %s, indexed
            // %n$s and %%.
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}
