package com.galvatra.stats;

import java.util.Arrays;

/**
 * A player's attribute distribution. Stores one integer level, at least {@link #MIN_LEVEL}, per {@link StatType}.
 */
public final class StatBlock {

    /** Floor so no attribute is ever absent. */
    public static final int MIN_LEVEL = 1;

    /**
     * Indexed by StatType ordinal, so the length always equals StatType.COUNT.
     */
    private final int[] levels = new int[StatType.COUNT];

    public StatBlock() {
        Arrays.fill(levels, MIN_LEVEL);
    }

    /** Builds a block from a raw array, clamping each level to the minimum. */
    public StatBlock(int[] raw) {
        this();
        // A short array leaves the remaining stats at MIN_LEVEL, and extra entries beyond COUNT
        // are ignored.
        for (int i = 0; i < Math.min(raw.length, StatType.COUNT); i++) {
            levels[i] = Math.max(MIN_LEVEL, raw[i]);
        }
    }

    public int get(StatType type) {
        return levels[type.ordinal()];
    }

    public void set(StatType type, int level) {
        // Any level below MIN_LEVEL is raised to it.
        levels[type.ordinal()] = Math.max(MIN_LEVEL, level);
    }

    /**
     * A negative amount subtracts, and the result still floors at MIN_LEVEL.
     */
    public void add(StatType type, int amount) {
        set(type, get(type) + amount);
    }

    /** Sum of all levels — total invested points. */
    public int total() {
        // Every level is at least 1, so the smallest possible total equals COUNT.
        int t = 0;
        for (int v : levels) {
            t += v;
        }
        return t;
    }

    /** Copy of the raw level array. */
    public int[] toArray() {
        return levels.clone();
    }

    /** Deep copy. */
    public StatBlock copy() {
        // Goes through the array constructor, which writes into this copy's own new array.
        return new StatBlock(levels);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StatBlock other && Arrays.equals(levels, other.levels);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(levels);
    }

    @Override
    public String toString() {
        return "StatBlock" + Arrays.toString(levels);
    }
}
