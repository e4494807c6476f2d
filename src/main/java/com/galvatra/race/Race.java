/*
 * Ten races, each built once at class load from a fluent Builder chain whose arrays and flags the
 * constructor takes over as final fields. Per-stat affinities and start bonuses are arrays indexed
 * by StatType ordinal, so unlisted stats keep affinity 1.0 and bonus 0. Lookups use a cached
 * constant array: byId matches the lowercase name, byOrdinal falls back to HUMAN, and
 * RaceMechanics queries has() to decide each passive's effect.
 */
package com.galvatra.race;

import com.galvatra.stats.StatType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The playable races. A race is pure data here: affinities, starting bonuses, passives and
 * visual/behaviour flags.
 */
public enum Race {

    /**
     * Stats not named here keep affinity 1.0 and start bonus 0; the visuals flags are hair, tail,
     * antennae, horns in that order, so this race has hair and a tail.
     */
    SAIYAN(builder()
            .affinity(StatType.STRENGTH, 1.30).affinity(StatType.KI_OUTPUT, 1.20).affinity(StatType.SPEED, 1.10)
            .affinity(StatType.MARTIAL_ARTS, 1.10).affinity(StatType.KI_CONTROL, 0.85).affinity(StatType.SPIRIT, 0.90)
            .start(StatType.STRENGTH, 3).start(StatType.CONSTITUTION, 2).start(StatType.KI_OUTPUT, 2)
            .passives(RacePassive.ZENKAI, RacePassive.BATTLE_HUNGER, RacePassive.TAIL)
            .tpGain(1.00).combatTpGain(1.25).kiRegen(0.90).flightCost(1.0)
            .visuals(true, true, false, false)
            .implemented(true)),

    /**
     * HIDDEN_POTENTIAL raises attack below 40% health but scales zenkai gains by 0.6 in
     * RaceMechanics; POTENTIAL is this race's highest affinity at 1.30.
     */
    HALF_SAIYAN(builder()
            .affinity(StatType.STRENGTH, 1.15).affinity(StatType.KI_OUTPUT, 1.15).affinity(StatType.POTENTIAL, 1.30)
            .affinity(StatType.KI_CONTROL, 1.05)
            .start(StatType.STRENGTH, 2).start(StatType.KI_OUTPUT, 2).start(StatType.POTENTIAL, 2)
            .passives(RacePassive.ZENKAI, RacePassive.HIDDEN_POTENTIAL)
            .tpGain(1.05).combatTpGain(1.10).kiRegen(1.00).flightCost(1.0)
            .visuals(true, false, false, false)
            .implemented(true)),

    HUMAN(builder()
            .affinity(StatType.KI_CONTROL, 1.30).affinity(StatType.MARTIAL_ARTS, 1.30).affinity(StatType.AGILITY, 1.15)
            .affinity(StatType.STRENGTH, 0.90).affinity(StatType.KI_OUTPUT, 0.95).affinity(StatType.STAMINA, 1.10)
            .start(StatType.KI_CONTROL, 3).start(StatType.MARTIAL_ARTS, 3).start(StatType.AGILITY, 2)
            .passives(RacePassive.TECHNIQUE_MASTERY, RacePassive.KI_EFFICIENCY)
            .tpGain(1.15).combatTpGain(1.00).kiRegen(1.15).flightCost(0.85)
            .visuals(true, false, false, false)
            .implemented(true)),

    NAMEKIAN(builder()
            .affinity(StatType.KI_CONTROL, 1.20).affinity(StatType.SPIRIT, 1.25).affinity(StatType.CONSTITUTION, 1.15)
            .affinity(StatType.SPEED, 0.90)
            .start(StatType.SPIRIT, 3).start(StatType.CONSTITUTION, 2).start(StatType.KI_CONTROL, 2)
            .passives(RacePassive.REGENERATION, RacePassive.STRETCH_LIMBS)
            .tpGain(1.00).combatTpGain(1.00).kiRegen(1.10).flightCost(0.95)
            .visuals(false, false, true, false)
            .implemented(true)),

    /**
     * visuals(false, true, false, true) gives a tail and horns but no hair.
     */
    FRIEZA_RACE(builder()
            .affinity(StatType.SPEED, 1.20).affinity(StatType.KI_OUTPUT, 1.20).affinity(StatType.DEFENSE, 1.10)
            .affinity(StatType.MARTIAL_ARTS, 0.85)
            .start(StatType.SPEED, 3).start(StatType.KI_OUTPUT, 2).start(StatType.DEFENSE, 2)
            .passives(RacePassive.SPACE_SURVIVAL, RacePassive.TAIL)
            .tpGain(0.95).combatTpGain(1.05).kiRegen(1.00).flightCost(0.90)
            .visuals(false, true, false, true)
            .implemented(true)),

