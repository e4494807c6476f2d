package com.galvatra.combat;

import com.galvatra.player.RuntimeState;
import com.galvatra.race.Race;
import com.galvatra.stats.StatBlock;

import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Adapter interface letting a non-player entity act as a Tenkaichi
 * combatant: it carries its own stat profile and is read by
 * {@link Fighter}.
 */
public interface TenkaichiFighter {

	/**
	 * Read on every Fighter.of call, so changes show up in the next Fighter built.
	 */
	StatBlock fighterStats();

	Race fighterRace();

	/** Form id or null. */
	@Nullable
	String fighterForm();

	/**
	 * Fighter uses this as mastery, which scales form attack, ki and speed through controlFactor.
	 */
	float fighterMastery();

	/** Current ki / max ki. */
	double fighterKiRatio();

	/**
	 * Unlike fighterForm, this is not marked nullable. Fighter.of stores it as the fighter's
	 * runtime.
	 */
	RuntimeState fighterRuntime();

	/** Called when this fighter is hit. */
	void onFighterHit(LivingEntity attacker, double damage);

	/** Lets ki abilities spend on this fighter; returns false when it cannot afford it. */
	boolean spendFighterKi(double amount);

	/** Scale for damage this fighter deals. Default 1.0. */
	default double outgoingDamageScale() {
		return 1.0;
	}
}
