/*
 * Runs a per-tick combat state machine for one raider. Each tick reads the game time, handles stun
 * and target loss, triggers a one-time enrage below half health, may break into evasion, then
 * dispatches to one handler per state. Handlers move the raider through FighterMovement, and call
 * CombatSystem to attack, animate and play sounds. They change state only through enter, the one
 * place that stamps stateStart and rewrites the guarding and charging flags and the per-state
 * counters. Timers are game-time ticks measured against stateStart and against cooldown fields
 * that start at zero, so each cooldown is open from the first tick.
 */
package com.galvatra.entity.ai;

import com.galvatra.anim.AnimClip;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.entity.KiBlastEntity;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.ki.Technique;
import com.galvatra.ki.Techniques;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModSounds;
import com.galvatra.stats.StatType;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * State machine driving a raider: approach, melee combos, guarding, evasion,
 * ki blast volleys, ki recovery, a charged cannon beam and an enrage phase
 * at half health.
 */
public final class RaiderBrain {
    public enum State { IDLE, APPROACH, COMBO, REPOSITION, GUARD, EVADE, VOLLEY, RECOVER, CANNON, ENRAGE }

    private final RaiderEntity npc;
    private State state = State.IDLE;
    /**
     * Game tick at which the current state was entered; handlers use now - stateStart as the
     * elapsed time in that state.
     */
    private long stateStart;
    /**
     * Earliest tick for the next approach decision roll; nextCannon, nextVolley and nextEvade
     * below are cooldown ticks of the same kind.
     */
    private long nextDecision;
    private int comboHits;
    /**
     * Light hits to land before the closing heavy, rolled on each COMBO entry.
     */
    private int comboTarget;
    private boolean orbitClockwise;
    private long nextCannon;
    private long nextVolley;
    private long nextEvade;
    private int volleyShots;
    private boolean enraged;

    public RaiderBrain(RaiderEntity npc) {
        this.npc = npc;
    }

    public State state() { return state; }
    public boolean enraged() { return enraged; }

    /**
     * Leaving CANNON by any path, including target loss or an enrage that interrupts the charge,
     * resets skillSlot to -1, which cannon uses to mark a charge in progress. Every transition
     * also rewrites guarding and charging, so only GUARD keeps the guard up and only RECOVER
     * starts out charging.
     */
    private void enter(State next, long now) {
        if (state == State.CANNON && next != State.CANNON) {
            npc.fighterRuntime().skillSlot = -1;
        }
        state = next;
        stateStart = now;
        RuntimeState rt = npc.fighterRuntime();
        rt.guarding = next == State.GUARD;
        rt.charging = next == State.RECOVER;
        if (next == State.GUARD) {
            rt.guardStart = now;
        }
        if (next == State.COMBO) {
            comboHits = 0;
            // The combo length is 2 or 3 hits normally, and 2 to 4 when enraged.
            comboTarget = 2 + npc.getRandom().nextInt(enraged ? 3 : 2);
        }
        if (next == State.VOLLEY) {
            // The volley is 3 or 4 shots normally, and 3 to 6 when enraged.
            volleyShots = 3 + npc.getRandom().nextInt(enraged ? 4 : 2);
        }
        if (next == State.REPOSITION) {
            orbitClockwise = npc.getRandom().nextBoolean();
        }
    }

