// Stand-in for Minecraft's NbtOps: converts NBT tags to and from the plain Java tree the stand-in codecs use.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    /**
     * empty() gives a new empty compound in this stub, unlike Minecraft's NbtOps, whose empty()
     * gives the end tag.
     */
    @Override public Tag empty() { return new CompoundTag(); }

    @Override public Object toJava(Tag value) { return NbtOps.toJavaTree(value); }

    @Override public Tag fromJava(Object value) { return NbtOps.fromJavaTree(value); }

    /** Tag -> Map / List / String / boxed number / primitive array. */
    public static Object toJavaTree(Tag tag) {
        if (tag == null) return null;
        if (tag instanceof CompoundTag c) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Tag> e : c.entrySet()) m.put(e.getKey(), toJavaTree(e.getValue()));
            return m;
        }
        if (tag instanceof ListTag l) {
            List<Object> out = new ArrayList<>();
            for (Tag t : l) out.add(toJavaTree(t));
            return out;
        }
        if (tag instanceof NumericTag n) return n.box();
        if (tag instanceof StringTag s) return s.value();
        if (tag instanceof IntArrayTag a) return a.getAsArray();
        if (tag instanceof LongArrayTag a) return a.getAsArray();
        if (tag instanceof ByteArrayTag a) return a.getAsArray();
        throw new IllegalArgumentException("Unknown tag " + tag);
    }

    /** The reverse of {@link #toJavaTree}; booleans become bytes, other numbers doubles. */
    public static Tag fromJavaTree(Object v) {
        if (v == null) return new CompoundTag();
        if (v instanceof Tag t) return t.copy();
        if (v instanceof Map<?, ?> m) {
            CompoundTag c = new CompoundTag();
            for (Map.Entry<?, ?> e : m.entrySet()) if (e.getValue() != null) c.put(String.valueOf(e.getKey()), fromJavaTree(e.getValue()));
            return c;
        }
        if (v instanceof List<?> l) {
            // A non-empty list of only ints (longs, bytes) becomes an int (long, byte) array tag.
            if (!l.isEmpty() && l.stream().allMatch(o -> o instanceof Integer))
                return new IntArrayTag(l.stream().mapToInt(o -> (Integer) o).toArray());
            if (!l.isEmpty() && l.stream().allMatch(o -> o instanceof Long))
                return new LongArrayTag(l.stream().mapToLong(o -> (Long) o).toArray());
            if (!l.isEmpty() && l.stream().allMatch(o -> o instanceof Byte)) {
                byte[] bytes = new byte[l.size()];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (Byte) l.get(i);
                return new ByteArrayTag(bytes);
            }
            ListTag out = new ListTag();
            for (Object o : l) out.add(fromJavaTree(o));
            return out;
        }
        if (v instanceof Boolean b) return ByteTag.valueOf(b);
        if (v instanceof Byte b) return ByteTag.valueOf(b);
        if (v instanceof Short s) return ShortTag.valueOf(s);
        if (v instanceof Integer i) return IntTag.valueOf(i);
        if (v instanceof Long l) return LongTag.valueOf(l);
        if (v instanceof Float f) return FloatTag.valueOf(f);
        if (v instanceof Number n) return DoubleTag.valueOf(n.doubleValue());
        if (v instanceof String s) return StringTag.valueOf(s);
        if (v instanceof int[] a) return new IntArrayTag(a);
        if (v instanceof long[] a) return new LongArrayTag(a);
        if (v instanceof byte[] a) return new ByteArrayTag(a);
        return StringTag.valueOf(String.valueOf(v));
    }
}
