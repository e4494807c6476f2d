/*
 * Holds the fixed set of techniques and the Battle Power unlocks built from them. Each constant is
 * built by `add`, which registers it in `ALL` under its id, so `get` and `all` see exactly the
 * techniques declared here. `UNLOCKS` refers to those same constants and adds a Battle Power
 * threshold, a price and a race filter for six of them. Nothing is added after class
 * initialisation.
 */
package com.galvatra.ki;

import com.galvatra.race.Race;
import com.galvatra.stats.StatType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Registry of all techniques, and the unlocks gated by Battle Power. */
public final class Techniques {

    /**
     * Must stay declared above the technique constants: static initialisers run top to bottom, and
     * each constant calls `add`, which would hit a null map if this field came later.
     * `LinkedHashMap` keeps declaration order.
     */
    private static final Map<String, Technique> ALL = new LinkedHashMap<>();

    // ---------- blasts ----------
    public static final Technique KI_BLAST = add(new Technique(
            "galvatra:ki_blast", Technique.Type.BLAST,
            3.0, 4.0, 0.0, 0, 0,
            1.9, 0.28, 0.0, 48, 60, 0.9, 0.0, 0.08, false, false, false,
            5, 0xFFFFFF, 0x9FD8FF, StatType.KI_OUTPUT));

    // ---------- beams ----------
    public static final Technique KAMEHAMEHA = add(new Technique(
            "galvatra:kamehameha", Technique.Type.BEAM,
            14.0, 25.0, 45.0, 10, 50,
            2.4, 0.50, 0.75, 72, 40, 2.5, 2.5, 0.25, true, true, true,
            40, 0xF4FBFF, 0x3FA8FF, StatType.KI_OUTPUT));

    public static final Technique RAIDER_CANNON = add(new Technique(
            "galvatra:raider_cannon", Technique.Type.BEAM,
            12.0, 30.0, 40.0, 12, 45,
            2.2, 0.55, 0.60, 64, 36, 2.0, 2.0, 0.15, true, true, true,
            60, 0xFFF2FF, 0xB04BFF, StatType.KI_OUTPUT));

    public static final Technique GALICK_GUN = add(new Technique(
            "galvatra:galick_gun", Technique.Type.BEAM,
            15.0, 28.0, 45.0, 10, 50,
            2.4, 0.50, 0.75, 72, 40, 2.6, 2.6, 0.20, true, true, true,
            40, 0xFFF0FF, 0xA040FF, StatType.KI_OUTPUT));

    public static final Technique MASENKO = add(new Technique(
            "galvatra:masenko", Technique.Type.BEAM,
            11.0, 18.0, 30.0, 8, 40,
            2.6, 0.45, 0.60, 64, 32, 2.0, 2.0, 0.30, true, true, true,
            30, 0xFFFBE0, 0xFFD43B, StatType.KI_OUTPUT));

    public static final Technique SPECIAL_BEAM_CANNON = add(new Technique(
            "galvatra:special_beam_cannon", Technique.Type.BEAM,
            22.0, 32.0, 40.0, 30, 80,
            3.2, 0.20, 0.12, 90, 24, 1.2, 1.0, 0.05, true, false, false,
            80, 0xFFFFE6, 0xD070FF, StatType.KI_CONTROL));

    public static final Technique FINAL_FLASH = add(new Technique(
            "galvatra:final_flash", Technique.Type.BEAM,
            26.0, 45.0, 70.0, 20, 70,
            3.0, 1.10, 1.50, 110, 50, 5.5, 4.5, 0.15, true, true, true,
            100, 0xFFFFF0, 0xFFE640, StatType.KI_OUTPUT));

    // ---------- further blasts ----------
    public static final Technique BIG_BANG_ATTACK = add(new Technique(
            "galvatra:big_bang_attack", Technique.Type.BLAST,
            18.0, 30.0, 0.0, 0, 0,
            1.3, 0.90, 0.0, 64, 80, 7.0, 0.0, 0.02, false, false, false,
            80, 0xFFFFFF, 0x7FC8FF, StatType.KI_OUTPUT));

    public static final Technique DEATH_BEAM = add(new Technique(
            "galvatra:death_beam", Technique.Type.BLAST,
            9.0, 12.0, 0.0, 0, 0,
            3.6, 0.12, 0.0, 64, 40, 0.6, 0.0, 0.0, true, false, false,
            25, 0xFFE0FF, 0xFF5AD8, StatType.KI_CONTROL));

    // ---------- unlocks by Battle Power ----------

    /** One unlock entry: technique, required Battle Power, price, allowed races (empty = all). */
    public record Unlock(Technique technique, long battlePower, int price, Set<String> races) {
        /**
         * An empty race set allows every race; otherwise the race's id must be listed. For
         * example, `GALICK_GUN`'s entry only allows a race whose `id()` is "saiyan".
         */
        public boolean allows(Race race) { return races.isEmpty() || races.contains(race.id()); }
    }

    /** Unlock entries in ascending Battle Power order. */
    public static final List<Unlock> UNLOCKS = List.of(
            new Unlock(MASENKO,              3_000L, 250, Set.of("half_saiyan", "namekian")),
            new Unlock(DEATH_BEAM,           5_000L, 300, Set.of("frieza_race", "bio_android")),
            new Unlock(GALICK_GUN,           8_000L, 400, Set.of("saiyan")),
            new Unlock(SPECIAL_BEAM_CANNON, 10_000L, 450, Set.of("namekian")),
            new Unlock(BIG_BANG_ATTACK,     40_000L, 700, Set.of("saiyan", "half_saiyan", "android")),
            new Unlock(FINAL_FLASH,        120_000L, 1000, Set.of("saiyan", "bio_android"))
    );

    private Techniques() {}

    /**
     * Keyed by the technique's id. A second technique with the same id would replace the first in
     * the map, although both constants would still hold their own objects.
     */
    private static Technique add(Technique t) { ALL.put(t.id(), t); return t; }

    /**
     * Returns null for an id that was never registered.
     */
    public static Technique get(String id) { return ALL.get(id); }

    /**
     * `Map.copyOf` returns an unmodifiable copy, so callers cannot change the registry. Its
     * iteration order is unspecified, so declaration order is not kept.
     */
    public static Map<String, Technique> all() { return Map.copyOf(ALL); }
}
