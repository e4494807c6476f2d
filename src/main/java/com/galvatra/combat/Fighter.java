package com.galvatra.combat;

import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.race.Race;
import com.galvatra.race.RaceMechanics;
import com.galvatra.stats.BattlePower;
import com.galvatra.stats.StatBlock;
import com.galvatra.stats.StatType;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Normalized combatant view. Every combat number is computed through a
 * {@code Fighter} so the same rules apply to Tenkaichi players and to
 * vanilla mobs (which get a derived stat profile, then obey the exact
 * same mechanics as players).
 */
public record Fighter(
		LivingEntity entity,
		StatBlock stats,
		Race race,
		@Nullable FormDefinition form,
		float mastery,
		/** Current ki / max ki. */
		double kiRatio,
		double fatigue,
		@Nullable RuntimeState runtime,
		@Nullable PlayerData data,
		float suppression,
		int kaioken
) {
	/** Build a Fighter for any living entity. */
	public static Fighter of(LivingEntity entity) {
		boolean client = entity.level().isClientSide();

		if (entity instanceof Player player) {
			PlayerData data = Services.PLATFORM.playerData(player);
			// A form is looked up only while transformed, but mastery of data.form() is read
			// either way.
			FormDefinition form = data.isTransformed() ? FormRegistry.get(data.form(), client) : null;
			// Max ki is floored at 1 so the ratio below never divides by zero.
			double maxKi = Math.max(1.0, data.runtime().cachedMaxKi);
			// A negative ki value counts as a full pool.
			double ki = data.ki() < 0 ? maxKi : data.ki();
			// kiRatio is not clamped, so ki above max ki gives a ratio above 1.
			return new Fighter(entity, data.stats(), data.race(), form,
					data.mastery(data.form()), ki / maxKi, data.fatigue(), data.runtime(), data,
					data.suppression(), data.runtime().kaioken);
		}
		// Non-player fighters have no fatigue, a suppression factor of 1 and Kaioken off.
		if (entity instanceof TenkaichiFighter npc) {
			FormDefinition form = npc.fighterForm() == null ? null : FormRegistry.get(npc.fighterForm(), client);
			return new Fighter(entity, npc.fighterStats(), npc.fighterRace(), form,
					npc.fighterMastery(), npc.fighterKiRatio(), 0.0, npc.fighterRuntime(), null, 1.0F, 0);
		}
		// Any other entity is treated as a HUMAN with no form and full ki, using stats derived
		// from its attributes.
		return new Fighter(entity, vanillaStats(entity), Race.HUMAN, null, 0.0F, 1.0, 0.0, null, null, 1.0F, 0);
	}

	/** Derive a non-Tenkaichi mob profile from vanilla attributes. */
	public static StatBlock vanillaStats(LivingEntity entity) {
		StatBlock s = new StatBlock();
		double maxHealth = entity.getMaxHealth();
		double armor = entity.getArmorValue();
		// Mobs without an attack damage attribute count as dealing 1.
		double attack = entity.getAttribute(Attributes.ATTACK_DAMAGE) != null
				? entity.getAttributeValue(Attributes.ATTACK_DAMAGE) : 1.0;
		// A 20-health, 0-armor mob with 3 attack gets CON 5, DEF 1, STR 5 (4.5 rounds up), and
		// KI_OUTPUT and MARTIAL_ARTS of 2.
		int con = (int) Math.max(1, Math.round(maxHealth / 4.0));
		int def = (int) Math.max(1, Math.round(armor * 2.0));
		int str = (int) Math.max(1, Math.round(attack * 1.5));
		s.set(StatType.CONSTITUTION, con);
		s.set(StatType.DEFENSE, def);
		s.set(StatType.STRENGTH, str);
		s.set(StatType.KI_OUTPUT, Math.max(1, str / 2));
		s.set(StatType.SPEED, 2);
		s.set(StatType.AGILITY, 2);
		s.set(StatType.MARTIAL_ARTS, Math.max(1, str / 2));
		return s;
	}

	public double formBp() {
		// Form and Kaioken BP multipliers stack by multiplication.
		return (form == null ? 1.0 : form.bpMultiplier) * KaiokenSystem.multiplier(kaioken);
	}

	/** Kaioken's multiplier scaled by a combat-mode factor (attack 1.0 / defense 0.9), 1.0 when off. */
	private double kaiokenFactor(BalanceConfig cfg, double scale) {
		// Any Kaioken level of zero or below counts as off.
		if (kaioken <= 0) return 1.0;
		return BattlePower.combatMultiplierFromForm(
				KaiokenSystem.multiplier(kaioken), cfg) * scale;
	}

	public double attackMultiplier(BalanceConfig cfg) {
		double raceF = RaceMechanics.attackFactor(entity, race);
		return (form == null ? 1.0 : form.attack(cfg) * form.controlFactor(mastery))
				* raceF * kaiokenFactor(cfg, 1.0);
	}

	public double defenseMultiplier(BalanceConfig cfg) {
		// Unlike attack and ki, defense applies neither the mastery control factor nor a race
		// factor.
		return (form == null ? 1.0 : form.defense(cfg)) * kaiokenFactor(cfg, 0.9);
	}

	public double kiMultiplier(BalanceConfig cfg) {
		double raceF = RaceMechanics.kiFactor(entity, race);
		return (form == null ? 1.0 : form.ki(cfg) * form.controlFactor(mastery))
				* raceF * kaiokenFactor(cfg, 1.0);
	}

	public double speedMultiplier() {
		// Kaioken's own speed factor applies on top of the form's.
		return (form == null ? 1.0 : form.speedMultiplier * form.controlFactor(mastery))
				* KaiokenSystem.speed(kaioken);
	}

	/** Current effective BP, ignoring suppression. */
	public long battlePower() {
		BalanceConfig cfg = ConfigManager.balance();
		// Zero or negative max health counts as full health, avoiding a division by zero.
		double health = entity.getMaxHealth() <= 0 ? 1 : (entity.getHealth() / entity.getMaxHealth());
		// Both BP methods must build the Condition identically apart from the last argument, or
		// displayed and real BP drift apart.
		return BattlePower.effective(stats, cfg,
				new BattlePower.Condition(formBp(), kiRatio, health, fatigue, 1.0));
	}

	/** BP as displayed, with suppression applied. */
	public long displayedBattlePower() {
		BalanceConfig cfg = ConfigManager.balance();
		double health = entity.getMaxHealth() <= 0 ? 1 : (entity.getHealth() / entity.getMaxHealth());
		return BattlePower.effective(stats, cfg,
				new BattlePower.Condition(formBp(), kiRatio, health, fatigue, suppression));
	}

	public int stat(StatType type) {
		return stats.get(type);
	}
}
