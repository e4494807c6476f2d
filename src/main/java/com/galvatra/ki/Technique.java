/*
 * Immutable record holding a ki technique's damage, ki cost, charge window, size, explosion,
 * colours and trained stat. Its *At methods derive charge-scaled values by linear interpolation,
 * with the charge ratio clamped to [0,1].
 */
package com.galvatra.ki;

import com.galvatra.stats.StatType;

/** Static definition of a ki technique. */
public record Technique(
        String id,
        Technique.Type type,
        double baseDamage,
        double kiCost,
        double kiCostPerCharge,
        int minCharge,
        int maxCharge,
        double speed,
        double radius,
        double radiusPerCharge,
        int maxLength,
        int duration,
        double explosionRadius,
        double explosionPerCharge,
        double steer,
        boolean penetratesEntities,
        boolean clashable,
        boolean trench,
        int cooldownTicks,
        int coreColor,
        int glowColor,
        StatType trainedStat) {

    public enum Type {
        /** One-shot projectile. */
        BLAST,
        /** Charged continuous beam that can clash. */
        BEAM
    }

    /**
     * Example: "galvatra:masenko" becomes "technique.galvatra.masenko".
     */
    public String translationKey() {
        return "technique." + id.replace(':', '.');
    }

    /**
     * Example: kiCost 50 and kiCostPerCharge 100 give 100 at ratio 0.5, and 150 at ratio 1.7
     * because the ratio is clamped to 1.
     */
    public double costAt(double chargeRatio) {
        return kiCost + kiCostPerCharge * Math.max(0.0, Math.min(1.0, chargeRatio));
    }

    /**
     * Clamped the same way as costAt, so negative ratios give the plain radius.
     */
    public double radiusAt(double chargeRatio) {
        return radius + radiusPerCharge * Math.max(0.0, Math.min(1.0, chargeRatio));
    }

    /**
     * Same clamping as costAt, applied to the explosion radius.
     */
    public double explosionAt(double chargeRatio) {
        return explosionRadius + explosionPerCharge * Math.max(0.0, Math.min(1.0, chargeRatio));
    }

}
