/*
 * Server-driven ki beam entity spawned by create from an owner and a technique. Each server tick
 * it re-anchors in front of the owner, steers its direction toward the owner's view, grows by the
 * technique's speed up to its max length, cuts that length at the first solid block, and damages
 * living entities along the segment with a per-target cooldown. A non-penetrating hit or a
 * blocking surface triggers explosions. It moves from FIRING to CLASHING under BeamClashManager,
 * or to FADING, which lasts 8 ticks before discard and clears the owner's activeBeam. Clients only
 * ease the synced length; the beam is never saved.
 */
package com.galvatra.entity;

import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.DamageMath;
import com.galvatra.combat.Fighter;
import com.galvatra.combat.TenkaichiDamage;
import com.galvatra.combat.TenkaichiFighter;
import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.ki.BeamClashManager;
import com.galvatra.ki.Technique;
import com.galvatra.ki.Techniques;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModEntities;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.stats.StatType;
import com.galvatra.world.DestructionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The beam body. Server authoritative; clients only render. The beam follows its
 * owner, steers toward the owner's view each tick (homing), and deposits damage
 * along a growing line — recomputed from the block it actually hits, so beams
 * never pass through walls or the ground.
 */
public class KiBeamEntity extends Entity {

    /**
     * Growing, steering and dealing damage.
     */
    public static final byte STATE_FIRING = 1;
    /** Tug-of-war with another beam. */
    public static final byte STATE_CLASHING = 2;
    /** Dissipating after stopping or losing a clash. */
    public static final byte STATE_FADING = 3;

    /**
     * Owner entity id; -1 until create sets it.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> TECHNIQUE = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Byte> STATE = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> LENGTH = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Direction is synced as three floats; setDirection keeps them normalised.
     */
    private static final EntityDataAccessor<Float> DIR_X = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> CORE = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> GLOW = SynchedEntityData.defineId(KiBeamEntity.class, EntityDataSerializers.INT);

    /**
     * Target entity id to the game tick it was last damaged; used to skip a target hit under 5
     * ticks ago.
     */
    private final Map<Integer, Long> hitCooldowns = new HashMap<>();
    /**
     * Server-only charge fraction; it lengthens the lifetime and feeds damage and explosion size.
     */
    private double chargeRatio;
    private int firingTicks;
    private int fadeTicks;
    /**
     * Ticks on which the clip hit a block; non-trench beams fade once it passes 20.
     */
    private int blockedTicks;
    /**
     * Game tick before which further explosions at a blocked head are skipped.
     */
    private long nextExplosion;

    // client-side smoothing of the synced length
    public float clientLength;
    public float clientLengthO;

    public KiBeamEntity(EntityType<? extends KiBeamEntity> type, Level level) {
        super(type, level);
        // The beam moves by setPos only, not by collision physics.
        this.noPhysics = true;
    }

    /**
     * Radius is fixed from the charge at creation; direction starts as the owner's look and
     * position at the owner's firing point.
     */
    public static KiBeamEntity create(ServerLevel level, LivingEntity owner, Technique technique, double chargeRatio) {
        KiBeamEntity beam = new KiBeamEntity(ModEntities.KI_BEAM.get(), level);
        beam.chargeRatio = chargeRatio;
        beam.entityData.set(OWNER, owner.getId());
        beam.entityData.set(TECHNIQUE, technique.id());
        beam.entityData.set(STATE, STATE_FIRING);
        beam.entityData.set(RADIUS, (float) technique.radiusAt(chargeRatio));
        Vec3 look = owner.getViewVector(1.0f);
        beam.setDirection(look);
        beam.entityData.set(CORE, technique.coreColor());
        beam.entityData.set(GLOW, technique.glowColor());
        beam.setPos(origin(owner, look));
        return beam;
    }

    /**
     * Lowers the eye by 0.35 times scale and steps 0.9 times scale along the look; at scale 1 that
     * is 0.35 down and 0.9 forward.
     */
    private static Vec3 origin(LivingEntity owner, Vec3 look) {
        return owner.getEyePosition().add(0, -0.35 * owner.getScale(), 0).add(look.scale(0.9 * owner.getScale()));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(OWNER, -1);
        b.define(TECHNIQUE, Techniques.KAMEHAMEHA.id());
        b.define(STATE, STATE_FIRING);
        b.define(LENGTH, 0f);
        b.define(RADIUS, 0.5f);
        b.define(DIR_X, 0f);
        b.define(DIR_Y, 0f);
        b.define(DIR_Z, 1f);
        b.define(CORE, 0xFFFFFF);
        b.define(GLOW, 0x3FA8FF);
    }

