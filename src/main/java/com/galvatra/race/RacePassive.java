package com.galvatra.race;

/** Passive abilities attached to races. Mechanics live in {@link RaceMechanics}. */
public enum RacePassive {
    ZENKAI,
    BATTLE_HUNGER,      // extra TP from fights against worthy opponents
    TAIL,
    TECHNIQUE_MASTERY,  // faster skill practice and mastery
    KI_EFFICIENCY,
    REGENERATION,       // heals over time at a ki cost
    STRETCH_LIMBS,      // longer melee reach
    ENERGY_RESERVE,     // training without fatigue
    UNSENSABLE,         // hidden from senses at range
    ELASTIC_BODY,       // reduced knockback, reduced fall damage, stronger regeneration
    ABSORPTION,         // kills restore health and ki
    DIVINE_KI,          // stronger ki attacks
    /**
     * +30% attack below 35% health; the ki gain is 30% of melee damage.
     */
    DEMONIC_RAGE,       // stronger while wounded; melee hits feed ki
    SPACE_SURVIVAL,     // no air loss or freezing
    /**
     * +25% attack below 40% health; zenkai gains are scaled by 0.6.
     */
    HIDDEN_POTENTIAL    // stronger while badly wounded; smaller zenkai gains
}
