// Stand-in for Minecraft's FriendlyByteBuf: wraps a netty ByteBuf with the game's wire helpers
// (VarInt/VarLong, length-prefixed UTF-8 strings, NBT, UUIDs, ...).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/**
 * Wraps the netty buffer instead of extending ByteBuf as Minecraft's class does, so only the
 * methods written out here reach it.
 */
public class FriendlyByteBuf {
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** The wrapped netty buffer. */
    public ByteBuf unwrap() { return source; }

    // --- plain values ------------------------------------------------------------
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public FriendlyByteBuf writeShort(int v) { source.writeShort(v); return this; }
    public short readShort() { return source.readShort(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeBytes(byte[] bytes) { source.writeBytes(bytes); return this; }
    public FriendlyByteBuf readBytes(byte[] into) { source.readBytes(into); return this; }
    public int readableBytes() { return source.readableBytes(); }
    public boolean isReadable() { return source.isReadable(); }
    public int readerIndex() { return source.readerIndex(); }
    public int writerIndex() { return source.writerIndex(); }
    public FriendlyByteBuf readerIndex(int i) { source.readerIndex(i); return this; }

    // --- variable length ---------------------------------------------------------
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    // --- strings -----------------------------------------------------------------
    /** Writes a VarInt byte length then UTF-8 bytes; fails when the string has more than maxLength characters. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        // Oversized strings throw IllegalArgumentException here, where Minecraft throws netty's
        // EncoderException.
        if (text.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes)
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public FriendlyByteBuf writeUtf(String text) { return writeUtf(text, DEFAULT_MAX_STRING_LENGTH); }

    /** Reads a string written by writeUtf; rejects one longer than maxLength characters. */
    public String readUtf(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = readVarInt();
        // Bad lengths throw IllegalStateException or IndexOutOfBoundsException here, where
        // Minecraft throws netty's DecoderException.
        if (length > maxBytes)
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > source.readableBytes()) throw new IndexOutOfBoundsException("Not enough bytes for a string of " + length);
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength)
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public String readUtf() { return readUtf(DEFAULT_MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeIdentifier(Identifier id) { return writeUtf(id.toString()); }
    public Identifier readIdentifier() { return Identifier.parse(readUtf()); }

    // --- others --------------------------------------------------------------------
    public FriendlyByteBuf writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    public <E extends Enum<E>> FriendlyByteBuf writeEnum(E value) { return writeVarInt(value.ordinal()); }
    public <E extends Enum<E>> E readEnum(Class<E> type) { return type.getEnumConstants()[readVarInt()]; }

    /** Writes a tag in binary NBT; null writes the end marker so readNbt returns null. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            if (tag == null) source.writeByte(Tag.TAG_END);
            else NbtIo.writeAnyTag(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Reads a compound written by writeNbt, or null when the end marker was written. */
    public CompoundTag readNbt() {
        Tag tag = readNbtTag();
        if (tag == null || tag instanceof CompoundTag) return (CompoundTag) tag;
        throw new IllegalStateException("Expected a compound tag, found " + tag);
    }

    public Tag readNbtTag() {
        try {
            // No byte quota is applied while reading, unlike Minecraft's readNbt, which reads
            // through a size-limited accounter.
            return NbtIo.readAnyTag(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
