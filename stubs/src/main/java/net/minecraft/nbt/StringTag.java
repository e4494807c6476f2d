// Stand-in for Minecraft's StringTag: an immutable string NBT value.
package net.minecraft.nbt;

import java.util.Optional;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /**
     * Null becomes an empty string here, while Minecraft's valueOf throws on null.
     */
    public static StringTag valueOf(String value) { return new StringTag(value == null ? "" : value); }

    public String value() { return value; }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public Optional<String> asString() { return Optional.of(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
