// Stand-in for Minecraft's NbtIo: binary NBT (type id, name, payload) on DataOutput/DataInput.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {}

    /** Writes an unnamed root tag: its type id, then its payload. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    /** Reads a tag written by {@link #writeAnyTag}; returns null for an end tag (id 0). */
    public static Tag readAnyTag(DataInput in) throws IOException {
        byte id = in.readByte();
        // Vanilla gives back its EndTag instance here, not null.
        return id == Tag.TAG_END ? null : readPayload(id, in, 0);
    }

    /**
     * Vanilla's write and read put an empty name string between the root id and its payload; this
     * stub leaves it out, so its files and vanilla's cannot be read by each other.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeAnyTag(tag, out); }

    public static CompoundTag read(DataInput in) throws IOException {
        Tag t = readAnyTag(in);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a compound tag");
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case ShortTag t -> out.writeShort(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ByteArrayTag t -> { byte[] a = t.getAsArray(); out.writeInt(a.length); out.write(a); }
            case IntArrayTag t -> { int[] a = t.getAsArray(); out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            case LongArrayTag t -> { long[] a = t.getAsArray(); out.writeInt(a.length); for (long v : a) out.writeLong(v); }
            case ListTag t -> {
                byte type = t.isEmpty() ? Tag.TAG_END : t.get(0).getId();
                boolean mixed = false;
                for (Tag e : t) mixed |= e.getId() != type;
                // A list of mixed types travels as compounds holding each element under "".
                out.writeByte(mixed ? Tag.TAG_COMPOUND : type);
                out.writeInt(t.size());
                for (Tag e : t) writePayload(mixed ? wrap(e) : e, out);
            }
            case CompoundTag t -> {
                for (Map.Entry<String, Tag> e : t.entrySet()) {
                    out.writeByte(e.getValue().getId());
                    out.writeUTF(e.getKey());
                    writePayload(e.getValue(), out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unknown tag type " + tag.getClass());
        }
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (id) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[checkedLength(in)]; in.readFully(a); return new ByteArrayTag(a); }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[checkedLength(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[checkedLength(in)]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = checkedLength(in);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) {
                    Tag e = readPayload(type, in, depth + 1);
                    list.add(e instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : e);
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.put(key, readPayload(type, in, depth + 1));
                }
                return c;
            }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }

    private static CompoundTag wrap(Tag e) {
        if (e instanceof CompoundTag c && !(c.size() == 1 && c.contains(""))) return c;
        CompoundTag w = new CompoundTag();
        w.put("", e);
        return w;
    }

    private static int checkedLength(DataInput in) throws IOException {
        int n = in.readInt();
        // Vanilla bounds array and list sizes only through its NbtAccounter byte budget, not a
        // fixed element count; here any length above 16,777,216 is rejected even when the data is
        // there.
        if (n < 0 || n > 1 << 24) throw new IOException("Invalid NBT length " + n);
        return n;
    }
}
