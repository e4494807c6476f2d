package com.galvatra.race;

import com.galvatra.Tenkaichi;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModSounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * What each race passive does: multipliers queried by other systems, attribute modifiers and
 * continuous effects such as regeneration.
 */
public final class RaceMechanics {

    /** Extra melee reach granted by {@link RacePassive#STRETCH_LIMBS}. */
    public static final double STRETCH_RANGE = 1.2D;

    /**
     * Fixed ids let each modifier be replaced or removed in place instead of piling up.
     */
    private static final Identifier ELASTIC_KNOCKBACK = Tenkaichi.id("elastic_knockback");
    private static final Identifier ELASTIC_FALL = Tenkaichi.id("elastic_fall");
    private static final Identifier SPACE_OXYGEN = Tenkaichi.id("space_oxygen");

    private RaceMechanics() {
    }

    /** Attack multiplier from low-health race passives. */
    public static double attackFactor(LivingEntity entity, Race race) {
        // A max health of 0 or less counts as full health, which avoids dividing by zero and
        // grants no low-health bonus.
        double health = entity.getMaxHealth() <= 0.0F ? 1.0D : entity.getHealth() / entity.getMaxHealth();
        double factor = 1.0D;
        // Hidden potential surfaces below 40% health.
        if (race.has(RacePassive.HIDDEN_POTENTIAL) && health < 0.40D) {
            factor *= 1.25D;
        }
        // Stacks multiplicatively with Hidden Potential: a race with both passives, below 35%
        // health, gets 1.25 * 1.30 = 1.625.
        if (race.has(RacePassive.DEMONIC_RAGE) && health < 0.35D) {
            factor *= 1.30D;
        }
        return factor;
    }

    public static double kiFactor(LivingEntity entity, Race race) {
        // Ki attacks inherit the low-health bonuses before Divine Ki is applied.
        double factor = attackFactor(entity, race);
        if (race.has(RacePassive.DIVINE_KI)) {
            factor *= 1.15D;
        }
        return factor;
    }

    /** Reach bonus granted by {@link RacePassive#STRETCH_LIMBS}. */
    public static double meleeRangeBonus(Race race) {
        return race.has(RacePassive.STRETCH_LIMBS) ? STRETCH_RANGE : 0.0D;
    }

    /** Multiplier on Zenkai gains; Hidden Potential races get less. */
    public static double zenkaiFactor(Race race) {
        return race.has(RacePassive.HIDDEN_POTENTIAL) ? 0.6D : 1.0D;
    }

    /** Fraction of fatigue training accrues (Energy Reserve trains without fatigue). */
    public static double fatigueFactor(Race race) {
        return race.has(RacePassive.ENERGY_RESERVE) ? 0.0D : 1.0D;
    }

    /** Bonus applied to skill practice progress (Technique Mastery). */
    public static double practiceFactor(Race race) {
        return race.has(RacePassive.TECHNIQUE_MASTERY) ? 1.25D : 1.0D;
    }

    /** TP multiplier for combat against strong enemies (Battle Hunger). */
    public static double combatGainFactor(Race race, double opponentWorth) {
        return race.has(RacePassive.BATTLE_HUNGER) && opponentWorth >= 0.8D ? 1.5D : 1.0D;
    }

    public static float skillMasteryFactor(Race race) {
        return race.has(RacePassive.TECHNIQUE_MASTERY) ? 1.5F : 1.0F;
    }

    /** Unsensable races cannot be sensed from more than 12 blocks away. */
    public static boolean hiddenFromSenses(LivingEntity entity, Race race, LivingEntity observer) {
        // 144 is 12 squared; comparing squared distances avoids a square root.
        return race.has(RacePassive.UNSENSABLE) && entity.distanceToSqr(observer) > 144.0D;
    }

