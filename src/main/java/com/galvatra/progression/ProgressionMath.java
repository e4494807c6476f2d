/*
 * Stateless balance formulas that read every tuning number from the BalanceConfig passed in;
 * trainingGain chains the global multipliers with repetitionFactor and fatigueFactor, and
 * combatReward also applies fatigueFactor.
 */
package com.galvatra.progression;

import com.galvatra.config.BalanceConfig;

/** Pure functions for the progression formulas. */
public final class ProgressionMath {
    private ProgressionMath() {
    }

    public static long statUpgradeCost(int currentLevel, double affinity, BalanceConfig c) {
        // Flooring affinity at 0.25 keeps the divisor positive; at level 0 the power term is 1, so
        // base 10 and affinity 1.3 give 7.69, rounded to 8, and the result is never below 1.
        double safeAffinity = Math.max(0.25D, affinity);
        double raw = c.statCostBase * Math.pow(1.0D + currentLevel, c.statCostExponent) / safeAffinity;
        return Math.max(1L, Math.round(raw));
    }

    public static int statCap(int potentialLevel, BalanceConfig c) {
        double raw = c.statCapBase + potentialLevel * c.statCapPerPotential;
        return (int) Math.min(c.statHardCap, Math.round(raw));
    }

    public static double repetitionFactor(int repetitionsToday, BalanceConfig c) {
        // Gain halves once per half-life of repetitions: half-life 10 and 20 repetitions give
        // 0.5^2 = 0.25; negative counts act as 0.
        return Math.pow(0.5D, Math.max(0, repetitionsToday) / Math.max(1.0D, c.dailyRepetitionHalfLife));
    }

    /** 0 fatigue gives 1.0, full fatigue gives (1 - fatigueGainPenalty). */
    public static double fatigueFactor(double fatigue, BalanceConfig c) {
        double f = Math.max(0.0D, Math.min(1.0D, fatigue));
        return 1.0D - c.fatigueGainPenalty * f;
    }

    public static double trainingGain(double base, double fatigue, int repetitionsToday, BalanceConfig c) {
        return base * c.tpGainMultiplier * c.trainingSpeedMultiplier
                * repetitionFactor(repetitionsToday, c) * fatigueFactor(fatigue, c);
    }

    /** TP reward for a combat exchange, scaled by the enemy's relative strength and the damage share. */
    public static double combatReward(long playerBp, long enemyBp, double damageShare, double fatigue,
                                      BalanceConfig c) {
        // Flooring both ratings at 1 avoids division by zero; player 1000 against enemy 2000 gives
        // 2.0 before clamping to the configured range.
        double ratio = (double) Math.max(1L, enemyBp) / Math.max(1L, playerBp);
        double clamped = Math.max(c.combatTpMinRatio, Math.min(c.combatTpMaxRatio, ratio));
        double share = Math.max(0.0D, Math.min(1.0D, damageShare));
        // At least log10(11), about 1.04, and growing slowly with absolute strength: enemy 990
        // gives log10(1000) = 3.
        double scaleByEnemy = Math.log10(10.0D + Math.max(1L, enemyBp));
        return c.combatTpBase * Math.pow(clamped, c.combatTpRatioExponent) * share
                * scaleByEnemy * c.tpGainMultiplier * fatigueFactor(fatigue, c);
    }

    /** Zenkai levels gained against an enemy at least as strong; 0 if the enemy is weaker. */
    public static int zenkaiLevels(int statLevel, long playerBp, long enemyBp, BalanceConfig c) {
        double ratio = (double) Math.max(1L, enemyBp) / Math.max(1L, playerBp);
        if (ratio < 1.0D) {
            return 0;
        }
        // The sqrt factor stops at 3 once the ratio reaches 9; level 20, fraction 0.1 and ratio 4
        // give 20 * 0.1 * 2 = 4 levels, then the result is at least 1 and otherwise capped by
        // zenkaiMaxLevels.
        double gain = statLevel * c.zenkaiStatFraction * Math.min(3.0D, Math.sqrt(ratio));
        return (int) Math.max(1L, Math.min(c.zenkaiMaxLevels, Math.round(gain)));
    }
}
