// Stand-in for Fabric Loader's FabricLoader: reads every fabric.mod.json on the classpath for mod ids and entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Game dir: system property {@code fabric.gameDir} (default {@code ./run}); config dir is
 * {@code <gameDir>/config}. Development environment: system property {@code fabric.development}.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /** Mods this stand-in environment provides itself (the game, the loader and Fabric API). */
    private static final List<String> BUILT_IN = List.of("java", "minecraft", "fabricloader", "fabric-api");

    private List<JsonObject> metadata;

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "run")).toAbsolutePath().normalize();
    }

    /** Created on first use, like the loader does. */
    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    public boolean isModLoaded(String id) {
        if (BUILT_IN.contains(id)) return true;
        for (JsonObject mod : metadata()) {
            if (mod.has("id") && mod.get("id").getAsString().equals(id)) return true;
        }
        return false;
    }

    /** Ids of every mod found (built-ins first, then each fabric.mod.json). */
    public Set<String> getModIds() {
        Set<String> ids = new LinkedHashSet<>(BUILT_IN);
        for (JsonObject mod : metadata()) ids.add(mod.get("id").getAsString());
        return ids;
    }

    /**
     * Creates (with the no-argument constructor) each class listed under {@code entrypoints.<key>}
     * of every fabric.mod.json, in file order; e.g. key "main" with ModInitializer.class.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (JsonObject mod : metadata()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    Class<?> cls = Class.forName(name, true, classLoader());
                    result.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name + " of mod " + mod.get("id"), e);
                }
            }
        }
        return result;
    }

    private synchronized List<JsonObject> metadata() {
        if (metadata == null) {
            List<JsonObject> found = new ArrayList<>();
            try {
                Enumeration<URL> urls = classLoader().getResources("fabric.mod.json");
                for (URL url : Collections.list(urls)) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        found.add(JsonParser.parseReader(reader).getAsJsonObject());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            metadata = found;
        }
        return metadata;
    }

    private static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : FabricLoader.class.getClassLoader();
    }
}
