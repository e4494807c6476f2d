package com.galvatra.player;

import java.util.Locale;

/**
 * Hair styles a character can have: the selectable styles first, then the transformation styles.
 * The first {@link #PLAYER_SELECTABLE} are the selectable ones.
 *
 * <p>Stored values are the {@link #ordinal()}, so a new style must go at the end.
 */
public enum HairStyle {

    GOKU,
    VEGETA,
    GOHAN,
    TRUNKS,
    YAMCHA,
    RADITZ,
    BALD,
    ANDROID_18,
    VIDEL,
    CHI_CHI,
    SUPER_SPIKES,
    ASCENDED_SPIKES,
    LEGENDARY_MANE,
    SSJ_VEGETA,
    SSJ2_SPIKES;

    /** How many styles a character may choose themselves; the rest are transformation styles. */
    public static final int PLAYER_SELECTABLE = 10;

    /**
     * Indexed by an old style id; each entry must be a valid current ordinal. Ids outside 0 to 6
     * fall back to GOKU in fromLegacy.
     */
    private static final int[] LEGACY = { 0, 1, 5, 4, 2, 9, 6 };

    /**
     * Cached because values() returns a fresh array on every call.
     */
    private static final HairStyle[] VALUES = values();

    /**
     * Converts an old style id to its current equivalent. An id the table does not know resolves to
     * {@code GOKU}.
     *
     * @param ordinal the stored style id
     * @return the current style id
     */
    public static int fromLegacy(int ordinal) {
        return ordinal >= 0 && ordinal < LEGACY.length ? LEGACY[ordinal] : GOKU.ordinal();
    }

    /**
     * The hairstyle that replaces a base style while {@code form} is worn. A bald character stays
     * bald; {@code RADITZ} keeps its style under both spike forms, and some base styles map to their
     * own spiked variant. Any other form is used as is.
     *
     * @param base the chosen style
     * @param form the form being worn, or {@code null} for the natural form
     * @return the style to render
     */
    public static HairStyle transformed(HairStyle base, HairStyle form) {
        // A null form returns the base unchanged; the switch below would throw on null.
        if (form == null) {
            return base;
        }

        if (base == BALD) {
            return BALD;
        }

        return switch (form) {
            // Example: GOKU renders ASCENDED_SPIKES under SUPER_SPIKES and SSJ2_SPIKES under
            // ASCENDED_SPIKES.
            case SUPER_SPIKES -> switch (base) {
                case GOKU, GOHAN -> ASCENDED_SPIKES;
                case VEGETA -> SSJ_VEGETA;
                case RADITZ -> RADITZ;
                default -> SUPER_SPIKES;
            };
            case ASCENDED_SPIKES -> switch (base) {
                case VEGETA -> SSJ_VEGETA;
                case RADITZ -> RADITZ;
                default -> SSJ2_SPIKES;
            };
            // Any other form, even a selectable style, replaces the base outright.
            default -> form;
        };
    }

    /**
     * The lowercase name of the style.
     *
     * @return the style id
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * A hair style by its stored index.
     *
     * @param ordinal the stored index
     * @return the matching style, or {@code GOKU} for an unknown index
     */
    public static HairStyle byOrdinal(int ordinal) {
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : GOKU;
    }

    /**
     * A hair style by its id.
     *
     * @param id the style id
     * @return the matching style, or {@code null} for an unknown id
     */
    public static HairStyle byId(String id) {
        for (HairStyle style : VALUES) {
            // Compares against the lowercase id, so "GOKU" or a null id returns null.
            if (style.id().equals(id)) {
                return style;
            }
        }
        return null;
    }
}
