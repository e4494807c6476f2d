package com.galvatra.combat;

import com.galvatra.config.BalanceConfig;

/**
 * Core damage equations. Kept pure and static so every combat path reuses
 * the same formulas:
 *
 * <pre>
 * final = raw * ratioFactor * defenseFactor * guardFactor (perfect guard: 0)
 * ratioFactor  = clamp((attBP/defBP)^exponent, minF, maxF)
 * defenseFactor = reference / (reference + defense)
 * combo scaling: 100% for the first 2 hits, then -8% per hit, floored at 35%
 * </pre>
 */
public final class DamageMath {

	private DamageMath() {}

	/** BP advantage factor, clamped to the configured range. */
	public static double powerRatioFactor(long attackerBp, long defenderBp, BalanceConfig cfg) {
		// Both BPs are floored at 1, so zero or negative BP never divides by zero. 2000 vs 1000
		// with exponent 0.5 gives about 1.41 before clamping.
		double ratio = Math.max(1L, attackerBp) / (double) Math.max(1L, defenderBp);
		double factor = Math.pow(ratio, cfg.powerRatioExponent);
		return clamp(factor, cfg.powerRatioMinFactor, cfg.powerRatioMaxFactor);
	}

	/** Melee move damage before defense, armor, or guard. */
	public static double melee(double moveBase, int strength, int martialArts,
							   double formAttackMultiplier, double comboScaling, BalanceConfig cfg) {
		double scale = 1.0 + strength * cfg.meleeStrengthScale * cfg.statMultiplier
				+ martialArts * cfg.meleeMartialArtsScale * cfg.statMultiplier;
		// comboScaling is clamped to 0.10..1.0 here, a wider range than the 0.35 floor that
		// comboScaling() itself produces.
		return moveBase * scale * formAttackMultiplier * clamp(comboScaling, 0.10, 1.0);
	}

	/** Ki blast/beam raw damage; an uncharged shot deals 35% of a fully charged one. */
	public static double ki(double techniqueBase, int kiOutput, double chargeRatio, double formKiMultiplier,
							BalanceConfig cfg) {
		double scale = 1.0 + kiOutput * cfg.kiOutputScale * cfg.statMultiplier;
		// Charge 0 gives 0.35, charge 0.5 gives 0.675, and full charge gives 1.0.
		double charge = 0.35 + 0.65 * clamp(chargeRatio, 0.0, 1.0);
		return techniqueBase * scale * charge * formKiMultiplier;
	}

	public enum GuardState { NONE, GUARD, PERFECT }

	/** Defense stat / guard / fatigue mitigation. */
	public static double mitigate(double raw, int defense, double formDefenseMultiplier,
								  GuardState guard, double fatigue, BalanceConfig cfg) {
		double effectiveDefense = defense * cfg.defenseScale * cfg.statMultiplier * formDefenseMultiplier;
		// Defense has diminishing returns: effective defense equal to defenseReference halves the
		// damage.
		double result = raw * cfg.defenseReference / (cfg.defenseReference + effectiveDefense);
		result *= switch (guard) {
			case NONE -> 1.0;
			case GUARD -> 1.0 - cfg.guardReduction;
			case PERFECT -> 1.0 - cfg.perfectGuardReduction;
		};
		// Fatigue raises damage taken, up to 1 + fatigueCombatPenalty at full fatigue.
		result *= 1.0 + cfg.fatigueCombatPenalty * clamp(fatigue, 0.0, 1.0);
		return result;
	}

	/**
	 * Full pipeline for a single damage application.
	 *
	 * @return final damage; {@code 0} for perfect-guarded hits.
	 */
	public static double finalDamage(double raw, long attackerBp, long defenderBp, int defense,
									 double formDefenseMultiplier, GuardState guard, double defenderFatigue,
									 BalanceConfig cfg) {
		double scaled = raw * powerRatioFactor(attackerBp, defenderBp, cfg);
		double mitigated = mitigate(scaled, defense, formDefenseMultiplier, guard, defenderFatigue, cfg);
		// A perfect guard returns 0 whatever perfectGuardReduction is set to, and it skips the
		// minimumDamage floor.
		if (guard == GuardState.PERFECT) return 0;
		return Math.max(cfg.minimumDamage, mitigated);
	}

	/** Combo scaling: 100% for hits 1-2, then 8% less per hit, never below 35%. */
	public static double comboScaling(int hitIndex) {
		if (hitIndex <= 2) return 1.0;
		// Hit 3 gives 0.92 and hit 5 gives 0.76. From hit 11 onward the 0.35 floor holds.
		return Math.max(0.35, 1.0 - (hitIndex - 2) * 0.08);
	}

	static double clamp(double v, double min, double max) {
		// A NaN v is not below min, and Math.min keeps NaN, so NaN passes through unclamped.
		return v < min ? min : Math.min(v, max);
	}
}
