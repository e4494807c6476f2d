package com.galvatra.stats;

import com.galvatra.config.BalanceConfig;
import com.galvatra.race.Race;
import com.galvatra.race.RacePassive;

/** Derived player attributes computed from the stat block. */
public final class DerivedStats {

    private DerivedStats() {}

    /** Maximum ki pool. */
    public static double maxKi(StatBlock s, Race race, BalanceConfig cfg) {
        double base = cfg.baseKi + s.get(StatType.KI_CAPACITY) * cfg.kiPerCapacity * cfg.statMultiplier;
        if (race.has(RacePassive.ENERGY_RESERVE)) {
            // The 20% cut applies to the whole pool, baseKi included. kiChargePerSecond uses this
            // pool, so charging is cut too.
            base *= 0.8;
        }
        return base;
    }

    /** Maximum combat stamina. */
    public static double maxStamina(StatBlock s, BalanceConfig cfg) {
        return cfg.baseStamina + s.get(StatType.STAMINA) * cfg.staminaPerLevel * cfg.statMultiplier;
    }

    /** Extra max health granted by the Constitution stat. */
    public static double bonusHealth(StatBlock s, BalanceConfig cfg) {
        return s.get(StatType.CONSTITUTION) * cfg.healthPerConstitution * cfg.statMultiplier;
    }

    /** Ki regenerated per second. Scales with Ki Control and the race's regen multiplier. */
    public static double kiRegenPerSecond(StatBlock s, Race race, BalanceConfig cfg) {
        double flat = cfg.kiRegenBase + s.get(StatType.KI_CONTROL) * cfg.kiRegenPerControl;
        return flat * race.kiRegenMultiplier();
    }

    /** Ki charged per second while charging. */
    public static double kiChargePerSecond(StatBlock s, Race race, BalanceConfig cfg) {
        double max = maxKi(s, race, cfg);
        // The share of max ki grows with Ki Control and has no cap. At 50 Ki Control it is 0.06 +
        // 0.04 = 10% of max ki per second, on top of the flat terms.
        double pct = 0.06 + s.get(StatType.KI_CONTROL) * 0.0008;
        return cfg.kiChargeBase + s.get(StatType.KI_CONTROL) * cfg.kiChargePerControl + max * pct;
    }

    /** Combat stamina regenerated per second. */
    public static double staminaRegenPerSecond(StatBlock s, BalanceConfig cfg) {
        return cfg.staminaRegenBase + s.get(StatType.STAMINA) * cfg.staminaRegenPerLevel;
    }

    /** Multiplier on ki costs; lower means cheaper attacks. The reduction is capped. */
    public static double kiCostMultiplier(StatBlock s, Race race, BalanceConfig cfg) {
        // The cap limits only the Ki Control reduction. With KI_EFFICIENCY the 0.85 factor still
        // applies, so a capped 0.3 with a config multiplier of 1 gives 0.7 × 0.85 = 0.595.
        double reduction = Math.min(cfg.maxKiCostReduction, s.get(StatType.KI_CONTROL) * cfg.kiCostReductionPerControl);
        double mult = (1.0 - reduction) * cfg.kiCostMultiplier;
        if (race.has(RacePassive.KI_EFFICIENCY)) {
            mult *= 0.85;
        }
        return mult;
    }

    /** Movement speed bonus as a fraction, capped at 0.6. */
    public static double movementBonus(StatBlock s) {
        // The cap is reached at 240 Speed.
        return Math.min(0.6, s.get(StatType.SPEED) * 0.0025); // up to +60%
    }

    /** Attack cooldown in ticks, shortened by high Agility and never below 3. */
    public static int attackIntervalTicks(StatBlock s) {
        // One tick shaved per 40 Agility.
        int reduction = s.get(StatType.AGILITY) / 40; // 0,1,2...
        // Integer division gives 7 ticks below 40 Agility, 5 at 80, and the floor of 3 from 160
        // up.
        return Math.max(3, 7 - reduction);
    }

    /** Flight speed given stats and whether the player is flying fast. */
    public static double flightSpeed(StatBlock s, boolean fast, double formSpeed,
                                     double baseSpeed, double fastSpeed, double perLevel, double cap) {
        double base = fast ? fastSpeed : baseSpeed;
        // Fast flight doubles the per-level gain as well as switching base speed. The cap is
        // applied after the form multiplier.
        double raw = base + s.get(StatType.SPEED) * perLevel * (fast ? 2.0 : 1.0);
        return Math.min(cap, raw * formSpeed);
    }
}
