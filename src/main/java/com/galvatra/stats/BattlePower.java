package com.galvatra.stats;

import com.galvatra.config.BalanceConfig;

/**
 * Base power is a weighted sum of attributes put through a curve, then bent by transformation state.
 */
public final class BattlePower {

    private BattlePower() {}

    /** Weighted, scaled sum of the stats (the "intrinsic" power, excluding health/form). */
    public static double rawPower(StatBlock stats, BalanceConfig cfg) {
        double sum = 0.0;
        for (StatType type : StatType.all()) {
            // Weights are matched to stats by ordinal; a stat with no entry in bpWeights adds
            // nothing.
            double w = type.ordinal() < cfg.bpWeights.length ? cfg.bpWeights[type.ordinal()] : 0.0;
            sum += w * stats.get(type);
        }
        return sum * cfg.statMultiplier;
    }

    /** Base battle power from the stat block alone. */
    public static long base(StatBlock stats, BalanceConfig cfg) {
        double raw = rawPower(stats, cfg);
        // The result is at least 1, including when the curve gives NaN, because Math.round(NaN) is
        // 0. For example, raw 100, exponent 0.5 and scale 10 give 100.
        return Math.max(1L, Math.round(cfg.bpScale * Math.pow(raw, cfg.bpExponent)));
    }

    /**
     * Effective (live) battle power: base BP × form multiplier, scaled down by the player's
     * current ki, health, fatigue and suppression.
     */
    public static long effective(StatBlock stats, BalanceConfig cfg, Condition condition) {
        double power = base(stats, cfg);
        // A negative form multiplier is treated as 0, so the final floor of 1 is what remains.
        power *= Math.max(0.0, condition.formMultiplier());

        // An empty ki tank reads much lower than a full one.
        power *= kiFactor(condition.kiRatio());
        // Low health lowers the reading.
        power *= healthFactor(condition.healthRatio());
        // Fatigue and suppression lower it further.
        power *= 1.0 - 0.3 * clamp01(condition.fatigue());
        // The lower bound of 0.01 stops suppression from zeroing the reading, and values above 1
        // cannot boost it.
        power *= clamp(condition.suppression(), 0.01, 1.0);

        return Math.max(1L, Math.round(power));
    }

    /** 55% floor at empty ki, climbing to 100% at full along a square-root curve. */
    public static double kiFactor(double kiRatio) {
        // For example, a kiRatio of 0.25 gives 0.55 + 0.45 × 0.5 = 0.775.
        return 0.55 + 0.45 * Math.sqrt(clamp01(kiRatio));
    }

    /** 75% floor at zero health, 100% at full. */
    public static double healthFactor(double healthRatio) {
        return 0.75 + 0.25 * clamp01(healthRatio);
    }

    /** Inputs that bend a player's base power into their effective (live) battle power. */
    public record Condition(double formMultiplier, double kiRatio, double healthRatio,
                            double fatigue, double suppression) {

        public static Condition neutral() {
            return new Condition(1.0, 1.0, 1.0, 0.0, 1.0);
        }
    }

    /**
     * Compresses raw form multipliers logarithmically into a combat multiplier.
     * Multipliers at or below 1 pass through, floored at 0.1.
     */
    public static double combatMultiplierFromForm(double formBpMultiplier, BalanceConfig cfg) {
        if (formBpMultiplier <= 1.0) {
            return Math.max(0.1, formBpMultiplier);
        }
        // Each tenfold rise adds one unit of compression. With compression 0.5, a multiplier of
        // 100 becomes 1 + 2 × 0.5 = 2.0.
        return 1.0 + Math.log10(formBpMultiplier) * cfg.formMultiplierCompression;
    }

    static double clamp01(double v) {
        return clamp(v, 0.0, 1.0);
    }

    static double clamp(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }
}
