/*
 * Holds per-player visual settings loaded from the client JSON file, and turns the free-text
 * quality and cinematics strings into values the renderer can use without failing on typos.
 */
package com.galvatra.config;

import java.util.Locale;

public final class ClientConfig {
    /**
     * reloadClient overwrites this with CLIENT_SCHEMA before saving, whatever the file held.
     */
    public int schemaVersion = 1;

    // ---- performance / graphics ----
    public String graphicsQuality = "high"; // low, medium, high, ultra
    public float cameraShake = 1.0f;
    public boolean hitstop = true;

    // ---- immersive / visual ----
    public String cinematics = "full"; // full, short
    public float hudScale = 1.0f;
    public boolean showBattlePower = true;
    public float lockOnCameraStrength = 0.35f;
    public boolean auraInFirstPerson = true;
    public boolean speedLines = true;

    public enum Quality {
        LOW(0.25f, 4, 1),
        MEDIUM(0.5f, 8, 2),
        HIGH(0.8f, 12, 3),
        ULTRA(1.0f, 18, 4);
        public final float particleBudget;
        public final int auraFlames;
        public final int auraLayers;
        Quality(float particleBudget, int auraFlames, int auraLayers) {
            this.particleBudget = particleBudget;
            this.auraFlames = auraFlames;
            this.auraLayers = auraLayers;
        }
    }

    /**
     * Matching ignores case through Locale.ROOT, so "Ultra" gives ULTRA; null, empty or unknown
     * text such as "max" falls back to HIGH.
     */
    public Quality quality() {
        return switch (graphicsQuality == null ? "" : graphicsQuality.toLowerCase(Locale.ROOT)) {
            case "low" -> Quality.LOW;
            case "medium" -> Quality.MEDIUM;
            case "ultra" -> Quality.ULTRA;
            default -> Quality.HIGH;
        };
    }

    /**
     * Any value other than "full" or "short", including null, makes both this and shortCinematics
     * return false.
     */
    public boolean fullCinematics() {
        return "full".equalsIgnoreCase(cinematics);
    }

    public boolean shortCinematics() {
        return "short".equalsIgnoreCase(cinematics);
    }
}