    public void tick(ServerLevel level) {
        long now = level.getGameTime();
        RuntimeState rt = npc.fighterRuntime();
        LivingEntity target = npc.getTarget();

        // stunned: drop guard and charge, take no action
        if (npc.isStunned()) {
            rt.guarding = false;
            rt.charging = false;
            return;
        }

        if (target == null || !target.isAlive()) {
            if (state != State.IDLE) {
                enter(State.IDLE, now);
            }
            idle(now);
            return;
        }

        // enraged never resets, so this fires once per brain. The switch below runs enrage in this
        // same tick with an elapsed time of 0.
        if (!enraged && npc.getHealth() < npc.getMaxHealth() * 0.5F) {
            enraged = true;
            enter(State.ENRAGE, now);
        }

        Vec3 targetPos = target.getBoundingBox().getCenter();
        double distance = npc.distanceTo(target);
        npc.lookAtPoint(targetPos);

        // evasion reflex against charged beams / incoming skills
        if (state != State.ENRAGE && state != State.CANNON && now >= nextEvade && incomingThreat(level, target)) {
            enter(State.EVADE, now);
            nextEvade = now + 30;
        }

        switch (state) {
            case IDLE -> enter(State.APPROACH, now);
            case APPROACH -> approach(target, targetPos, distance, now);
            case COMBO -> combo(target, targetPos, distance, now);
            case REPOSITION -> reposition(targetPos, distance, now);
            case GUARD -> guard(target, distance, now);
            case EVADE -> evade(target, targetPos, now);
            case VOLLEY -> volley(level, target, targetPos, distance, now);
            case RECOVER -> recover(targetPos, distance, now);
            case CANNON -> cannon(level, target, targetPos, now);
            case ENRAGE -> enrage(level, now);
        }
    }

    private void idle(long now) {
        if (npc.isFighterFlying() && npc.onGround()) {
            npc.setFighterFlying(false);
        }
        if (npc.isFighterFlying()) {
            FighterMovement.hover(npc);
        }
    }

    // ---------- threat detection ----------

    private boolean incomingThreat(ServerLevel level, LivingEntity target) {
        RuntimeState targetRt = CombatSystem.runtime(target);
        // charged beams aimed at the npc — cannon it with its own beam sometimes
        AABB around = npc.getBoundingBox().inflate(24);
        List<KiBeamEntity> beams = level.getEntitiesOfClass(KiBeamEntity.class, around,
                b -> b.ownerId() == target.getId() && b.state() == KiBeamEntity.STATE_FIRING);
        for (KiBeamEntity beam : beams) {
            Vec3 toNpc = npc.getBoundingBox().getCenter().subtract(beam.position()).normalize();
            // The beam counts as aimed when its direction and the line to the raider have a cosine
            // above 0.93. If direction is a unit vector, that is roughly within 22 degrees.
            if (toNpc.dot(beam.direction()) > 0.93) {
                // With more than half its ki and off cannon cooldown, the raider has a 40% chance
                // to answer with its own beam. It returns false so tick does not overwrite the
                // CANNON state with EVADE, and cannon then runs in the same tick.
                if (npc.fighterKiRatio() > 0.5 && npc.getRandom().nextFloat() < 0.4F && now(level) >= nextCannon) {
                    enter(State.CANNON, now(level));
                    return false;
                }
                return true;
            }
        }
        // incoming projectiles
        List<KiBlastEntity> blasts = level.getEntitiesOfClass(KiBlastEntity.class,
                npc.getBoundingBox().inflate(4), b -> b.owner() == target);
        // Dodge chance grows with agility. For example, agility 50 gives 0.35 + 0.15 = 0.5.
        if (!blasts.isEmpty() && npc.getRandom().nextFloat() < 0.35F + npc.stat(StatType.AGILITY) * 0.003F) {
            return true;
        }
        // reacts to the target using a skill, with a small random chance
        return targetRt != null && targetRt.skillSlot >= 0 && npc.distanceTo(target) < 26
                && npc.getRandom().nextFloat() < 0.05F;
    }

    /**
     * incomingThreat has no tick parameter, so it reads the game time through this helper.
     */
    private static long now(ServerLevel level) { return level.getGameTime(); }

    // ---------- approaches ----------