    // -- accessors --

    public int ownerId() {
        return this.entityData.get(OWNER);
    }

    public @Nullable LivingEntity owner() {
        return level().getEntity(ownerId()) instanceof LivingEntity living ? living : null;
    }

    public String techniqueId() {
        return this.entityData.get(TECHNIQUE);
    }

    /**
     * An unknown technique id falls back to KAMEHAMEHA.
     */
    public Technique technique() {
        Technique t = Techniques.get(this.entityData.get(TECHNIQUE));
        return t == null ? Techniques.KAMEHAMEHA : t;
    }

    public byte state() {
        return this.entityData.get(STATE);
    }

    public void setState(byte state) {
        this.entityData.set(STATE, state);
    }

    public float length() {
        return this.entityData.get(LENGTH);
    }

    /**
     * Negative lengths clamp to 0.
     */
    public void setLength(float length) {
        this.entityData.set(LENGTH, Math.max(0, length));
    }

    public float radius() {
        return this.entityData.get(RADIUS);
    }

    public int coreColor() {
        return this.entityData.get(CORE);
    }

    public int glowColor() {
        return this.entityData.get(GLOW);
    }

    public double chargeRatio() {
        return chargeRatio;
    }

    public Vec3 direction() {
        return new Vec3(this.entityData.get(DIR_X), this.entityData.get(DIR_Y), this.entityData.get(DIR_Z));
    }

    public void setDirection(Vec3 dir) {
        // A near-zero vector can't be normalised, so it falls back to +z.
        Vec3 n = dir.lengthSqr() < 1.0e-6 ? new Vec3(0, 0, 1) : dir.normalize();
        this.entityData.set(DIR_X, (float) n.x);
        this.entityData.set(DIR_Y, (float) n.y);
        this.entityData.set(DIR_Z, (float) n.z);
    }

    /**
     * Tip of the beam: position plus direction times length.
     */
    public Vec3 head() {
        return position().add(direction().scale(length()));
    }

    /**
     * fadeTicks restarts only on first entry, so repeated calls don't extend the fade.
     */
    public void fade() {
        if (state() != STATE_FADING) {
            setState(STATE_FADING);
            fadeTicks = 0;
        }
    }

