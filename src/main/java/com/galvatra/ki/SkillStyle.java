/*
 * Lists the visible skill styles, each with a turn value, maps technique ids to styles, and
 * decodes a style from a packed flags int. The ordinal is the packed index, so reordering the
 * constants changes what stored flags decode to.
 */
package com.galvatra.ki;

/**
 * The distinct visible skills. The style index is packed into bits 17-20 of
 * a flags field.
 */
public enum SkillStyle {
    KAMEHAMEHA(78.0f),
    GALICK_GUN(-72.0f),
    MASENKO(0.0f),
    SPECIAL_BEAM_CANNON(24.0f),
    FINAL_FLASH(0.0f),
    BIG_BANG(0.0f),
    DEATH_BEAM(0.0f),
    KI_BLAST(0.0f);

    public static final int SHIFT = 17;
    /**
     * Four bits allow indices 0-15, but there are only 8 constants, so indices 8-15 fall back to
     * KAMEHAMEHA in fromFlags.
     */
    public static final int MASK = 0b1111 << SHIFT;
    private static final SkillStyle[] VALUES = values();

    private final float turn;

    SkillStyle(float turn) {
        this.turn = turn;
    }

    public float turn() {
        return turn;
    }

    public static SkillStyle fromFlags(int flags) {
        // Example: flags with 2 in bits 17-20 decode to index 2, which is MASENKO.
        int index = (flags & MASK) >> SHIFT;
        return index < VALUES.length ? VALUES[index] : KAMEHAMEHA;
    }

    /**
     * A null or unrecognised id maps to KAMEHAMEHA.
     */
    public static SkillStyle of(String techniqueId) {
        if (techniqueId == null) {
            return KAMEHAMEHA;
        }
        return switch (techniqueId) {
            case "galvatra:galick_gun" -> GALICK_GUN;
            case "galvatra:masenko" -> MASENKO;
            case "galvatra:special_beam_cannon" -> SPECIAL_BEAM_CANNON;
            case "galvatra:final_flash" -> FINAL_FLASH;
            case "galvatra:big_bang_attack" -> BIG_BANG;
            case "galvatra:death_beam" -> DEATH_BEAM;
            case "galvatra:ki_blast" -> KI_BLAST;
            default -> KAMEHAMEHA;
        };
    }
}
