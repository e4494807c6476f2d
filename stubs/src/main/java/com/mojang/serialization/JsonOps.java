// Stand-in for DataFixerUpper's JsonOps: converts Gson JSON to and from the plain Java tree the stand-in codecs use.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override public Object toJava(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) m.put(e.getKey(), toJava(e.getValue()));
            return m;
        }
        if (json.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) l.add(toJava(e));
            return l;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal d = p.getAsBigDecimal();
        try {
            long l = d.longValueExact();
            // Narrows each JSON number to Integer, Long or Double (1.0 gives 1 and 1.5 gives 1.5),
            // while DataFixerUpper's JsonOps hands on Gson's own Number.
            return l == (int) l ? (Object) (int) l : (Object) l;
        } catch (ArithmeticException e) {
            return d.doubleValue();
        }
    }

    @Override public JsonElement fromJava(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement j) return j.deepCopy();
        if (v instanceof Map<?, ?> m) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : m.entrySet()) o.add(String.valueOf(e.getKey()), fromJava(e.getValue()));
            return o;
        }
        if (v instanceof List<?> l) {
            JsonArray a = new JsonArray();
            for (Object o : l) a.add(fromJava(o));
            return a;
        }
        if (v instanceof int[] arr) { JsonArray a = new JsonArray(); for (int x : arr) a.add(x); return a; }
        if (v instanceof long[] arr) { JsonArray a = new JsonArray(); for (long x : arr) a.add(x); return a; }
        if (v instanceof byte[] arr) { JsonArray a = new JsonArray(); for (byte x : arr) a.add(x); return a; }
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Number n) return new JsonPrimitive(n);
        return new JsonPrimitive(String.valueOf(v));
    }
}
