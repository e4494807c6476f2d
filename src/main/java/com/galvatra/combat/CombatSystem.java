/*
 * Resolves melee exchanges on the server for any living entity that has a RuntimeState: players
 * through PlayerManager and TenkaichiFighter NPCs through their own runtime. Input handlers call
 * the attack, guard, dodge and dash entry points, which check RuntimeState tick timers and stamina
 * before acting. An attack goes through performMove to findTarget and then applyMeleeHit, which
 * resolves dodge invulnerability, clashes and guarding, then damage, knockback, hitstun and
 * feedback, in that order. All timing is absolute tick stamps compared with `now`, and stateDirty
 * is raised whenever a runtime field changes. tickFighter must run each tick so a pending smash
 * turns into a landing knockdown.
 */
package com.galvatra.combat;

import com.galvatra.anim.AnimClip;
import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.config.GameplayConfig;
import com.galvatra.ki.BeamClashManager;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.race.RaceMechanics;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.stats.DerivedStats;
import com.galvatra.stats.StatType;
import com.galvatra.training.TrainingSystem;

import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Resolves all melee combat server-side: hit targeting, incoming damage through the BP formula,
 * guard/dodge mechanics, spacing, reactions and feedback. Works for players and NPC fighters
 * through their RuntimeState.
 */
public final class CombatSystem {

    /**
     * Static entry points only; nothing holds instance state.
     */
    private CombatSystem() {}

    // ---- entry points from input handling -----------------------------------

    public static @Nullable RuntimeState runtime(LivingEntity entity) {
        // Callers read a null result as "not a fighter" and skip all timer, combo and stun
        // bookkeeping for that entity.
        if (entity instanceof Player player) return PlayerManager.data(player).runtime();
        if (entity instanceof TenkaichiFighter fighter) return fighter.fighterRuntime();
        return null;
    }

    /** Tries a light attack. Returns true if an attack was performed. */
    public static boolean lightAttack(LivingEntity attacker, long now) {
        RuntimeState rt = runtime(attacker);
        // Attacks are refused while busy, guarding, holding a non-negative skillSlot, or before
        // the cooldown stamp set by the previous attack.
        if (rt == null || rt.busy(now) || rt.guarding || rt.skillSlot >= 0 || now < rt.nextAttackAllowed) {
            return false;
        }
        // More than 20 ticks since the last swing restarts the chain: lastAttack 100 and now 121
        // resets, while now 120 keeps the combo.
        if (now - rt.lastAttack > 20) rt.comboIndex = 0;
        MeleeMove move;
        // An open counter window outranks every other choice and is used up by this one swing.
        if (rt.counterUntil > now) {
            move = MeleeMove.COUNTER;
            rt.counterUntil = 0;
        } else if (rt.dashingUntil > now && rt.comboIndex == 0) {
            move = MeleeMove.RUSH;
        } else {
            // Clamping repeats the last chain entry if comboIndex ever runs past the array.
            move = MeleeMove.LIGHT_CHAIN[Math.min(rt.comboIndex, MeleeMove.LIGHT_CHAIN.length - 1)];
        }
        Fighter fighter = Fighter.of(attacker);
        int interval = DerivedStats.attackIntervalTicks(fighter.stats());
        // comboIndex is advanced before performMove, so DamageMath.comboScaling in applyMeleeHit
        // sees the new value: the first light hit is scaled as index 1, not 0.
        rt.comboIndex = move == MeleeMove.ROUNDHOUSE ? 0 : rt.comboIndex + 1;
        rt.lastAttack = now;
        // Moves flagged heavy, such as a counter or rush if flagged so, wait 6 extra ticks before
        // the next swing.
        rt.nextAttackAllowed = now + (move.heavy ? interval + 6 : interval);
        rt.charging = false;
        // performMove always returns true, so a swing at nothing still counts as performed and
        // still uses the cooldown.
        return performMove(attacker, fighter, rt, move, 1.0, now);
    }

