package com.galvatra.stats;

import java.util.Locale;

/**
 * The player attributes that levels are invested into.
 */
public enum StatType {
    /**
     * Declaration order matters: StatBlock arrays and bpWeights map to stats by ordinal. Inserting
     * or reordering constants shifts which value belongs to which stat.
     */
    STRENGTH,
    DEFENSE,
    CONSTITUTION,
    KI_CONTROL,
    KI_CAPACITY,
    KI_OUTPUT,
    SPEED,
    AGILITY,
    STAMINA,
    MARTIAL_ARTS,
    SPIRIT,
    POTENTIAL;

    /**
     * Cached once; all() hands out clones so callers cannot alter this array.
     */
    private static final StatType[] VALUES = values();

    /** Number of attributes. */
    public static final int COUNT = VALUES.length;

    /** Lowercase identifier, used for translation keys and lookups. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Translation key for the human-readable name. */
    public String translationKey() {
        return "stat.galvatra." + id();
    }

    /** Resolve a stat from its lowercase id, or null if unknown. */
    public static StatType byId(String id) {
        // Matching is exact and case-sensitive; an uppercase name or null returns null.
        for (StatType s : VALUES) {
            if (s.id().equals(id)) {
                return s;
            }
        }
        return null;
    }

    public static StatType byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < COUNT ? VALUES[ordinal] : null;
    }

    public static StatType[] all() {
        return VALUES.clone();
    }
}