    /**
     * ELASTIC_BODY gives knockback resistance, lower fall damage and regeneration that also runs
     * in combat at half rate.
     */
    MAJIN(builder()
            .affinity(StatType.CONSTITUTION, 1.40).affinity(StatType.STAMINA, 1.20).affinity(StatType.KI_CONTROL, 0.80)
            .affinity(StatType.MARTIAL_ARTS, 0.85)
            .start(StatType.CONSTITUTION, 4).start(StatType.STAMINA, 2)
            .passives(RacePassive.REGENERATION, RacePassive.ELASTIC_BODY, RacePassive.ABSORPTION)
            .tpGain(0.95).combatTpGain(1.00).kiRegen(1.05).flightCost(1.0)
            .visuals(false, false, true, false)
            .implemented(true)),

    /**
     * Its kiRegen of 1.60 is the highest of the constants, and ENERGY_RESERVE makes
     * RaceMechanics.fatigueFactor return 0, so training accrues no fatigue.
     */
    ANDROID(builder()
            .affinity(StatType.KI_CAPACITY, 0.70).affinity(StatType.STAMINA, 1.40).affinity(StatType.DEFENSE, 1.20)
            .affinity(StatType.SPIRIT, 0.70)
            .start(StatType.STAMINA, 3).start(StatType.DEFENSE, 2).start(StatType.STRENGTH, 2)
            .passives(RacePassive.ENERGY_RESERVE, RacePassive.UNSENSABLE)
            .tpGain(0.90).combatTpGain(1.00).kiRegen(1.60).flightCost(0.80)
            .visuals(true, false, false, false)
            .implemented(true)),

    /**
     * Carries four passives, the most of any race, including both ZENKAI and ABSORPTION.
     */
    BIO_ANDROID(builder()
            .affinity(StatType.CONSTITUTION, 1.15).affinity(StatType.KI_OUTPUT, 1.10).affinity(StatType.POTENTIAL, 1.10)
            .start(StatType.CONSTITUTION, 2).start(StatType.KI_OUTPUT, 2)
            .passives(RacePassive.REGENERATION, RacePassive.ABSORPTION, RacePassive.ZENKAI, RacePassive.TAIL)
            .tpGain(0.95).combatTpGain(1.10).kiRegen(1.00).flightCost(1.0)
            .visuals(false, true, false, true)
            .implemented(true)),

    /**
     * DIVINE_KI multiplies RaceMechanics.kiFactor by 1.15 on top of any low-health attack factor.
     */
    KAIOSHIN(builder()
            .affinity(StatType.SPIRIT, 1.40).affinity(StatType.KI_CONTROL, 1.30).affinity(StatType.STRENGTH, 0.80)
            .start(StatType.SPIRIT, 4).start(StatType.KI_CONTROL, 2)
            .passives(RacePassive.DIVINE_KI, RacePassive.KI_EFFICIENCY)
            .tpGain(1.00).combatTpGain(0.95).kiRegen(1.25).flightCost(0.80)
            .visuals(true, false, false, false)
            .implemented(true)),

    /**
     * Its only passive, DEMONIC_RAGE, raises attack below 35% health and turns melee damage into
     * ki in RaceMechanics.
     */
    DEMON(builder()
            .affinity(StatType.KI_OUTPUT, 1.30).affinity(StatType.STRENGTH, 1.10).affinity(StatType.SPIRIT, 0.85)
            .start(StatType.KI_OUTPUT, 3).start(StatType.STRENGTH, 2)
            .passives(RacePassive.DEMONIC_RAGE)
            .tpGain(1.00).combatTpGain(1.10).kiRegen(1.00).flightCost(1.0)
            .visuals(true, false, false, true)
            .implemented(true));

    /**
     * values() returns a new array on every call, so one copy is kept for the lookups below.
     */
    private static final Race[] VALUES = values();

    /**
     * Length StatType.COUNT, indexed by ordinal; the builder's array is kept as is, not copied.
     */
    private final double[] affinities;
    private final int[] startBonus;
    private final Set<RacePassive> passives;
    private final double tpGain;
    private final double combatTpGain;
    private final double kiRegen;
    private final double flightCost;
    /**
     * Visual flags set through Builder.visuals; tailByDefault comes from the builder's tail field.
     */
    private final boolean hasHair;
    private final boolean tailByDefault;
    private final boolean antennae;
    private final boolean horns;
    /**
     * False unless the builder calls implemented(true); every constant here does.
     */
    private final boolean implemented;