    private void approach(LivingEntity target, Vec3 targetPos, double distance, long now) {
        // The raider flies when the height gap or its own airborne flight calls for it, or
        // whenever the target is off the ground. On the ground it paths to the target at speed
        // factor 1.2, or 1.5 when enraged.
        boolean fly = FighterMovement.needsFlight(npc, targetPos) || !target.onGround();
        if (fly != npc.isFighterFlying()) {
            npc.setFighterFlying(fly);
        }
        double speed = npc.moveSpeed(enraged);
        if (fly) {
            FighterMovement.flyToward(npc, targetPos.add(0, -0.5, 0), speed, 0.25);
        } else {
            npc.getNavigation().moveTo(target, 1.2 + (enraged ? 0.3 : 0.0));
        }
        // Melee starts inside 3.2 blocks. combo only gives up beyond 4.2, and that gap stops the
        // two states flipping back and forth at the boundary.
        if (distance < 3.2) {
            npc.getNavigation().stop();
            enter(State.COMBO, now);
            return;
        }
        // Decisions are rolled at most once every 20 ticks, and one roll serves both checks.
        // Example: at distance 15, ki 0.8, both cooldowns open and clear sight, a roll of 0.1
        // picks CANNON, 0.3 picks VOLLEY, and 0.6 keeps approaching. Low ki below 0.2 overrides
        // both and sends the raider to RECOVER.
        if (now > nextDecision) {
            nextDecision = now + 20;
            float roll = npc.getRandom().nextFloat();
            if (npc.fighterKiRatio() < 0.2) {
                enter(State.RECOVER, now);
            } else if (distance > 10 && distance < 34 && npc.fighterKiRatio() > 0.65
                    && now >= nextCannon && roll < 0.25 && CombatSystem.hasLineOfSight(npc, target)) {
                enter(State.CANNON, now);
            } else if (distance > 6 && distance < 28 && now >= nextVolley && roll < 0.45
                    && CombatSystem.hasLineOfSight(npc, target)) {
                enter(State.VOLLEY, now);
            }
        }
    }

    // ---------- melee combo ----------

    private void combo(LivingEntity target, Vec3 targetPos, double distance, long now) {
        RuntimeState rt = npc.fighterRuntime();
        if (distance > 4.2) {
            enter(State.APPROACH, now);
            return;
        }
        // keep close: steer right onto the target
        if (npc.isFighterFlying()) {
            // The raider faces the target each tick, so this aims 1.6 blocks short of the target
            // along the look direction, keeping it close without flying into the target.
            FighterMovement.flyToward(npc, targetPos.subtract(npc.getLookAngle().scale(1.6)),
                    npc.moveSpeed(enraged), 0.4);
        } else {
            npc.getNavigation().moveTo(target, 1.0);
        }
        RuntimeState targetRt = CombatSystem.runtime(target);
        // punish a guarding target with a heavy, sometimes
        if (targetRt != null && targetRt.guarding && comboHits >= 1 && npc.getRandom().nextFloat() < 0.5F) {
            if (CombatSystem.heavyAttack(npc, 10, now)) {
                enter(State.REPOSITION, now);
            }
            return;
        }
        if (now >= rt.nextAttackAllowed) {
            if (comboHits >= comboTarget) {
                // closing heavy then step out
                boolean hit = CombatSystem.heavyAttack(npc, 6 + npc.getRandom().nextInt(12), now);
                if (hit) {
                    enter(npc.getRandom().nextFloat() < 0.5F ? State.REPOSITION : State.GUARD, now);
                }
                return;
            }
            boolean hit = CombatSystem.lightAttack(npc, now);
            if (hit) {
                comboHits++;
                // The extra 6-tick gap, or 3 when enraged, is added to nextAttackAllowed after the
                // light attack returns, lengthening the pause between hits.
                rt.nextAttackAllowed += (enraged ? 3 : 6);
            }
        }
        // occasionally yield mid combo and raise the guard
        if (targetRt != null && targetRt.lastAttack >= now - 1 && comboHits > 0
                && npc.getRandom().nextFloat() < 0.18F + (enraged ? 0.1F : 0.0F)) {
            enter(State.GUARD, now);
        }
    }

    private void reposition(Vec3 targetPos, double distance, long now) {
        if (!npc.isFighterFlying()) {
            npc.setFighterFlying(true);
        }
        // The orbit point lies 6 blocks out from the target, shifted sideways by 0.6 of that
        // radius and raised 1.5 blocks.
        Vec3 point = FighterMovement.orbitPoint(npc, targetPos, 6.0, 1.5, orbitClockwise);
        FighterMovement.flyToward(npc, point, npc.moveSpeed(enraged), 0.3);
        // The threshold is re-rolled every tick between 20 and 39. The raider always leaves by an
        // elapsed time of 40, and often sooner.
        if (now - stateStart > 20 + npc.getRandom().nextInt(20)) {
            enter(npc.getRandom().nextFloat() < 0.4F && distance > 6 ? State.VOLLEY : State.APPROACH, now);
        }
    }

