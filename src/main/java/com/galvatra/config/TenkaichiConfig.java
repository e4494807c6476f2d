/*
 * Groups the balance and gameplay sections into the root object of the common JSON file, and
 * repairs them after loading. ConfigManager calls validate on every loaded or server-sent instance
 * before using it, and destruction turns the destruction mode string into an enum.
 */
package com.galvatra.config;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Everything that must be consistent across clients and server lives here. On a dedicated server
 * this is what gets pushed to clients; in single player it is simply the local file.
 */
public final class TenkaichiConfig {
    /**
     * ConfigManager overwrites this with COMMON_SCHEMA before saving a loaded file.
     */
    public int schemaVersion = ConfigManager.COMMON_SCHEMA;
    public BalanceConfig balance = new BalanceConfig();
    public GameplayConfig gameplay = new GameplayConfig();

    /** Repair broken or out-of-range values so a hand-edited file can never crash the game. */
    public void validate() {
        if (balance == null) balance = new BalanceConfig();
        if (gameplay == null) gameplay = new GameplayConfig();

        // A fresh instance supplies the expected weight count and the replacement array.
        BalanceConfig defaults = new BalanceConfig();
        if (balance.bpWeights == null || balance.bpWeights.length != defaults.bpWeights.length) {
            balance.bpWeights = defaults.bpWeights;
        }
        balance.statMultiplier = clamp(balance.statMultiplier, 0.01, 100);
        balance.tpGainMultiplier = clamp(balance.tpGainMultiplier, 0, 100);
        balance.trainingSpeedMultiplier = clamp(balance.trainingSpeedMultiplier, 0, 100);
        balance.kiCostMultiplier = clamp(balance.kiCostMultiplier, 0, 100);
        // The value is clamped as a double and then truncated, so -5 becomes 10 and 250000 becomes
        // 100000.
        balance.statHardCap = (int) clamp(balance.statHardCap, 10, 100000);

        gameplay.minHeight = (float) clamp(gameplay.minHeight, 0.5, 1.0);
        // Since minHeight can be at most 1.0 and maxHeight at least 1.0, the minimum can never
        // exceed the maximum.
        gameplay.maxHeight = (float) clamp(gameplay.maxHeight, 1.0, 1.5);
        gameplay.maxExplosionRadius = (int) clamp(gameplay.maxExplosionRadius, 0, 24);
        gameplay.maxBlocksPerExplosion = (int) clamp(gameplay.maxBlocksPerExplosion, 0, 12000);
        gameplay.maxDestructionBlocksPerTick = (int) clamp(gameplay.maxDestructionBlocksPerTick, 50, 6000);
        gameplay.landmarkSafeZoneRadius = (int) clamp(gameplay.landmarkSafeZoneRadius, 24, 128);
        gameplay.maxActionsPerSecond = (int) clamp(gameplay.maxActionsPerSecond, 5, 200);
        gameplay.maxFlightSpeed = clamp(gameplay.maxFlightSpeed, 0.2, 8.0);
        gameplay.maxLockOnDistance = (int) clamp(gameplay.maxLockOnDistance, 4, 128);
        // An empty list would leave no race to pick, so it is treated like a missing one.
        if (gameplay.enabledRaces == null || gameplay.enabledRaces.isEmpty()) {
            gameplay.enabledRaces = new GameplayConfig().enabledRaces;
        }
        if (gameplay.destructionDimensionBlacklist == null) {
            gameplay.destructionDimensionBlacklist = new ArrayList<>();
        }
    }

    public DestructionMode destruction() {
        return DestructionMode.parse(gameplay.destructionMode);
    }

    /**
     * The NaN check is needed because Math.max and Math.min pass NaN through; for example
     * clamp(NaN, 0.01, 100) gives 0.01 and clamp(250, 0, 100) gives 100.
     */
    private static double clamp(double v, double min, double max) {
        if (Double.isNaN(v)) return min;
        return Math.min(Math.max(v, min), max);
    }

    public enum DestructionMode {
        OFF, VISUAL, REAL, REGENERATING;

        /**
         * Matching ignores case, and several spellings share a mode: "Disabled" gives OFF, "regen"
         * gives REGENERATING, and null or unknown text gives REAL.
         */
        public static DestructionMode parse(String value) {
            if (value == null) return REAL;
            return switch (value.toLowerCase(Locale.ROOT)) {
                case "off", "disabled", "none" -> OFF;
                case "visual" -> VISUAL;
                case "regen", "regenerating", "regenerate" -> REGENERATING;
                default -> REAL;
            };
        }
    }
}