    /** Installs/refreshes the attribute modifiers granted by race passives. */
    public static void applyAttributes(ServerPlayer player, PlayerData data) {
        Race race = data.race();
        // Before character creation every modifier amount is 0, which removes the modifiers.
        boolean elastic = data.isCreated() && race.has(RacePassive.ELASTIC_BODY);
        set(player, Attributes.KNOCKBACK_RESISTANCE, ELASTIC_KNOCKBACK, elastic ? 0.40D : 0.0D,
                AttributeModifier.Operation.ADD_VALUE);
        set(player, Attributes.FALL_DAMAGE_MULTIPLIER, ELASTIC_FALL, elastic ? -0.60D : 0.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Space Survival races get a large oxygen bonus.
        boolean space = data.isCreated() && race.has(RacePassive.SPACE_SURVIVAL);
        set(player, Attributes.OXYGEN_BONUS, SPACE_OXYGEN, space ? 1000.0D : 0.0D, AttributeModifier.Operation.ADD_VALUE);
    }

    private static void set(ServerPlayer player, Holder<Attribute> attribute,
                            Identifier id, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        // A near-zero amount removes the modifier rather than adding one that does nothing. This
        // lets each call fully set the state.
        if (Math.abs(amount) < 1.0E-6D) {
            instance.removeModifier(id);
        } else {
            // Transient modifiers are not saved with the player, so this must run again whenever
            // the player is loaded.
            instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
        }
    }

    /** Continuous race effects; returns the player's ki after any regeneration cost. */
    public static double tick(ServerPlayer player, PlayerData data, double ki, long now) {
        Race race = data.race();
        RuntimeState rt = data.runtime();

        if (race.has(RacePassive.SPACE_SURVIVAL)) {
            player.setAirSupply(player.getMaxAirSupply());
            player.setTicksFrozen(0);
        }

        // Heals at most once every 20 ticks, and only while damaged. now must be a tick counter.
        if (!race.has(RacePassive.REGENERATION) || now % 20L != 0L || player.getHealth() >= player.getMaxHealth()) {
            return ki;
        }
        // Elastic bodies regenerate even in combat (at half rate); other regenerating races only out of combat.
        boolean inCombat = now - rt.lastCombat < 60L;
        double percent;
        double kiPerHealth;
        if (race.has(RacePassive.ELASTIC_BODY)) {
            percent = inCombat ? 0.015D : 0.030D;
            kiPerHealth = 1.0D;
        } else if (race == Race.NAMEKIAN) {
            percent = inCombat ? 0.0D : 0.020D;
            kiPerHealth = 1.5D;
        } else {
            percent = inCombat ? 0.0D : 0.015D;
            kiPerHealth = 1.2D;
        }
        if (percent <= 0.0D) {
            return ki;
        }
        float missing = player.getMaxHealth() - player.getHealth();
        // Heals a fraction of max health, capped at the missing health. With 20 max health at 3%,
        // that is 0.6 HP for 0.6 ki; a Namekian heals 0.4 HP for 0.6 ki.
        float heal = (float) Math.min(missing, player.getMaxHealth() * percent);
        double cost = heal * kiPerHealth;
        // Without enough ki for the full amount, nothing is healed and no ki is spent.
        if (ki < cost || heal <= 0.0F) {
            return ki;
        }
        player.heal(heal);
        // Every 60 ticks: the effect shows on every third heal.
        if (now % 60L == 0L) {
            CombatSystem.fx(player, CombatFxKind.LEVEL_UP, player, player, player.position(), 0.5F);
        }
        return ki - cost;
    }

    /** Absorption: kills restore health and ki. */
    public static void onKill(ServerPlayer player, PlayerData data, LivingEntity victim) {
        // A player killing themselves never triggers absorption.
        if (!data.race().has(RacePassive.ABSORPTION) || victim == player) {
            return;
        }
        // Restores 20% of max health and 15% of max ki, with ki capped at cachedMaxKi.
        player.heal(player.getMaxHealth() * 0.20F);
        data.setKi(Math.min(data.runtime().cachedMaxKi, data.ki() + data.runtime().cachedMaxKi * 0.15D));
        data.runtime().vitalsDirty = true;
        CombatSystem.fx(player, CombatFxKind.AURA_BURST, player, player, player.position(), 0.6F);
        CombatSystem.playSound(player.level(), player, ModSounds.AURA_BURST.get(), 0.7F, 1.4F);
    }

    /** Demonic Rage: melee damage feeds ki. */
    public static void onMeleeHit(ServerPlayer attacker, PlayerData data, double damage) {
        if (!data.race().has(RacePassive.DEMONIC_RAGE)) {
            return;
        }
        // Each hit gives 30% of its damage as ki: 10 damage gives 3 ki, up to cachedMaxKi.
        data.setKi(Math.min(data.runtime().cachedMaxKi, data.ki() + damage * 0.30D));
        data.runtime().vitalsDirty = true;
    }
}
