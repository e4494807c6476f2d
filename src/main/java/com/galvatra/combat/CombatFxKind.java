/*
 * Names the combat effect kinds and turns an ordinal back into a kind, with HIT_LIGHT as the
 * fallback for any ordinal outside 0..17.
 */
package com.galvatra.combat;

/** Client-facing combat effect requests. */
public enum CombatFxKind {
	HIT_LIGHT,
	HIT_HEAVY,
	GUARD,
	PERFECT_GUARD,
	GUARD_BREAK,
	MELEE_CLASH,
	DODGE,
	VANISH,
	DASH,
	WHIFF,
	KI_IMPACT,
	EXPLOSION,
	SHOCKWAVE,
	AURA_BURST,
	LAND,
	SONIC_BOOM,
	ZENKAI,
	LEVEL_UP;

	/**
	 * Cached once, because values() returns a new array copy on every call.
	 */
	private static final CombatFxKind[] VALUES = values();

	public static CombatFxKind byOrdinal(int ordinal) {
		return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : HIT_LIGHT;
	}
}
