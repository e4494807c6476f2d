// Stand-in for Minecraft's ValueInput: entity save data read from a CompoundTag.
package net.minecraft.world.level.storage;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * Reads straight from the one CompoundTag it wraps, unlike Minecraft, where ValueInput is an
 * interface.
 */
public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag tag() { return tag; }

    public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }

    public long getLongOr(String key, long fallback) { return tag.getLongOr(key, fallback); }

    public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }

    public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }

    public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }

    public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }

    public Optional<String> getString(String key) {
        return tag.contains(key) ? Optional.of(tag.getStringOr(key, "")) : Optional.empty();
    }

    public Optional<int[]> getIntArray(String key) { return tag.getIntArray(key); }
}