    private void guard(LivingEntity target, double distance, long now) {
        FighterMovement.hover(npc);
        RuntimeState targetRt = CombatSystem.runtime(target);
        // Pressure means the target attacked within the last 6 ticks. It doubles the guard hold
        // from 12 to 24 ticks.
        boolean pressured = targetRt != null && targetRt.lastAttack >= now - 6;
        if (now - stateStart > (pressured ? 24 : 12)) {
            RuntimeState rt = npc.fighterRuntime();
            if (rt.counterUntil > now) {
                enter(State.COMBO, now); // parried — open combo
            } else {
                enter(distance < 3.5 ? State.COMBO : State.APPROACH, now);
            }
        }
    }

    private void evade(LivingEntity target, Vec3 targetPos, long now) {
        if (!npc.isFighterFlying()) {
            npc.setFighterFlying(true);
        }
        RuntimeState rt = npc.fighterRuntime();
        // The dash runs only on the entry tick. tick enters EVADE just before the switch, so evade
        // sees an elapsed time of 0 in that same tick.
        if (now - stateStart == 0) {
            // flash-step perpendicular to the direction of the target
            Vec3 away = npc.position().subtract(targetPos).multiply(1, 0, 1);
            // Rotating the horizontal away vector by 90 degrees gives a sidestep at speed 1.6 to a
            // random side, plus 0.5 lift. The raider is invulnerable for 6 ticks and the state
            // ends once more than 8 ticks have passed.
            Vec3 side = new Vec3(-away.z, 0, away.x).normalize().scale(npc.getRandom().nextBoolean() ? 1.6 : -1.6);
            npc.setDeltaMovement(side.add(0, 0.5, 0));
            rt.invulnerableUntil = now + 6;
            CombatSystem.anim(npc, AnimClip.DODGE_LEFT, 7, 0);
            CombatSystem.fx(npc, CombatFxKind.DODGE, npc, npc, npc.position().add(0, 1, 0), 1.0F);
            CombatSystem.playSound((ServerLevel) npc.level(), npc, ModSounds.DODGE.get(), 0.7F, 1.0F);
        }
        if (now - stateStart > 8) {
            enter(State.APPROACH, now);
        }
    }

    private void volley(ServerLevel level, LivingEntity target, Vec3 targetPos, double distance, long now) {
        if (!npc.isFighterFlying() && npc.getRandom().nextFloat() < 0.5F) {
            npc.setFighterFlying(true);
        }
        // The orbit radius is never below 8, so a close target makes the raider widen the gap
        // while firing at half its move speed.
        FighterMovement.flyToward(npc,
                FighterMovement.orbitPoint(npc, targetPos, Math.max(8, distance), 3.0, orbitClockwise),
                npc.moveSpeed(enraged) * 0.5, 0.2);
        // Volleys entered from a decision begin with an elapsed time of 1. Example: 4 shots at the
        // normal rate fire at elapsed times 6, 12, 18 and 24, and the state ends on that last
        // tick.
        if ((now - stateStart) % (enraged ? 4 : 6) == 0 && volleyShots > 0) {
            Technique burst = Techniques.KI_BLAST;
            if (npc.spendFighterKi(burst.kiCost())) {
                KiBlastEntity bolt = KiBlastEntity.create(level, npc, burst,
                        0xFFD24A, target.getId(), 0.8 + (enraged ? 0.3 : 0));
                level.addFreshEntity(bolt);
                CombatSystem.anim(npc, volleyShots % 2 == 0 ? AnimClip.KI_BLAST_LEFT : AnimClip.KI_BLAST_RIGHT, 6, 0);
                CombatSystem.playSound(level, npc, ModSounds.KI_BLAST.get(), 0.8F, 0.8F);
            }
            // A shot counts down whether or not ki could be paid, so the volley always ends.
            volleyShots--;
        }
        if (volleyShots <= 0) {
            nextVolley = now + 60;
            enter(State.APPROACH, now);
        }
    }

