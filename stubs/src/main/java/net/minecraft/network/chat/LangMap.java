// Stand-in for Minecraft's language table: a static key -> text map the host fills (e.g. from the mod's en_us.json).
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LangMap {
    private static final Map<String, String> TEXT = new ConcurrentHashMap<>();

    private LangMap() {}

    /** Text for the key, or null when the key is unknown. */
    public static String get(String key) { return TEXT.get(key); }

    public static boolean has(String key) { return TEXT.containsKey(key); }

    public static void put(String key, String text) { TEXT.put(key, text); }

    public static void putAll(Map<String, String> entries) { TEXT.putAll(entries); }

    public static void clear() { TEXT.clear(); }

    /** Loads a lang JSON object ({"key": "text", ...}); later loads override earlier keys. */
    public static void load(Reader reader) {
        JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            if (e.getValue().isJsonPrimitive()) TEXT.put(e.getKey(), e.getValue().getAsString());
        }
    }

    public static void load(InputStream in) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) { load(r); }
    }

    /** Loads a lang file from the class path (e.g. "/assets/galvatra/lang/en_us.json"); returns false when absent. */
    public static boolean loadResource(String path) throws IOException {
        InputStream in = LangMap.class.getResourceAsStream(path);
        if (in == null) return false;
        load(in);
        return true;
    }
}
