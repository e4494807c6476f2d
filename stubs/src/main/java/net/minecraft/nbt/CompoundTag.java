// Stand-in for Minecraft's CompoundTag: a plain insertion-ordered map of named tags with the typed getters the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class CompoundTag implements Tag {
    /** Encodes a compound to any ops (NBT, JSON) and back; decoding fails for a non-compound value. */
    public static final Codec<CompoundTag> CODEC = Codec.of(
            NbtOps::toJavaTree,
            java -> NbtOps.fromJavaTree(java) instanceof CompoundTag c ? c
                    : Codec.fail("Not a compound tag: " + java));

    private final Map<String, Tag> tags;

    /**
     * Vanilla backs a compound with a HashMap, so its iteration, text and written entry order are
     * unspecified; here entries keep insertion order.
     */
    public CompoundTag() { this.tags = new LinkedHashMap<>(); }

    public CompoundTag(Map<String, Tag> tags) { this.tags = new LinkedHashMap<>(tags); }

    // --- writing --------------------------------------------------------------
    public Tag put(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return tags.put(key, tag);
    }
    public void putByte(String key, byte v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putShort(String key, short v) { tags.put(key, ShortTag.valueOf(v)); }
    public void putInt(String key, int v) { tags.put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { tags.put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { tags.put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { tags.put(key, DoubleTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { tags.put(key, ByteTag.valueOf(v)); }
    public void putString(String key, String v) { tags.put(key, StringTag.valueOf(v)); }
    public void putIntArray(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void putLongArray(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }
    public void putByteArray(String key, byte[] v) { tags.put(key, new ByteArrayTag(v)); }
    public void remove(String key) { tags.remove(key); }

    /** Copies every entry of other into this compound; nested compounds are merged. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(e.getKey(), e.getValue().copy());
        }
        return this;
    }

    // --- reading --------------------------------------------------------------
    public Tag get(String key) { return tags.get(key); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public Set<String> keySet() { return tags.keySet(); }
    public Set<Map.Entry<String, Tag>> entrySet() { return tags.entrySet(); }
    public int size() { return tags.size(); }
    public boolean isEmpty() { return tags.isEmpty(); }

    private Optional<Tag> tag(String key) { return Optional.ofNullable(tags.get(key)); }

    public Optional<Byte> getByte(String key) { return tag(key).flatMap(Tag::asByte); }
    public Optional<Short> getShort(String key) { return tag(key).flatMap(Tag::asShort); }
    public Optional<Integer> getInt(String key) { return tag(key).flatMap(Tag::asInt); }
    public Optional<Long> getLong(String key) { return tag(key).flatMap(Tag::asLong); }
    public Optional<Float> getFloat(String key) { return tag(key).flatMap(Tag::asFloat); }
    public Optional<Double> getDouble(String key) { return tag(key).flatMap(Tag::asDouble); }
    public Optional<Boolean> getBoolean(String key) { return tag(key).flatMap(Tag::asBoolean); }
    public Optional<String> getString(String key) { return tag(key).flatMap(Tag::asString); }
    public Optional<CompoundTag> getCompound(String key) { return tag(key).flatMap(Tag::asCompound); }
    public Optional<ListTag> getList(String key) { return tag(key).flatMap(Tag::asList); }
    /**
     * Vanilla's array getters return the tag's own array, so edits reach the tag; here they return
     * copies.
     */
    public Optional<int[]> getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty();
    }
    public Optional<long[]> getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty();
    }
    public Optional<byte[]> getByteArray(String key) {
        return tags.get(key) instanceof ByteArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty();
    }

    public byte getByteOr(String key, byte fallback) { return getByte(key).orElse(fallback); }
    public short getShortOr(String key, short fallback) { return getShort(key).orElse(fallback); }
    public int getIntOr(String key, int fallback) { return getInt(key).orElse(fallback); }
    public long getLongOr(String key, long fallback) { return getLong(key).orElse(fallback); }
    public float getFloatOr(String key, float fallback) { return getFloat(key).orElse(fallback); }
    public double getDoubleOr(String key, double fallback) { return getDouble(key).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return getBoolean(key).orElse(fallback); }
    public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }
    public CompoundTag getCompoundOrEmpty(String key) { return getCompound(key).orElseGet(CompoundTag::new); }
    public ListTag getListOrEmpty(String key) { return getList(key).orElseGet(ListTag::new); }

    // --- Tag ------------------------------------------------------------------
    @Override public byte getId() { return TAG_COMPOUND; }
    @Override public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        tags.forEach((k, v) -> out.tags.put(k, v.copy()));
        return out;
    }
    @Override public Optional<CompoundTag> asCompound() { return Optional.of(this); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
