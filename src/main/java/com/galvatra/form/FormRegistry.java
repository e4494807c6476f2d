/*
 * Keeps two separate immutable maps of transformation definitions. The server map is rebuilt from
 * data-pack JSON by applyServer. The client map is rebuilt by applyClient from JSON strings of the
 * kind serializeServer produces. Both go through parse, which deserializes and validates each
 * entry and drops entries that use the reserved id or have a missing parent. Each map is replaced
 * whole through a volatile field, and every lookup takes a clientSide flag that picks which map it
 * reads.
 */
package com.galvatra.form;

import com.galvatra.Tenkaichi;
import com.galvatra.config.ConfigManager;
import com.galvatra.race.Race;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FormRegistry {
    public static final String BASE = "galvatra:base";
    private static volatile Map<String, FormDefinition> server = Map.of();
    private static volatile Map<String, FormDefinition> client = Map.of();

    private FormRegistry() {}

    public static FormDefinition get(String id, boolean clientSide) {
        return (clientSide ? client : server).get(id);
    }

    public static Collection<FormDefinition> all(boolean clientSide) {
        return (clientSide ? client : server).values();
    }

    /**
     * Map.copyOf gives no iteration order, so the list is sorted by order, with ties broken by id,
     * to keep the chain stable.
     */
    public static List<FormDefinition> chainFor(Race race, boolean clientSide) {
        List<FormDefinition> list = new ArrayList<>();
        for (FormDefinition def : all(clientSide)) {
            if (def.allows(race)) list.add(def);
        }
        list.sort(Comparator.comparingInt((FormDefinition d) -> d.order).thenComparing(d -> d.id));
        return list;
    }

    /**
     * Returns the first form in chain order whose parent equals current, or null if there is none.
     * Passing BASE gives the root form with the lowest order.
     */
    public static FormDefinition next(Race race, String current, boolean clientSide) {
        for (FormDefinition def : chainFor(race, clientSide)) {
            if (def.parent.equals(current)) return def;
        }
        return null;
    }

    public static void applyServer(Map<String, JsonElement> raw) {
        Map<String, FormDefinition> parsed = parse(raw);
        server = parsed;
        Tenkaichi.LOG.info("Loaded {} transformation definitions", parsed.size());
    }

    /**
     * Each string must be a JSON object with an "id". Objects without one are skipped silently,
     * unparsable strings are logged, and a repeated id replaces the earlier entry.
     */
    public static void applyClient(List<String> json) {
        Map<String, JsonElement> raw = new LinkedHashMap<>();
        for (String entry : json) {
            try {
                JsonElement element = JsonParser.parseString(entry);
                if (element.isJsonObject() && element.getAsJsonObject().has("id"))
                    raw.put(element.getAsJsonObject().get("id").getAsString(), element);
            } catch (RuntimeException ex) {
                Tenkaichi.LOG.warn("Ignoring malformed transformation sent by server", ex);
            }
        }
        client = parse(raw);
    }

    public static void clearClient() { client = Map.of(); }

    public static List<String> serializeServer() {
        List<String> out = new ArrayList<>();
        for (FormDefinition def : server.values()) out.add(ConfigManager.GSON.toJson(def));
        return out;
    }

    private static Map<String, FormDefinition> parse(Map<String, JsonElement> raw) {
        Map<String, FormDefinition> parsed = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : raw.entrySet()) {
            try {
                FormDefinition def = ConfigManager.GSON.fromJson(entry.getValue(), FormDefinition.class);
                if (def == null) continue;
                // The map key becomes the form id, overriding any id written inside the JSON.
                def.id = entry.getKey();
                def.validate();
                // BASE is the implicit root of every chain, so no definition may take that id.
                if (BASE.equals(def.id)) {
                    Tenkaichi.LOG.warn("Transformation id {} is reserved", def.id);
                    continue;
                }
                parsed.put(def.id, def);
            } catch (RuntimeException ex) {
                Tenkaichi.LOG.error("Invalid transformation definition {}", entry.getKey(), ex);
            }
        }
        // Parents are checked only after every entry is parsed, so a definition may name a parent
        // that appears later in the map.
        // A disabled form can leave its children without a parent, so the check repeats until
        // nothing more is removed.
        List<String> broken;
        // Example: if A's parent is B and B's parent is missing, the first pass removes B, the
        // second removes A, and the third removes nothing and ends the loop.
        do {
            broken = new ArrayList<>();
            for (FormDefinition def : parsed.values()) {
                if (!BASE.equals(def.parent) && !parsed.containsKey(def.parent)) broken.add(def.id);
            }
            for (String id : broken) {
                Tenkaichi.LOG.error("Transformation {} references a missing parent and was disabled", id);
                parsed.remove(id);
            }
        } while (!broken.isEmpty());
        // The returned map is immutable and has no defined order.
        return Map.copyOf(parsed);
    }
}