    // -- tick --

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            clientLengthO = clientLength;
            float target = length();
            // Moves 60% of the gap per tick and snaps under 0.05; from 0 toward 10 it reads 6,
            // 8.4, 9.36 and so on.
            clientLength += (target - clientLength) * 0.6f;
            if (Math.abs(target - clientLength) < 0.05f) {
                clientLength = target;
            }
            return;
        }

        ServerLevel level = (ServerLevel) level();
        LivingEntity owner = owner();
        Technique technique = technique();

        if (state() == STATE_FADING) {
            // Fading ticks 1 to 8 keep the beam; the ninth releases the owner's slot and discards
            // it.
            if (++fadeTicks > 8) {
                release(owner);
                discard();
            }
            return;
        }

        // A missing, dead or other-level owner fades the beam instead of letting it hang.
        if (owner == null || !owner.isAlive() || owner.level() != level) {
            fade();
            return;
        }

        // steer toward the owner's view (homing)
        Vec3 look = owner.getViewVector(1.0f);
        Vec3 dir = direction();
        // Blends 12% of the steer value toward the look each tick; steer 1 closes 12% of the gap
        // before renormalising.
        double lerp = technique.steer() * 0.12;
        setDirection(dir.add(look.subtract(dir).scale(lerp)));
        dir = direction();
        // Re-anchored with the new direction so the origin stays in front of the owner.
        setPos(origin(owner, dir));

        // While clashing the beam still follows and steers but doesn't grow, time out or deal
        // damage.
        if (state() == STATE_CLASHING) {
            return; // the clash manager drives the beam while clashing
        }

        firingTicks++;
        // Lifetime is duration plus 20 ticks per full charge; duration 60 and charge 0.5 fade on
        // firing tick 71.
        if (firingTicks > technique.duration() + (int) (chargeRatio * 20)) {
            fade();
            return;
        }

        float newLength = Math.min(technique.maxLength(), length() + (float) technique.speed());

        // terrain stops the beam: measure to the block hit
        Vec3 start = position();
        Vec3 probe = start.add(dir.scale(newLength));
        // Collider shapes only, fluids ignored, so water doesn't stop the beam.
        BlockHitResult blockHit = level.clip(
                new ClipContext(start, probe, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        boolean blocked = blockHit.getType() == HitResult.Type.BLOCK;
        if (blocked) {
            newLength = (float) start.distanceTo(blockHit.getLocation());
        }

        // Damage uses the clipped length, so entities behind the wall are out of reach.
        LivingEntity hit = hurtAlong(level, owner, technique, start, dir, newLength);

        if (hit != null && !technique.penetratesEntities()) {
            // A non-penetrating beam stops at the hit's center, at least 0.5 away, explodes there
            // and fades.
            newLength = (float) Math.max(0.5, start.distanceTo(hit.getBoundingBox().getCenter()));
            explodeAt(level, owner, technique, start.add(dir.scale(newLength)));
            fade();
            setLength(newLength);
            return;
        }

        setLength(newLength);

        if (blocked) {
            blockedTicks++;
            long time = level.getGameTime();
            if (time >= nextExplosion) {
                // Trench techniques explode every 5 ticks while blocked, others every 12.
                nextExplosion = time + (technique.trench() ? 5 : 12);
                explodeAt(level, owner, technique, blockHit.getLocation());
            }
            // Trench beams keep pushing into terrain; others give up after 20 blocked ticks.
            if (!technique.trench() && blockedTicks > 20) {
                fade();
            }
        }

        // only clashable techniques enter a tug-of-war
        if (technique.clashable()) {
            BeamClashManager.detect(level, this);
        }

        // Loop sound every 10 firing ticks at the beam's tip.
        if (firingTicks % 10 == 0) {
            level.playSound(null, head().x, head().y, head().z,
                    ModSounds.BEAM_LOOP.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
        }
    }

    /** Sweeps entities along the beam body; returns the nearest one touched (for stopping). */
    private @Nullable LivingEntity hurtAlong(ServerLevel level, LivingEntity owner, Technique technique,
                                             Vec3 start, Vec3 dir, double length) {
        // Broad phase: a box around the segment, padded by radius plus 0.5; each candidate is then
        // tested against the segment itself.
        double radius = radius();
        Vec3 end = start.add(dir.scale(length));
        AABB box = new AABB(start, end).inflate(radius + 0.5);
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e != owner && e.isAlive() && !e.isSpectator());

        long now = level.getGameTime();
        LivingEntity stopper = null;
        double nearestAlong = Double.MAX_VALUE;
        BalanceConfig cfg = ConfigManager.balance();
        Fighter attacker = Fighter.of(owner);

        for (LivingEntity candidate : candidates) {
            if (!CombatSystem.canHarm(owner, candidate)) continue;
            Vec3 center = candidate.getBoundingBox().getCenter();
            // Projection of the candidate's center onto the beam, clamped to the segment, gives
            // the nearest beam point.
            double along = Math.max(0, Math.min(length, center.subtract(start).dot(dir)));
            Vec3 closest = start.add(dir.scale(along));
            double reach = radius + candidate.getBbWidth() * 0.5;
            // Radius 0.5 and width 0.6 give reach 0.8; with height 1.8 the limit is 0.64 + 0.45 =
            // 1.09 squared blocks.
            if (closest.distanceToSqr(center) > reach * reach + candidate.getBbHeight() * 0.25) continue;

            // The stopper is picked before the cooldown check, so a target on cooldown still stops
            // the beam.
            if (along < nearestAlong) {
                nearestAlong = along;
                stopper = candidate;
            }
            Long last = hitCooldowns.get(candidate.getId());
            if (last != null && now - last < 5) continue;
            hitCooldowns.put(candidate.getId(), now);

            // invulnerable targets take nothing
            RuntimeState targetRuntime = CombatSystem.runtime(candidate);
            if (targetRuntime != null && targetRuntime.invulnerableUntil > now) continue;

            Fighter defender = Fighter.of(candidate);
            // Guard counts only if the target is guarding and facing the owner; GUARD implies
            // targetRuntime is non-null.
            DamageMath.GuardState guardState =
                    targetRuntime != null && targetRuntime.guarding && CombatSystem.facing(candidate, owner)
                            ? DamageMath.GuardState.GUARD
                            : DamageMath.GuardState.NONE;
            // each contact deals a fraction of a full ki hit
            double raw = DamageMath.ki(technique.baseDamage(), attacker.stat(StatType.KI_OUTPUT),
                    chargeRatio, attacker.kiMultiplier(cfg), cfg) * 0.3;
            double damage = DamageMath.finalDamage(raw, attacker.battlePower(), defender.battlePower(),
                    defender.stat(StatType.DEFENSE), defender.defenseMultiplier(cfg), guardState, defender.fatigue(), cfg);
            // Spirit cuts damage by 0.2% per point, capped at 50%: spirit 100 removes 20%, 250 or
            // more removes half.
            damage *= 1.0 - Math.min(0.5, defender.stat(StatType.SPIRIT) * 0.002);

            // guarding drains stamina; empty stamina breaks the guard
            if (guardState == DamageMath.GuardState.GUARD
                    && candidate instanceof ServerPlayer sp) {
                var data = PlayerManager.data(sp);
                // Costs 4 plus half the raw damage; if stamina can't cover it the guard breaks and
                // the target is stunned for 20 ticks.
                if (!PlayerManager.spendStamina(data, 4.0 + raw * 0.5)) {
                    targetRuntime.guarding = false;
                    targetRuntime.stunnedUntil = now + 20;
                    targetRuntime.stateDirty = true;
                }
            }
            DamageSource source =
                    TenkaichiDamage.source(level, TenkaichiDamage.KI_BEAM, this, owner);
            TenkaichiDamage.hurt(candidate, level, source, (float) damage);
            // Pushed along the beam, 0.25 when guarding and 0.7 otherwise, with a 0.05 lift.
            CombatSystem.knockback(candidate, dir.scale(guardState == DamageMath.GuardState.GUARD ? 0.25 : 0.7).add(0, 0.05, 0));
            if (targetRuntime != null) {
                targetRuntime.lastCombat = now;
                targetRuntime.charging = false;
                // brief stun, shorter when guarding
                targetRuntime.stunnedUntil = Math.max(targetRuntime.stunnedUntil, now + (guardState == DamageMath.GuardState.GUARD ? 3 : 8));
            }
            RuntimeState attackerRuntime = CombatSystem.runtime(owner);
            if (attackerRuntime != null) {
                attackerRuntime.lastCombat = now;
                // Adds this contact's damage to the owner's running total for the target id.
                attackerRuntime.damageDealt.merge(candidate.getId(), damage, Double::sum);
            }
            if (candidate instanceof TenkaichiFighter npc) npc.onFighterHit(owner, damage);
        }
        return stopper;
    }

    private void explodeAt(ServerLevel level, LivingEntity owner, Technique technique, Vec3 pos) {
        // Explosion size follows the charge; its damage is 60% of the technique's base.
        DestructionManager.explode(level, pos, technique.explosionAt(chargeRatio),
                owner, technique.baseDamage() * 0.6, chargeRatio);
    }

    public void onClashLost() {
        fade();
    }

    /**
     * Back to firing with firingTicks set to duration minus 20, leaving about 20 ticks plus the
     * charge bonus; the new charge is clamped to 0.2 to 1.
     */
    public void onClashWon(double remainingRatio) {
        setState(STATE_FIRING);
        // leaves the beam a short remaining life
        firingTicks = Math.max(0, technique().duration() - 20);
        chargeRatio = Math.max(0.2, Math.min(1.0, remainingRatio));
    }

    private void release(@Nullable LivingEntity owner) {
        if (owner == null) return;
        RuntimeState runtime = CombatSystem.runtime(owner);
        // Cleared only if the owner's active beam is still this one, so a newer beam keeps its
        // slot.
        if (runtime != null && runtime.activeBeam == getId()) {
            runtime.activeBeam = -1;
            runtime.stateDirty = true;
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Server-side only: frees the owner's beam slot and drops the beam from any clash.
        if (!level().isClientSide()) {
            release(owner());
            BeamClashManager.onBeamRemoved(this);
        }
        super.remove(reason);
    }

    // -- entity plumbing --

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders within 256 blocks.
        return distance < 256.0 * 256.0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // beams can't be attacked
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        // beams are never saved
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
    }

    /**
     * Beams don't persist across a save, so the empty save methods are never relied on.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