    Race(Builder b) {
        this.affinities = b.affinities;
        this.startBonus = b.start;
        // Copied into a fresh EnumSet so later builder changes cannot reach the race; an empty
        // builder set yields an empty set.
        this.passives = b.passives.isEmpty() ? EnumSet.noneOf(RacePassive.class) : EnumSet.copyOf(b.passives);
        this.tpGain = b.tpGain;
        this.combatTpGain = b.combatTpGain;
        this.kiRegen = b.kiRegen;
        this.flightCost = b.flightCost;
        this.hasHair = b.hasHair;
        this.tailByDefault = b.tail;
        this.antennae = b.antennae;
        this.horns = b.horns;
        this.implemented = b.implemented;
    }

    public String id() {
        // Locale.ROOT keeps the lowercasing stable whatever the default locale, e.g. FRIEZA_RACE
        // gives frieza_race; byId and translationKey depend on this form.
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        // For example "race.galvatra.half_saiyan".
        return "race.galvatra." + id();
    }

    public double affinity(StatType type) {
        // The array has StatType.COUNT slots, so every StatType has a value, 1.0 unless the
        // builder set one.
        return affinities[type.ordinal()];
    }

    public int startBonus(StatType type) {
        return startBonus[type.ordinal()];
    }

    public boolean has(RacePassive passive) {
        return passives.contains(passive);
    }

    public Set<RacePassive> passives() {
        // Returns a copy, so callers cannot change the race's own passives; an empty set gives an
        // empty copy.
        return EnumSet.copyOf(passives.isEmpty() ? EnumSet.noneOf(RacePassive.class) : passives);
    }

    public double tpGainMultiplier() {
        return tpGain;
    }

    public double combatTpMultiplier() {
        return combatTpGain;
    }

    public double kiRegenMultiplier() {
        return kiRegen;
    }

    public double flightCostMultiplier() {
        return flightCost;
    }

    public boolean hasHair() {
        return hasHair;
    }

    public boolean tailByDefault() {
        return tailByDefault;
    }

    public boolean hasAntennae() {
        return antennae;
    }

    public boolean hasHorns() {
        return horns;
    }

    public boolean implemented() {
        return implemented;
    }

    public static Race byId(String id) {
        // Linear, case-sensitive scan against id(); an unknown or null id matches nothing and
        // yields null, so callers must handle null.
        for (Race race : VALUES) {
            if (race.id().equals(id)) {
                return race;
            }
        }
        return null;
    }

    public static Race byOrdinal(int ordinal) {
        // Any index outside 0 to 9, e.g. -1 or 10, yields HUMAN instead of throwing.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : HUMAN;
    }

    private static Builder builder() {
        return new Builder();
    }

    private static final class Builder {
        /**
         * Defaults make an unconfigured race neutral: affinities 1.0, start bonuses 0, multipliers
         * 1.0, no passives and all flags false.
         */
        final double[] affinities = filled(1.0D);
        final int[] start = new int[StatType.COUNT];
        final EnumSet<RacePassive> passives = EnumSet.noneOf(RacePassive.class);
        double tpGain = 1.0D;
        double combatTpGain = 1.0D;
        double kiRegen = 1.0D;
        double flightCost = 1.0D;
        boolean hasHair;
        boolean tail;
        boolean antennae;
        boolean horns;
        boolean implemented;

        private static double[] filled(double v) {
            double[] a = new double[StatType.COUNT];
            Arrays.fill(a, v);
            return a;
        }

        Builder affinity(StatType type, double value) {
            // A later call for the same stat overwrites the earlier value.
            this.affinities[type.ordinal()] = value;
            return this;
        }

        Builder start(StatType type, int value) {
            this.start[type.ordinal()] = value;
            return this;
        }

        Builder passives(RacePassive... values) {
            // Duplicates collapse in the EnumSet; List.of throws NullPointerException on a null
            // element.
            this.passives.addAll(List.of(values));
            return this;
        }

        Builder tpGain(double v) {
            this.tpGain = v;
            return this;
        }

        Builder combatTpGain(double v) {
            this.combatTpGain = v;
            return this;
        }

        Builder kiRegen(double v) {
            this.kiRegen = v;
            return this;
        }

        Builder flightCost(double v) {
            this.flightCost = v;
            return this;
        }

        /**
         * Argument order matters: hair, tail, antennae, horns; the tail flag becomes
         * Race.tailByDefault.
         */
        Builder visuals(boolean hair, boolean tail, boolean antennae, boolean horns) {
            this.hasHair = hair;
            this.tail = tail;
            this.antennae = antennae;
            this.horns = horns;
            return this;
        }

        Builder implemented(boolean v) {
            this.implemented = v;
            return this;
        }
    }
}