    private void recover(Vec3 targetPos, double distance, long now) {
        if (!npc.isFighterFlying()) {
            npc.setFighterFlying(true);
        }
        // Inside 14 blocks the raider retreats 6 blocks away and 2 up without charging. Farther
        // out it hovers and charges. It leaves once ki passes 0.7, after 160 ticks, or if the
        // target closes within 4.
        if (distance < 14) {
            Vec3 away = npc.position().subtract(targetPos).normalize();
            FighterMovement.flyToward(npc, npc.position().add(away.scale(6)).add(0, 2, 0), npc.moveSpeed(enraged), 0.3);
            npc.fighterRuntime().charging = false;
        } else {
            FighterMovement.hover(npc);
            npc.fighterRuntime().charging = true;
        }
        if (npc.fighterKiRatio() > 0.7 || now - stateStart > 160 || distance < 4) {
            enter(State.APPROACH, now);
        }
    }

    // ---------- cannon: charge, then fire a beam ----------

    private void cannon(ServerLevel level, LivingEntity target, Vec3 targetPos, long now) {
        RuntimeState rt = npc.fighterRuntime();
        FighterMovement.hover(npc);
        Technique cannon = Techniques.RAIDER_CANNON;
        long duration = now - stateStart;
        // The charge starts on the first cannon tick, which is the tick after entering when the
        // approach picked the cannon.
        if (rt.skillSlot < 0) {
            rt.skillSlot = 0;
            rt.skillStart = now;
            CombatSystem.playSound(level, npc, ModSounds.BEAM_CHARGE.get(), 1.4F, 0.8F);
        }
        // fire once the minimum charge plus a fixed delay has passed
        if (duration >= cannon.minCharge() + 18) {
            rt.skillSlot = -1;
            double ratio = Math.min(1.0, duration / (double) cannon.maxCharge());
            if (npc.spendFighterKi(cannon.costAt(ratio) * 0.6)) {
                KiBeamEntity beam = KiBeamEntity.create(level, npc, cannon, ratio);
                level.addFreshEntity(beam);
                rt.activeBeam = beam.getId();
                CombatSystem.anim(npc, AnimClip.BEAM_FIRE, cannon.duration() + 10, 0);
                CombatSystem.playSound(level, npc, ModSounds.BEAM_FIRE.get(), 1.8F, 0.85F);
            }
            nextCannon = now + 200;
            enter(State.REPOSITION, now);
        }
    }

    // ---------- enrage transformation at half health ----------

    private void enrage(ServerLevel level, long now) {
        RuntimeState rt = npc.fighterRuntime();
        FighterMovement.hover(npc);
        long duration = now - stateStart;
        // Invulnerability and the transform clip both last 30 ticks, matching the point where the
        // rage is applied below.
        if (duration == 0) {
            rt.invulnerableUntil = now + 30;
            CombatSystem.anim(npc, AnimClip.TRANSFORM, 30, 0);
            CombatSystem.fx(npc, CombatFxKind.AURA_BURST, npc, npc, npc.position(), 1.5F);
            CombatSystem.playSound(level, npc, ModSounds.TRANSFORM_SCREAM.get(), 1.6F, 0.75F);
        }
        if (duration >= 30) {
            npc.applyRage();
            CombatSystem.fx(npc, CombatFxKind.SHOCKWAVE, npc, npc, npc.position(), 2.0F);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    npc.getBoundingBox().inflate(5), entity -> entity != npc && entity.isAlive())) {
                Vec3 push = target.position().subtract(npc.position()).multiply(1, 0, 1);
                if (push.lengthSqr() > 1.0E-4) {
                    CombatSystem.knockback(target, push.normalize().scale(1.1).add(0, 0.35, 0));
                }
            }
            enter(State.APPROACH, now);
        }
    }
}