    /** Performs a heavy attack from a finished charge. */
    public static boolean heavyAttack(LivingEntity attacker, int chargeTicks, long now) {
        RuntimeState rt = runtime(attacker);
        if (rt == null || rt.busy(now) || rt.guarding || rt.skillSlot >= 0 || now < rt.nextAttackAllowed) {
            return false;
        }
        // This lookup only decides whether SMASH applies; performMove runs its own search for the
        // actual hit.
        LivingEntity target = findTarget(attacker, rt, meleeRange(attacker, rt));
        MeleeMove move;
        // Order of precedence: dash gives RUSH, both fighters airborne gives SMASH, two or more
        // recent light hits give GUARD_BREAK, and anything else gives LAUNCHER.
        if (rt.dashingUntil > now) {
            move = MeleeMove.RUSH;
        } else if (!attacker.onGround() && target != null && !target.onGround()) {
            move = MeleeMove.SMASH;
        } else if (rt.comboIndex >= 2 && now - rt.lastAttack <= 20) {
            move = MeleeMove.GUARD_BREAK; // follow-up after light hits
        } else {
            move = MeleeMove.LAUNCHER;
        }
        // Charge ticks are clamped to 0..20 and mapped onto 1.0..1.6; 10 ticks gives 1.0 + 0.5 ×
        // 0.6 = 1.3, and this value scales damage, knockback and guard cost.
        double charge = 1.0 + Math.min(20, Math.max(0, chargeTicks)) / 20.0 * 0.6;
        if (attacker instanceof ServerPlayer player) {
            PlayerData data = PlayerManager.data(player);
            // Only server players pay stamina; the factor is 0.8 + 0.2 × charge, so 1.0 at no
            // charge and 1.12 at full charge. On failure nothing in the runtime has been changed
            // yet.
            if (!PlayerManager.spendStamina(data, move.staminaCost * (0.8 + charge * 0.2))) {
                return false;
            }
        }
        Fighter fighter = Fighter.of(attacker);
        // A heavy always ends the chain, and it adds 8 ticks to the usual interval.
        rt.comboIndex = 0;
        rt.lastAttack = now;
        rt.nextAttackAllowed = now + DerivedStats.attackIntervalTicks(fighter.stats()) + 8;
        rt.charging = false;
        return performMove(attacker, fighter, rt, move, charge, now);
    }

    // ---- resolution ----------------------------------------------------------

    private static boolean performMove(LivingEntity attacker, Fighter att, RuntimeState rt,
                                       MeleeMove move, double mult, long now) {
        // The cast assumes server-side calls, which every entry point here relies on.
        ServerLevel level = (ServerLevel) attacker.level();
        rt.lastCombat = now;
        rt.stateDirty = true;
        // The swing animation is sent before targeting so it also plays on a whiff.
        anim(attacker, move.clip, move.clip.defaultDuration, 0);
        LivingEntity target = findTarget(attacker, rt, meleeRange(attacker, rt));
        if (target == null) {
            // A miss gives only the swing sound, pitched randomly between 1.0 and 1.2.
            playSound(level, attacker, ModSounds.SWING.get(), 0.6f, 1.0f + attacker.getRandom().nextFloat() * 0.2f);
            return true; // whiffed
        }
        // dash/counter close distance
        if (move == MeleeMove.RUSH || move == MeleeMove.COUNTER) {
            Vec3 toTarget = target.position().subtract(attacker.position());
            double dist = toTarget.horizontalDistance();
            // Only targets beyond 1.6 blocks pull the attacker in. The step is min(dist - 1.2,
            // 2.5), sent as 60% velocity, so at 3 blocks the step is 1.8 and the velocity is 1.08
            // toward the target.
            if (dist > 1.6) {
                Vec3 step = toTarget.normalize().scale(Math.min(dist - 1.2, 2.5));
                attacker.setDeltaMovement(step.scale(0.6));
                // syncVelocity makes the server push the new velocity to the client.
                attacker.syncVelocity = true;
            }
        }
        applyMeleeHit(attacker, att, target, move, mult, now);
        return true;
    }

    public static double meleeRange(LivingEntity attacker, RuntimeState rt) {
        GameplayConfig gp = ConfigManager.gameplay();
        double bonus = attacker instanceof Player player
                ? RaceMechanics.meleeRangeBonus(PlayerManager.data(player).race()) : 0.0;
        // A lock-on uses its own configured range, and players add a race-based bonus.
        return (rt.lockedTarget >= 0 ? gp.meleeRangeLocked : gp.meleeRange) + bonus;
    }

