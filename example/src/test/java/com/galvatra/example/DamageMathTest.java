/*
 * Tests DamageMath's pure functions against a default BalanceConfig, without starting a game.
 * Every expected value is either a literal or is derived from the config's own fields, so the
 * tests follow changes to the defaults.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galvatra.combat.DamageMath;
import com.galvatra.combat.DamageMath.GuardState;
import com.galvatra.config.BalanceConfig;

import org.junit.jupiter.api.Test;

/** The damage rules under jobs 10-13: guard and perfect guard, the battle-power clamp, combo decay. */
class DamageMathTest {
    /**
     * A fresh config holding its default values.
     */
    private final BalanceConfig cfg = new BalanceConfig();

    @Test
    void guardCutsAndPerfectGuardStopsTheHitBelowTheFloor() {
        // With both powers at 1000 and no guard, the raw 20 comes back unchanged, so equal power
        // scales by exactly 1.
        double open = DamageMath.finalDamage(20, 1000, 1000, 0, 1.0, GuardState.NONE, 0, cfg);
        assertEquals(20, open, 1e-9);
        assertEquals(open * (1 - cfg.guardReduction), DamageMath.finalDamage(20, 1000, 1000, 0, 1.0, GuardState.GUARD, 0, cfg), 1e-9);
        // A perfect guard gives exactly 0, below the minimum damage that applies to ordinary hits.
        assertEquals(0, DamageMath.finalDamage(20, 1000, 1000, 0, 1.0, GuardState.PERFECT, 0, cfg));
        // An ordinary hit never goes under the minimum, however weak.
        assertEquals(cfg.minimumDamage, DamageMath.finalDamage(0.01, 1, 1_000_000, 500, 1.0, GuardState.GUARD, 0, cfg));
    }

    @Test
    void powerRatioIsClampedAndCombosDecayToTheirFloor() {
        // A huge power gap in either direction lands on the configured upper or lower bound.
        assertEquals(cfg.powerRatioMaxFactor, DamageMath.powerRatioFactor(1_000_000_000L, 1, cfg));
        assertEquals(cfg.powerRatioMinFactor, DamageMath.powerRatioFactor(0, 1_000_000_000L, cfg));
        // A ratio of 2000 to 1000 is 2, raised to the configured exponent.
        assertEquals(Math.pow(2, cfg.powerRatioExponent), DamageMath.powerRatioFactor(2_000, 1_000, cfg), 1e-9);
        // Hits 1 and 2 of a combo keep full damage, the third drops to 0.92, and by hit 40 scaling
        // sits at its floor of 0.35.
        assertEquals(1.0, DamageMath.comboScaling(2));
        assertEquals(0.92, DamageMath.comboScaling(3), 1e-9);
        assertEquals(0.35, DamageMath.comboScaling(40));
    }
}
