// Stand-in for DataFixerUpper's Codec: a working two-way mapping between a value and a plain Java tree,
// which DynamicOps (NbtOps, JsonOps) turn into their own format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    /** The value as a plain Java tree (Map, List, String, Boolean, boxed number, primitive array). */
    Object encodeJava(A value);

    /** The value read from a plain Java tree; throws IllegalArgumentException when the tree does not fit. */
    A decodeJava(Object java);

    static <A> Codec<A> of(Function<? super A, ?> encoder, Function<Object, ? extends A> decoder) {
        return new Codec<>() {
            @Override public Object encodeJava(A value) { return encoder.apply(value); }
            @Override public A decodeJava(Object java) { return decoder.apply(java); }
        };
    }

    /** Throws the decoding failure; typed so it can stand in an expression. */
    static <T> T fail(String message) { throw new IllegalArgumentException(message); }

    // --- ops level -------------------------------------------------------------
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromJava(encodeJava(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to encode " + value + ": " + e.getMessage());
        }
    }

    /** Encodes; when both the prefix and the value are maps, the value's fields are added to the prefix's. */
    @SuppressWarnings("unchecked")
    default <T> DataResult<T> encode(A value, DynamicOps<T> ops, T prefix) {
        try {
            Object enc = encodeJava(value);
            Object pre = prefix == null ? null : ops.toJava(prefix);
            // Any other prefix is dropped here without an error, while DataFixerUpper fails when
            // it cannot merge the encoded value into a non-empty prefix.
            if (pre instanceof Map<?, ?> pm && enc instanceof Map<?, ?> em) {
                Map<Object, Object> merged = new LinkedHashMap<>((Map<Object, Object>) pm);
                merged.putAll(em);
                enc = merged;
            }
            return DataResult.success(ops.fromJava(enc));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to encode " + value + ": " + e.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(decodeJava(ops.toJava(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> String.valueOf(e.getMessage()));
        }
    }

    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        // The second element is always ops.empty() here, while DataFixerUpper gives back the whole
        // input as the remainder for a codec made from a MapCodec.
        return parse(ops, input).map(a -> Pair.of(a, ops.empty()));
    }

    // --- combinators -----------------------------------------------------------
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(s -> self.encodeJava(from.apply(s)), java -> to.apply(self.decodeJava(java)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(s -> self.encodeJava(from.apply(s)), java -> {
            DataResult<? extends S> r = to.apply(self.decodeJava(java));
            return r.getOrThrow(IllegalArgumentException::new);
        });
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(self.encodeJava(a));
            return out;
        }, java -> {
            if (!(java instanceof List<?> l)) return fail("Not a list: " + java);
            List<A> out = new ArrayList<>();
            for (Object o : l) out.add(self.decodeJava(o));
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of((value, map) -> map.put(name, self.encodeJava(value)), map -> {
            if (!map.containsKey(name) || map.get(name) == null) return fail("No key " + name + " in " + map);
            return self.decodeJava(map.get(name));
        });
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of((value, map) -> value.ifPresent(v -> map.put(name, self.encodeJava(v))),
                map -> map.get(name) == null ? Optional.empty() : Optional.of(self.decodeJava(map.get(name))));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // Encoding always writes the field, even when the value equals the default, while
        // DataFixerUpper leaves the field out for a value equal to the default.
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Optional.ofNullable(a));
    }

    // --- primitives ------------------------------------------------------------
    private static Number number(Object java) {
        if (java instanceof Number n) return n;
        if (java instanceof Boolean b) return b ? 1 : 0;
        return fail("Not a number: " + java);
    }

    Codec<Boolean> BOOL = of(b -> b, java -> java instanceof Boolean b ? b : number(java).intValue() != 0);
    Codec<Byte> BYTE = of(b -> b, java -> number(java).byteValue());
    Codec<Short> SHORT = of(s -> s, java -> number(java).shortValue());
    Codec<Integer> INT = of(i -> i, java -> number(java).intValue());
    Codec<Long> LONG = of(l -> l, java -> number(java).longValue());
    Codec<Float> FLOAT = of(f -> f, java -> number(java).floatValue());
    Codec<Double> DOUBLE = of(d -> d, java -> number(java).doubleValue());
    Codec<String> STRING = of(s -> s, java -> java instanceof String s ? s : fail("Not a string: " + java));

    static Codec<Integer> intRange(int min, int max) {
        return INT.comapFlatMap(i -> i >= min && i <= max ? DataResult.success(i)
                : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"), i -> i);
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.comapFlatMap(f -> f >= min && f <= max ? DataResult.success(f)
                : DataResult.error(() -> "Value " + f + " outside of range [" + min + ":" + max + "]"), f -> f);
    }

    static <A> Codec<A> unit(A value) { return of(a -> new LinkedHashMap<String, Object>(), java -> value); }

    /** A map whose keys encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            Map<String, Object> out = new LinkedHashMap<>();
            // Each encoded key is turned into text with String.valueOf, while DataFixerUpper fails
            // for a key that does not encode to a string.
            map.forEach((k, v) -> out.put(String.valueOf(keyCodec.encodeJava(k)), valueCodec.encodeJava(v)));
            return out;
        }, java -> {
            if (!(java instanceof Map<?, ?> m)) return fail("Not a map: " + java);
            Map<K, V> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(keyCodec.decodeJava(k), valueCodec.decodeJava(v)));
            return out;
        });
    }
}
