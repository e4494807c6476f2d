// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as named fields of a map.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Reads and writes plain Java maps, while DataFixerUpper's MapCodec works through DynamicOps with
 * a RecordBuilder and a MapLike.
 */
public abstract class MapCodec<A> {
    /** Writes the value's fields into out. */
    public abstract void encodeFields(A value, Map<String, Object> out);

    /** Reads the value from the fields of in; throws IllegalArgumentException when they do not fit. */
    public abstract A decodeFields(Map<String, Object> in);

    public static <A> MapCodec<A> of(BiConsumer<? super A, Map<String, Object>> encoder,
                                     Function<Map<String, Object>, ? extends A> decoder) {
        return new MapCodec<>() {
            @Override public void encodeFields(A value, Map<String, Object> out) { encoder.accept(value, out); }
            @Override public A decodeFields(Map<String, Object> in) { return decoder.apply(in); }
        };
    }

    public static <A> MapCodec<A> unit(A value) { return of((a, out) -> {}, in -> value); }

    @SuppressWarnings("unchecked")
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(value -> {
            Map<String, Object> out = new LinkedHashMap<>();
            self.encodeFields(value, out);
            return out;
        }, java -> java instanceof Map<?, ?> m ? self.decodeFields((Map<String, Object>) m)
                : Codec.fail("Not a map: " + java));
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return of((s, out) -> self.encodeFields(from.apply(s), out), in -> to.apply(self.decodeFields(in)));
    }

    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return codec().encodeStart(ops, value); }

    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return codec().parse(ops, input); }
}
