/*
 * Holds the gameplay rules of the common config as public mutable fields with defaults, filled by
 * Gson and then partly clamped by TenkaichiConfig.validate.
 */
package com.galvatra.config;

import java.util.ArrayList;
import java.util.List;

public final class GameplayConfig {
    /** Stable ids of every race the mod ships with. */
    public static final List<String> ALL_RACES = List.of(
            "saiyan", "half_saiyan", "human", "namekian", "frieza_race",
            "majin", "android", "bio_android", "kaioshin", "demon");

    /**
     * Copied into an ArrayList so each instance owns a list it can change; validate restores all
     * races when this is null or empty.
     */
    public List<String> enabledRaces = new ArrayList<>(ALL_RACES);
    public boolean allowCharacterReset = false;
    public float minHeight = 0.88f;
    public float maxHeight = 1.12f;
    public long startingTrainingPoints = 150;
    public boolean flightEnabled = true;
    public double flightKiPerSecond = 0.6;
    public double fastFlightKiPerSecond = 3.0;
    public double hoverKiPerSecond = 0.25;
    public double baseFlightSpeed = 0.45;
    public double fastFlightSpeed = 1.35;
    public double flightSpeedPerLevel = 0.004;
    public double maxFlightSpeed = 3.2;
    public double dashStaminaCost = 18.0;
    public double dodgeStaminaCost = 14.0;
    public double vanishKiCost = 20.0;
    public int dodgeInvulnerabilityTicks = 6;
    public int dodgeCooldownTicks = 14;
    public int dashCooldownTicks = 20;
    public int perfectGuardWindowTicks = 4;
    public double guardStaminaPerHit = 6.0;
    public double guardBreakThreshold = 0.0;
    public int maxLockOnDistance = 48;
    public double meleeRange = 3.6;
    public double meleeRangeLocked = 4.6;

    public boolean pvpEnabled = true;
    public boolean friendlyFire = false;
    public boolean protectSpawnArea = true;

    /**
     * Read through DestructionMode.parse, where null or unknown text counts as real.
     */
    public String destructionMode = "real";
    /**
     * validate clamps this to 0..24, the per-explosion block count to 0..12000 and the per-tick
     * count to 50..6000.
     */
    public int maxExplosionRadius = 14;
    public int maxBlocksPerExplosion = 3000;
    public int maxDestructionBlocksPerTick = 1500;
    public boolean scaleExplosionsWithBattlePower = true;
    public int terrainRegenSeconds = 0;
    /**
     * validate replaces a null list from the file with an empty one.
     */
    public List<String> destructionDimensionBlacklist = new ArrayList<>();
    public float maxBlockHardness = 50.0f;
    public boolean protectLandmarks = true;
    public int landmarkSafeZoneRadius = 48;

    public int maxActionsPerSecond = 40;
    /**
     * Migration to schema 3 turns a stored 70 into 200; any other value is kept.
     */
    public int cinematicTicks = 200;
    public boolean allowNpcSpawning = true;
    public double npcDifficulty = 1.0;
    public double npcMultiplayerScaling = 0.35;
    public int enemySpawnWeight = 6;
}