    /**
     * Finds the best melee target: locked target if still valid, otherwise the most central
     * enemy entity within range inside the attacker's view cone with line of sight.
     */
    public static @Nullable LivingEntity findTarget(LivingEntity attacker, RuntimeState rt, double range) {
        ServerLevel level = (ServerLevel) attacker.level();
        // A locked target stays chosen with 0.75 slack past range, as long as it is alive,
        // harmable and in sight; otherwise the cone scan runs instead.
        if (rt.lockedTarget >= 0) {
            Entity locked = level.getEntity(rt.lockedTarget);
            if (locked instanceof LivingEntity living && living.isAlive() && canHarm(attacker, living)
                    && reach(attacker, living) <= range + 0.75 && hasLineOfSight(attacker, living)) {
                return living;
            }
        }
        Vec3 eye = attacker.getEyePosition();
        Vec3 look = attacker.getViewVector(1.0f);
        // The box is only a coarse query region; the exact reach and cone tests below do the real
        // filtering.
        AABB box = attacker.getBoundingBox().inflate(range + 1.0);
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != attacker && e.isAlive() && !e.isSpectator() && canHarm(attacker, e));
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double distance = reach(attacker, candidate);
            if (distance > range + 0.5) continue; // small slack beyond the nominal range
            Vec3 to = candidate.getBoundingBox().getCenter().subtract(eye);
            double len = to.length();
            // A hitbox centre on the eye itself is taken at once, which also avoids dividing by a
            // zero length.
            if (len < 1.0e-4) return candidate;
            double cos = to.scale(1.0 / len).dot(look);
            if (cos < 0.42) continue; // ~65 degree half-cone
            if (!hasLineOfSight(attacker, candidate)) continue;
            // Distance is weighted by 2 - cos, which ranges from 1 to 1.58. A target 2 blocks away
            // dead ahead scores 2, one 1.5 away at cos 0.5 scores 2.25, so the centred target
            // wins.
            double score = distance * (2.0 - cos);
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /** Distance from attacker's eye to the nearest point of the target's hitbox. */
    public static double reach(LivingEntity attacker, LivingEntity target) {
        Vec3 eye = attacker.getEyePosition();
        AABB box = target.getBoundingBox();
        // On each axis the gap is zero when the eye lies within the box's slab, so an eye inside
        // the hitbox gives a reach of 0.
        double dx = Math.max(box.minX - eye.x, Math.max(0.0, eye.x - box.maxX));
        double dy = Math.max(box.minY - eye.y, Math.max(0.0, eye.y - box.maxY));
        double dz = Math.max(box.minZ - eye.z, Math.max(0.0, eye.z - box.maxZ));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static boolean hasLineOfSight(Entity from, Entity to) {
        Vec3 start = from.getEyePosition();
        Vec3 end = to.getBoundingBox().getCenter();
        // Only block colliders block the ray; fluids and other entities do not, and MISS means
        // nothing solid lies between the eye and the hitbox centre.
        HitResult hit = from.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, from));
        return hit.getType() == HitResult.Type.MISS;
    }

    /** Policy gate for what melee may hit: respects PvP settings, alliances and owned pets. */
    public static boolean canHarm(LivingEntity attacker, LivingEntity target) {
        // Self, non-attackable and invulnerable targets are always excluded, whatever the PvP
        // settings.
        if (attacker == target || !target.isAttackable() || target.isInvulnerable()) return false;
        GameplayConfig gp = ConfigManager.gameplay();
        if (attacker instanceof Player && target instanceof Player) {
            // Player against player needs both the mod's PvP switch and the level's own PvP rule.
            if (!gp.pvpEnabled || !((ServerLevel) attacker.level()).isPvpAllowed()) return false;
            if (!gp.friendlyFire && attacker.isAlliedTo(target)) return false;
        }
        // Only a player's own tamed pets are spared; NPC attackers can hit any pet.
        if (target instanceof TamableAnimal pet && attacker instanceof Player player
                && pet.isOwnedBy(player)) {
            return false;
        }
        return true;
    }

    // ---- damage application --------------------------------------------------

    public static void applyMeleeHit(LivingEntity attacker, Fighter att, LivingEntity target,
                                     MeleeMove move, double mult, long now) {
        ServerLevel level = (ServerLevel) attacker.level();
        BalanceConfig cfg = ConfigManager.balance();
        GameplayConfig gp = ConfigManager.gameplay();
        RuntimeState attRt = runtime(attacker);
        RuntimeState defRt = runtime(target);
        Fighter def = Fighter.of(target);
        // A point pushed out half the target's width from its centre toward the attacker's eye; it
        // only places effects.
        Vec3 hitPos = target.getBoundingBox().getCenter().add(
                attacker.getEyePosition().subtract(target.getBoundingBox().getCenter()).normalize()
                        .scale(target.getBbWidth() * 0.5));

        // Dodge invulnerability and recent-dodge counter
        if (defRt != null && defRt.invulnerableUntil > now) {
            // A strike that lands within 3 ticks of a dodge start lets a player defender
            // auto-vanish behind the attacker, who is then stunned for at least 8 ticks. Either
            // way a dodging defender takes no damage.
            if (defRt.dodgeStart >= now - 3 && target instanceof ServerPlayer defender
                    && tryVanishCounter(defender, attacker, now)) {
                if (attRt != null) {
                    attRt.stunnedUntil = Math.max(attRt.stunnedUntil, now + 8);
                    attRt.stateDirty = true;
                }
                return;
            }
            fx(target, CombatFxKind.WHIFF, attacker, target, hitPos, 0.5f);
            return;
        }

        // Melee clash: a light hit meets a facing defender who attacked within the last two ticks
        if (defRt != null && defRt.clashId < 0 && defRt.lastAttack >= now - 2
                && !move.heavy && runtime(target) != null
                && facing(target, attacker)) {
            // In a clash both fighters are pushed 0.7 blocks apart horizontally with a 0.1 lift,
            // no damage is dealt, and the attacker's combo resets.
            Vec3 push = target.position().subtract(attacker.position()).multiply(1, 0, 1).normalize().scale(0.7);
            knockback(target, push.add(0, 0.1, 0));
            knockback(attacker, push.scale(-1).add(0, 0.1, 0));
            fx(target, CombatFxKind.MELEE_CLASH, attacker, target, hitPos, 1.0f);
            playSound(level, target, ModSounds.MELEE_CLASH.get(), 1.0f, 0.9f + level.getRandom().nextFloat() * 0.2f);
            defRt.lastCombat = now;
            if (attRt != null) {
                attRt.lastCombat = now;
                attRt.comboIndex = 0;
            }
            return;
        }

        // Guard state
        DamageMath.GuardState guard = DamageMath.GuardState.NONE;
        // Guarding counts only against an attacker in the front hemisphere, and it is PERFECT
        // within perfectGuardWindowTicks of raising the guard.
        if (defRt != null && defRt.guarding && facing(target, attacker)) {
            guard = now - defRt.guardStart <= gp.perfectGuardWindowTicks
                    ? DamageMath.GuardState.PERFECT : DamageMath.GuardState.GUARD;
        }
        // GUARD_BREAK and SMASH shatter a normal guard, but not a perfect one: 26 ticks of stun,
        // and then the hit lands fully unguarded.
        if (guard == DamageMath.GuardState.GUARD && (move == MeleeMove.GUARD_BREAK || move == MeleeMove.SMASH)) {
            defRt.guarding = false;
            defRt.stunnedUntil = now + 26;
            defRt.stateDirty = true;
            guard = DamageMath.GuardState.NONE; // unblocked hit
            fx(target, CombatFxKind.GUARD_BREAK, attacker, target, hitPos, 1.2f);
            playSound(level, target, ModSounds.GUARD_BREAK.get(), 1.0f, 1.0f);
        } else if (guard == DamageMath.GuardState.GUARD && target instanceof ServerPlayer defender) {
            PlayerData data = PlayerManager.data(defender);
            double cost = gp.guardStaminaPerHit * (move.heavy ? 2.0 : 1.0) * mult;
            if (!PlayerManager.spendStamina(data, cost)) {
                data.setStamina(0);
                defRt.guarding = false;
                defRt.stunnedUntil = now + 30;
                defRt.stateDirty = true;
                guard = DamageMath.GuardState.NONE;
                fx(target, CombatFxKind.GUARD_BREAK, attacker, target, hitPos, 1.2f);
                playSound(level, target, ModSounds.GUARD_BREAK.get(), 1.0f, 0.9f);
            }
        }

        // A perfect guard negates the hit entirely: the attacker is stunned 16 ticks and pushed
        // back, and the defender gets a 14-tick counter window. defRt cannot be null here, because
        // PERFECT is only set when it exists.
        if (guard == DamageMath.GuardState.PERFECT) {
            if (attRt != null) {
                attRt.stunnedUntil = now + 16;
                attRt.comboIndex = 0;
                attRt.stateDirty = true;
            }
            defRt.counterUntil = now + 14; // defender's next light attack is a counter
            defRt.lastCombat = now;
            anim(target, AnimClip.GUARD_IMPACT, 6, 1);
            fx(target, CombatFxKind.PERFECT_GUARD, attacker, target, hitPos, 1.0f);
            playSound(level, target, ModSounds.PERFECT_GUARD.get(), 1.0f, 1.2f);
            knockback(attacker, attacker.position().subtract(target.position()).multiply(1, 0, 1).normalize().scale(0.45));
            if (target instanceof ServerPlayer defender) {
                TrainingSystem.passiveGain(defender, PlayerManager.data(defender), "perfect_guard",
                        StatType.MARTIAL_ARTS, 1.5);
            }
            return;
        }

        // Damage
        double raw = DamageMath.melee(move.damage * mult, att.stat(StatType.STRENGTH),
                att.stat(StatType.MARTIAL_ARTS), att.attackMultiplier(cfg),
                DamageMath.comboScaling(attRt == null ? 0 : attRt.comboIndex), cfg);
        // Fatigue only penalizes fighters with player data: with a penalty of 0.3 and fatigue 0.5,
        // raw damage drops by 15%.
        if (att.data() != null) {
            raw *= 1.0 - cfg.fatigueCombatPenalty * att.fatigue();
        }
        // finalDamage weighs both battle powers and the defender's defense, and it gets the guard
        // state, so a blocked hit is reduced there.
        double damage = DamageMath.finalDamage(raw, att.battlePower(), def.battlePower(),
                def.stat(StatType.DEFENSE), def.defenseMultiplier(cfg), guard, def.fatigue(), cfg);
        // NPC fighters carry their own outgoing damage scale, applied after the formula.
        if (attacker instanceof TenkaichiFighter scaled) {
            damage *= scaled.outgoingDamageScale();
        }

        // The beam clash manager is told about the strike before damage is applied.
        BeamClashManager.onAttacked(target, now);
        boolean hurt = TenkaichiDamage.hurt(target, level,
                TenkaichiDamage.source(level, TenkaichiDamage.MARTIAL_ARTS, attacker, attacker),
                (float) damage);
        // A hit that does not hurt ends as a whiff only when unguarded; guarded hits still get
        // guard knockback, stun and feedback.
        if (!hurt && guard == DamageMath.GuardState.NONE) {
            fx(target, CombatFxKind.WHIFF, attacker, target, hitPos, 0.5f);
            return;
        }

        // Knockback
        double resist = target.getAttribute(Attributes.KNOCKBACK_RESISTANCE) != null
                ? target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) : 0.0;
        // Knockback resistance is capped at 0.9, so at least 10% always applies, and each strength
        // point adds 0.2%. Base 0.5 with strength 100 and no resistance gives 0.6.
        double strength = move.knockback * (1.0 + att.stat(StatType.STRENGTH) * 0.002) * mult
                * (1.0 - Math.min(0.9, resist));
        Vec3 dir = target.position().subtract(attacker.position()).multiply(1, 0, 1);
        // With no horizontal separation the attacker's facing supplies the push direction.
        dir = dir.lengthSqr() < 1.0e-6 ? attacker.getViewVector(1).multiply(1, 0, 1).normalize() : dir.normalize();
        double lift = move.lift * mult;
        // A blocked hit keeps 30% of the push and 20% of any upward lift; downward lift is
        // dropped.
        if (guard == DamageMath.GuardState.GUARD) {
            strength *= 0.3;
            lift = Math.max(0, lift) * 0.2;
        }
        // Moves without lift add a 0.08 nudge to grounded targets; since it exceeds 0.05,
        // knockback also resets their fall distance.
        knockback(target, dir.scale(strength).add(0, lift + (move.lift == 0 && target.onGround() ? 0.08 : 0), 0));

        // Reaction/stun on defender
        if (defRt != null) {
            // A blocked hit stuns for a third of the move's hitstun, with a minimum of 3: 12 gives
            // 4, and 6 gives 3.
            int stun = guard == DamageMath.GuardState.GUARD
                    ? Math.max(3, move.hitstun / 3) : move.hitstun;
            if (target instanceof Player) {
                stun = playerHitstun(defRt, attacker, attRt, stun, now);
            }
            // Taking the max means a shorter new stun never cuts an existing longer one.
            defRt.stunnedUntil = Math.max(defRt.stunnedUntil, now + stun);
            defRt.lastCombat = now;
            defRt.charging = false;
            defRt.stateDirty = true;
            if (move == MeleeMove.SMASH && guard == DamageMath.GuardState.NONE) {
                // tickFighter turns this into a knockdown on landing, but only once at least 4
                // ticks have passed and within the 40-tick window.
                defRt.smashedUntil = now + 40; // landing reaction shortly
            }
        }
        if (attRt != null) {
            attRt.lastCombat = now;
            // Damage is summed per target entity id across all hits.
            attRt.damageDealt.merge(target.getId(), damage, Double::sum);
        }
        if (target instanceof TenkaichiFighter npc) {
            npc.onFighterHit(attacker, damage);
        }

        // Feedback
        CombatFxKind kind = guard == DamageMath.GuardState.GUARD ? CombatFxKind.GUARD
                : move.heavy ? CombatFxKind.HIT_HEAVY : CombatFxKind.HIT_LIGHT;
        // Effect strength grows with damage relative to max health and is capped at 3. Damage 2 on
        // 20 max health gives 0.5 + 0.6 = 1.1, plus 0.6 if heavy.
        float strengthFx = (float) Math.min(3.0, 0.5 + damage / Math.max(1.0, target.getMaxHealth()) * 6.0
                + (move.heavy ? 0.6 : 0.0));
        fx(target, kind, attacker, target, hitPos, strengthFx);
        SoundEvent sound = guard == DamageMath.GuardState.GUARD ? ModSounds.GUARD.get()
                : move.heavy ? ModSounds.PUNCH_HEAVY.get()
                : (move == MeleeMove.KNEE || move == MeleeMove.ROUNDHOUSE) ? ModSounds.KICK.get()
                : ModSounds.PUNCH_LIGHT.get();
        playSound(level, target, sound, move.heavy ? 1.0f : 0.8f, 0.85f + level.getRandom().nextFloat() * 0.3f);
        if (guard == DamageMath.GuardState.GUARD) {
            anim(target, AnimClip.GUARD_IMPACT, 6, 0);
        } else {
            AnimClip reaction = move == MeleeMove.LAUNCHER ? AnimClip.LAUNCHED
                    : (move.heavy ? AnimClip.HIT_HEAVY : AnimClip.HIT_LIGHT);
            // The hit reaction randomly uses animation variant 0 or 1.
            anim(target, reaction, reaction.defaultDuration, level.getRandom().nextInt(2));
        }

        if (attacker instanceof ServerPlayer player) {
            PlayerData data = PlayerManager.data(player);
            RaceMechanics.onMeleeHit(player, data, damage);
            // Training worth is the defender's BP over the attacker's, clamped to 0.05..2: a
            // defender at 500 against an attacker at 1000 gives 0.5.
            double ratio = (double) def.battlePower() / Math.max(1, att.battlePower());
            double worth = Math.max(0.05, Math.min(2.0, ratio));
            TrainingSystem.passiveGain(player, data, "melee", StatType.MARTIAL_ARTS,
                    0.35 * worth * RaceMechanics.combatGainFactor(data.race(), worth));
            TrainingSystem.passiveGain(player, data, "melee_strength", StatType.STRENGTH, 0.25 * worth);
        }
        // Defense training comes only from a normal block; perfect guards returned earlier, and
        // broken guards are NONE.
        if (target instanceof ServerPlayer defender && guard == DamageMath.GuardState.GUARD) {
            TrainingSystem.passiveGain(defender, PlayerManager.data(defender), "guarding", StatType.DEFENSE, 0.3);
        }
    }

    /**
     * Hitstun against players: non-player attackers deal reduced stun, and every third hit of a
     * streak from them grants poise and resets the attacker's combo.
     */
    private static int playerHitstun(RuntimeState defRt, LivingEntity attacker, @Nullable RuntimeState attRt,
                                     int stun, long now) {
        // A gap of more than 30 ticks between hits starts a fresh streak.
        if (now - defRt.lastHitTaken > 30) defRt.hitStreak = 0;
        defRt.lastHitTaken = now;
        // lastHitTaken is still updated while poised, so steady pressure keeps the streak timer
        // alive, but the streak does not grow.
        if (defRt.poiseUntil > now) return 0; // poised: no hitstun
        // Non-player attackers deal 55% stun, rounded, with a minimum of 2: 12 becomes 7.
        int scaled = attacker instanceof Player ? stun : Math.max(2, Math.round(stun * 0.55f));
        if (!(attacker instanceof Player)) {
            defRt.hitStreak++;
            // On the third streak hit the defender gains poise, any longer stun already queued is
            // clipped to this hit, and the attacker loses its combo and waits at least 24 ticks.
            if (defRt.hitStreak >= COMBO_BREAK_HITS) {
                defRt.hitStreak = 0;
                defRt.poiseUntil = now + POISE_TICKS;
                defRt.stunnedUntil = Math.min(defRt.stunnedUntil, now + scaled);
                if (attRt != null) {
                    attRt.comboIndex = 0;
                    attRt.nextAttackAllowed = Math.max(attRt.nextAttackAllowed, now + 24);
                }
            }
        }
        return scaled;
    }

    /** Hits in a streak from a non-player attacker before the defending player gains poise. */
    public static final int COMBO_BREAK_HITS = 3;

    /** Ticks of poise granted after a hit streak; poised players take no hitstun. */
    public static final int POISE_TICKS = 40;

    /** Direction indices for dash/dodge (0..6). */
    public static final int DIR_NEUTRAL = 0;
    /**
     * Dash forwards the raw direction as its animation variant; dodge only tells apart neutral,
     * left and right.
     */
    public static final int DIR_FORWARD = 1;
    public static final int DIR_BACK = 2;
    public static final int DIR_LEFT = 3;
    public static final int DIR_RIGHT = 4;
    public static final int DIR_UP = 5;
    public static final int DIR_DOWN = 6;

    /**
     * Horizontal only; if either vector is degenerate, such as an attacker straight overhead, the
     * defender counts as facing.
     */
    public static boolean facing(LivingEntity defender, Entity attacker) {
        Vec3 look = defender.getViewVector(1.0f).multiply(1, 0, 1);
        Vec3 to = attacker.position().subtract(defender.position()).multiply(1, 0, 1);
        if (look.lengthSqr() < 1.0e-6 || to.lengthSqr() < 1.0e-6) return true;
        return look.normalize().dot(to.normalize()) > 0.0; // hemisphere check
    }

    /**
     * Replaces the current velocity rather than adding to it, so earlier momentum is lost.
     */
    public static void knockback(LivingEntity target, Vec3 velocity) {
        target.setDeltaMovement(velocity);
        target.syncVelocity = true;
        target.needsSync = true;
        if (velocity.y > 0.05) target.resetFallDistance();
    }

    // ---- guard / dodge -------------------------------------------------------

    public static void guardStart(LivingEntity entity, long now) {
        // guardStart stamps the tick that the perfect-guard window is measured from.
        RuntimeState rt = runtime(entity);
        if (rt == null || rt.busy(now) || rt.skillSlot >= 0) return;
        rt.guarding = true;
        rt.guardStart = now;
        rt.charging = false;
        rt.stateDirty = true;
    }

    public static void guardEnd(LivingEntity entity) {
        RuntimeState rt = runtime(entity);
        if (rt != null && rt.guarding) {
            rt.guarding = false;
            rt.stateDirty = true;
        }
    }

    /** Tries a dodge/vanish in a direction. Returns true if performed. */
    public static boolean dodge(ServerPlayer player, int direction, long now) {
        PlayerData data = PlayerManager.data(player);
        RuntimeState rt = data.runtime();
        GameplayConfig gp = ConfigManager.gameplay();
        // Unlike attacks, busy is not checked, so a dodge can break out of a stun.
        if (rt.transformingUntil > now || now < rt.nextDodge) return false;
        boolean recovering = rt.stunnedUntil > now;
        if (recovering) {
            // Escape window: dodging out of a stun costs extra and cannot escape long stuns or a grounded smash.
            if (rt.stunnedUntil - now > 30 || (rt.smashedUntil > now && player.onGround())) return false;
            // Escaping a stun costs 1.5 times the dodge stamina and cuts current velocity to 10%.
            if (!PlayerManager.spendStamina(data, gp.dodgeStaminaCost * 1.5)) return false;
            rt.stunnedUntil = now; // recover immediately
            player.setDeltaMovement(player.getDeltaMovement().scale(0.1));
            player.syncVelocity = true;
        } else if (!PlayerManager.spendStamina(data, gp.dodgeStaminaCost)) {
            return false;
        }
        // dodgeStart drives the 3-tick auto-vanish check in applyMeleeHit.
        rt.dodgeStart = now;
        rt.invulnerableUntil = now + gp.dodgeInvulnerabilityTicks;
        rt.nextDodge = now + gp.dodgeCooldownTicks;
        rt.guarding = false;
        rt.charging = false;
        rt.stateDirty = true;
        ServerLevel level = player.level();
        // A neutral dodge with a locked target under 6 blocks tries a vanish; if it fails, the
        // stamina and cooldown are already spent and a normal dodge plays instead.
        if (direction == DIR_NEUTRAL && !recovering && rt.lockedTarget >= 0
                && level.getEntity(rt.lockedTarget) instanceof LivingEntity target
                && reach(player, target) < 6.0 && teleportBehind(player, data, target, now)) {
            return true;
        }
        AnimClip clip = direction == DIR_LEFT ? AnimClip.DODGE_LEFT
                : direction == DIR_RIGHT ? AnimClip.DODGE_RIGHT
                : AnimClip.DODGE_BACK; // all other directions use the back-dodge pose
        anim(player, clip, clip.defaultDuration, 0);
        fx(player, CombatFxKind.DODGE, player, player, player.position().add(0, player.getBbHeight() * 0.5, 0), 1.0f);
        playSound(level, player, ModSounds.DODGE.get(), 0.7f, 1.1f);
        // Each dodge that gets this far trains agility, whether or not anything was dodged.
        TrainingSystem.passiveGain(player, data, "dodge", StatType.AGILITY, 0.2);
        return true;
    }

    /** Ki teleport behind the target, facing it, followed by a short invulnerability and counter window. */
    public static boolean teleportBehind(ServerPlayer player, PlayerData data, LivingEntity target, long now) {
        GameplayConfig gp = ConfigManager.gameplay();
        // A target looking straight up or down has no horizontal facing, so +Z is used.
        Vec3 look = target.getViewVector(1.0f).multiply(1, 0, 1);
        if (look.lengthSqr() < 1e-6) look = new Vec3(0, 0, 1);
        // The spot sits behind the target by half its width plus 1.3 blocks, at the target's
        // height.
        Vec3 behind = target.position().subtract(look.normalize().scale(target.getBbWidth() * 0.5 + 1.3));
        ServerLevel level = player.level();
        // Collision is checked before ki is spent, so a blocked spot costs nothing.
        AABB box = player.getBoundingBox().move(behind.subtract(player.position()));
        if (!level.noCollision(player, box)) return false;
        if (!PlayerManager.spendKi(player, data, gp.vanishKiCost)) return false;
        Vec3 from = player.position().add(0, player.getBbHeight() * 0.5, 0);
        Vec3 face = target.position().subtract(behind);
        // Minecraft yaw 0 faces +Z: facing (0,0,1) gives 0, and facing (-1,0,0) gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-face.x, face.z));
        // An empty relative-flag set makes every coordinate absolute.
        player.teleportTo(level, behind.x, behind.y, behind.z, Set.of(), yaw, player.getXRot(), false);
        // After a vanish the player is invulnerable for 6 ticks and has a 10-tick counter window.
        data.runtime().invulnerableUntil = now + 6;
        data.runtime().counterUntil = now + 10; // vanish-side counter: next light attack is a counter
        anim(player, AnimClip.VANISH, 5, 0);
        // One vanish effect is sent at the departure point and one at the arrival point.
        fx(player, CombatFxKind.VANISH, player, target, from, 1.0f);
        fx(player, CombatFxKind.VANISH, player, target, behind.add(0, player.getBbHeight() * 0.5, 0), 1.0f);
        playSound(level, player, ModSounds.VANISH.get(), 1.0f, 1.0f);
        TrainingSystem.passiveGain(player, data, "vanish", StatType.SPEED, 0.4);
        return true;
    }

    /** Auto-vanish when struck mid-dodge with ki available (vanish-side counter). */
    private static boolean tryVanishCounter(ServerPlayer defender, LivingEntity attacker, long now) {
        PlayerData data = PlayerManager.data(defender);
        // The ki check also runs before teleportBehind's collision test, so with too little ki
        // there is no attempt at all.
        if (data.ki() < ConfigManager.gameplay().vanishKiCost) return false;
        return teleportBehind(defender, data, attacker, now);
    }

    /** Performs a dash; the direction selects the animation variant. */
    public static boolean dash(ServerPlayer player, int direction, long now) {
        PlayerData data = PlayerManager.data(player);
        RuntimeState rt = data.runtime();
        GameplayConfig gp = ConfigManager.gameplay();
        // dashingUntil, 10 ticks, is what lets the attack entry points pick RUSH.
        if (rt.busy(now) || now < rt.nextDash) return false;
        if (!PlayerManager.spendStamina(data, gp.dashStaminaCost)) return false;
        rt.nextDash = now + gp.dashCooldownTicks;
        rt.dashingUntil = now + 10;
        rt.charging = false;
        rt.guarding = false;
        rt.stateDirty = true;
        anim(player, AnimClip.DASH, 8, direction);
        fx(player, CombatFxKind.DASH, player, player, player.position().add(0, player.getBbHeight() * 0.5, 0), 1.0f);
        playSound(player.level(), player, ModSounds.DASH.get(), 0.8f, 1.0f);
        TrainingSystem.passiveGain(player, data, "dash", StatType.SPEED, 0.25);
        return true;
    }

    // ---- per-tick movement state -------------------------------------------

    public static void tickFighter(LivingEntity entity, RuntimeState rt, long now) {
        // Landing reaction after a smash launch.
        if (rt.smashedUntil > now && entity.onGround() && rt.smashedUntil - now < 36) {
            // The condition only holds once at least 4 ticks have passed since the smash (40 -
            // 36). Landing earlier is ignored, and after 40 ticks the window expires without a
            // knockdown.
            rt.smashedUntil = 0;
            rt.stunnedUntil = Math.max(rt.stunnedUntil, now + 24);
            rt.stateDirty = true;
            anim(entity, AnimClip.KNOCKDOWN, 24, 0);
            fx(entity, CombatFxKind.SHOCKWAVE, entity, entity, entity.position(), 1.2f);
            playSound((ServerLevel) entity.level(), entity, ModSounds.LAND.get(), 1.0f, 0.7f);
        }
    }

    // ---- feedback helpers ----------------------------------------------------

    public static void fx(Entity around, CombatFxKind kind, Entity attacker, Entity target, Vec3 pos, float strength) {
        // Enum ordinals go on the wire, so client decoding depends on CombatFxKind's declaration
        // order.
        Services.NETWORK.sendToTrackingAndSelf(around,
                new Packets.CombatFx(kind.ordinal(), attacker.getId(), target.getId(), pos.x, pos.y, pos.z, strength));
    }

    public static void anim(Entity entity, AnimClip clip, int duration, int variant) {
        // AnimClip is sent by ordinal as well, together with duration and variant.
        Services.NETWORK.sendToTrackingAndSelf(entity,
                new Packets.Anim(entity.getId(), clip.ordinal(), duration, variant));
    }

    public static void playSound(ServerLevel level, Entity at, SoundEvent sound, float volume, float pitch) {
        // With a null player the sound reaches everyone nearby, played at the entity's mid-height.
        level.playSound(null, at.getX(), at.getY() + at.getBbHeight() * 0.5, at.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

}
