// Stand-in for Minecraft's SoundEvent: a sound id with its audible range.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    private static final float DEFAULT_RANGE = 16.0F;

    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location, Optional.empty()); }

    public static SoundEvent createFixedRangeEvent(Identifier location, float range) { return new SoundEvent(location, Optional.of(range)); }

    /** Heard this far at the given volume: the fixed range, or 16 blocks scaled by a volume above 1. */
    public float getRange(float volume) { return fixedRange.orElse(volume > 1.0F ? DEFAULT_RANGE * volume : DEFAULT_RANGE); }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
