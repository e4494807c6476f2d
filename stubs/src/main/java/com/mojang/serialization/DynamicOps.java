// Stand-in for DataFixerUpper's DynamicOps: a format (NBT, JSON) seen through a plain Java tree
// (Map<String,Object>, List<Object>, String, Boolean, boxed numbers, primitive arrays).
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();

    /** This format's value as a plain Java tree. */
    Object toJava(T value);

    /** A plain Java tree as this format's value. */
    T fromJava(Object value);

    default <U> U convertTo(DynamicOps<U> outOps, T input) { return outOps.fromJava(toJava(input)); }

    default T createString(String value) { return fromJava(value); }
    default T createInt(int value) { return fromJava(value); }
    default T createLong(long value) { return fromJava(value); }
    default T createFloat(float value) { return fromJava(value); }
    default T createDouble(double value) { return fromJava(value); }
    default T createBoolean(boolean value) { return fromJava(value); }

    default DataResult<String> getStringValue(T input) {
        return toJava(input) instanceof String s ? DataResult.success(s) : DataResult.error(() -> "Not a string: " + input);
    }

    default DataResult<Number> getNumberValue(T input) {
        return toJava(input) instanceof Number n ? DataResult.success(n) : DataResult.error(() -> "Not a number: " + input);
    }
}
