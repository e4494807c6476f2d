/*
 * Lists animation clips, each with a default duration, and turns a stored ordinal back into its
 * clip, falling back to NONE (duration 0) for any ordinal outside the table.
 */
package com.galvatra.anim;

/**
 * Shared animation clip ids with their default durations, addressable by
 * ordinal through {@link #byOrdinal(int)}.
 */
public enum AnimClip {
    NONE(0),
    PUNCH_LEFT(6),
    PUNCH_RIGHT(6),
    HOOK(7),
    KNEE(7),
    ROUNDHOUSE(10),
    UPPERCUT(10),
    AXE_KICK(11),
    RUSH(9),
    PALM_STRIKE(9),
    COUNTER(9),
    GUARD_IMPACT(6),
    HIT_LIGHT(7),
    HIT_HEAVY(12),
    LAUNCHED(16),
    KNOCKDOWN(24),
    DODGE_LEFT(7),
    DODGE_RIGHT(7),
    DODGE_BACK(7),
    DASH(8),
    VANISH(5),
    KI_BLAST_LEFT(6),
    KI_BLAST_RIGHT(6),
    BEAM_FIRE(20),
    TRANSFORM(40),
    POWER_UP(20),
    LAND(8),
    MEDITATE(40),
    CLASH_PUSH(10),
    BIG_BANG(14),
    DEATH_BEAM(12);

    /**
     * Cached because values() returns a new array on every call.
     */
    private static final AnimClip[] VALUES = values();

    public final int defaultDuration;

    AnimClip(final int defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    /**
     * With 31 constants, byOrdinal(3) gives HOOK, while -1 or 31 give NONE.
     */
    public static AnimClip byOrdinal(final int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NONE;
    }
}
