// Stand-in for Minecraft's ByteTag: an immutable byte NBT value.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    /**
     * Vanilla hands back one cached instance per byte value; this allocates a new tag each call.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }

    public byte value() { return value; }
    @Override public Number box() { return value; }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public String toString() { return value + "b"; }
}
