/*
 * Flies a ki blast in a straight line each server tick, optionally bending toward a locked-on
 * target, and resolves the first living entity or solid block in its path. The static create
 * method must run before spawning, because it sets position, velocity, the synced owner, colour
 * and size, and the server-only homing target, power and technique. On the client, tick only
 * extrapolates position. On the server, tick sweeps the path and hands any hit to impact, which
 * applies damage, knockback, stun and bookkeeping, then triggers a crater, an explosion or a
 * training sound and removes the blast.
 */
package com.galvatra.entity;

import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.DamageMath;
import com.galvatra.combat.Fighter;
import com.galvatra.combat.TenkaichiDamage;
import com.galvatra.combat.TenkaichiFighter;
import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.ki.SkillStyle;
import com.galvatra.ki.Technique;
import com.galvatra.ki.Techniques;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModEntities;
import com.galvatra.registry.ModSounds;
import com.galvatra.stats.StatType;
import com.galvatra.world.DestructionManager;

import java.util.Optional;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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

/** Straight-flying ki blast. Owner/colour/size/training flag are synced to the client. */
public class KiBlastEntity extends Entity {
    /**
     * Holds the caster's entity id; the default of -1 means no owner, and owner() resolves it
     * against the level each time it is called.
     */
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(KiBlastEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(KiBlastEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.defineId(KiBlastEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> TRAINING = SynchedEntityData.defineId(KiBlastEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Counts server ticks lived and is compared against technique.duration() in tick.
     */
    private int life;
    /**
     * Entity id of the lock-on target; any negative value disables homing.
     */
    private int homingTarget = -1;
    /**
     * Multiplies technique.baseDamage() in the non-training damage formula.
     */
    private double power = 1.0;
    /** The technique that fired this blast — drives damage, size and impact scale. */
    private Technique technique = Techniques.KI_BLAST;

    public KiBlastEntity(EntityType<? extends KiBlastEntity> type, Level level) {
        super(type, level);
        // Vanilla movement is bypassed; tick moves the blast itself with setPos after its own
        // block and entity checks.
        this.noPhysics = true;
    }

    /** Spawn a blast of the given technique heading forward from its owner. */
    public static KiBlastEntity create(ServerLevel level, LivingEntity owner, Technique technique,
                                       int color, int homingTarget, double power) {
        KiBlastEntity blast = new KiBlastEntity(ModEntities.KI_BLAST.get(), level);
        Vec3 look = owner.getViewVector(1.0F);
        // The cross product with straight up gives a horizontal sideways axis; looking straight up
        // or down makes it near zero, so ZERO is used instead of normalizing a degenerate vector.
        Vec3 side = look.cross(new Vec3(0, 1, 0));
        side = side.lengthSqr() < 1.0e-6 ? Vec3.ZERO
                : side.normalize().scale((owner.getRandom().nextBoolean() ? 0.3 : -0.3) * owner.getScale());
        // For an owner of scale 1 this starts 0.3 below eye level, 0.8 along the look direction
        // and 0.3 randomly left or right.
        blast.setPos(owner.getEyePosition().add(0, -0.3 * owner.getScale(), 0).add(look.scale(0.8)).add(side));
        // technique.speed() is the distance travelled per tick.
        blast.setDeltaMovement(look.scale(technique.speed()));
        blast.entityData.set(OWNER, owner.getId());
        blast.entityData.set(COLOR, color);
        // The technique radius becomes the synced size, which widens both the candidate sweep and
        // each entity's hitbox in tick.
        blast.entityData.set(SIZE, (float) technique.radius());
        blast.homingTarget = homingTarget;
        blast.power = power;
        blast.technique = technique;
        return blast;
    }

    /** Training mode: hits deal a token 1 damage and count as training hits; no explosion, only a sound. */
    public void setTraining(boolean training) { this.entityData.set(TRAINING, training); }
    public boolean isTraining() { return this.entityData.get(TRAINING); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER, -1);
        builder.define(COLOR, 0x9FD8FF);
        builder.define(SIZE, 0.28F);
        builder.define(TRAINING, false);
    }

    public int color() { return this.entityData.get(COLOR); }
    public float size() { return this.entityData.get(SIZE); }

    /** The caster, if still loaded. */
    public @Nullable LivingEntity owner() {
        // Returns null when the id is -1, the entity is unloaded, or it is not a LivingEntity.
        return level().getEntity(this.entityData.get(OWNER)) instanceof LivingEntity living ? living : null;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 motion = getDeltaMovement();
        // The client only extrapolates along the synced motion; lifetime, homing and collision run
        // only on the server.
        if (level().isClientSide()) {
            setPos(position().add(motion));
            return;
        }
        ServerLevel level = (ServerLevel) level();
        // Pre-increment means a duration of 40 allows 40 moving ticks, and the blast is discarded
        // on the 41st.
        if (++life > technique.duration()) { discard(); return; }

        // Mild homing toward the lock-on target (re-steer this tick's motion).
        if (homingTarget >= 0 && level.getEntity(homingTarget) instanceof LivingEntity t && t.isAlive()) {
            // want points at the target centre at the current speed, and motion moves toward it by
            // the steer fraction; with steer 0.25, motion (1,0,0) and want (0,0,1) give
            // (0.75,0,0.25), so the speed also dips slightly.
            Vec3 want = t.getBoundingBox().getCenter().subtract(position()).normalize().scale(motion.length());
            motion = motion.add(want.subtract(motion).scale(technique.steer()));
            setDeltaMovement(motion);
        }

        Vec3 from = position();
        Vec3 to = from.add(motion);
        // Stop the blast on solid blocks instead of ghosting through walls.
        BlockHitResult block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Truncating the segment at the block keeps entities behind a wall from being hit.
        Vec3 end = block.getType() == HitResult.Type.BLOCK ? block.getLocation() : to;

        LivingEntity owner = owner();
        // This coarse box only gathers candidates; the exact segment test against each inflated
        // hitbox follows.
        AABB sweep = new AABB(from, end).inflate(size() + 0.3);
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, sweep,
                e -> e != owner && e.isAlive() && !e.isSpectator())) {
            // Without a loaded owner, no canHarm check is made and any living non-spectator can be
            // hit.
            if (owner != null && !CombatSystem.canHarm(owner, e)) continue;
            // Of all boxes the segment crosses, the one whose entry point is nearest the start
            // wins, by squared distance.
            Optional<Vec3> clip = e.getBoundingBox().inflate(size()).clip(from, end);
            if (clip.isPresent()) {
                double d = from.distanceToSqr(clip.get());
                if (d < best) { best = d; hit = e; }
            }
        }
        // Entity hits take priority because the segment already stops at the block, so any entity
        // found lies in front of it.
        if (hit != null) {
            impact(level, owner, hit, hit.getBoundingBox().getCenter());
            return;
        }
        if (block.getType() == HitResult.Type.BLOCK) {
            impact(level, owner, null, block.getLocation());
            return;
        }
        // Nothing was hit, so the full motion is applied.
        setPos(to);
    }

    private void impact(ServerLevel level, @Nullable LivingEntity owner, @Nullable LivingEntity target, Vec3 pos) {
        long now = level.getGameTime();
        if (target != null) {
            RuntimeState rt = CombatSystem.runtime(target);
            // The blast skips one motion step past the invulnerable target and keeps flying; no
            // explosion and no discard happen.
            if (rt != null && rt.invulnerableUntil > now) {
                // Target is invulnerable: pass on through it.
                setPos(pos.add(getDeltaMovement()));
                return;
            }
            BalanceConfig cfg = ConfigManager.balance();
            Fighter defender = Fighter.of(target);
            // Guarding counts only when the target's runtime says so, the owner is known and the
            // target faces the owner.
            DamageMath.GuardState guard = (rt != null && rt.guarding && owner != null
                    && CombatSystem.facing(target, owner)) ? DamageMath.GuardState.GUARD : DamageMath.GuardState.NONE;
            if (isTraining()) {
                // Training hits are counted and deal a token 1 damage.
                if (rt != null) rt.trainingHits++;
                TenkaichiDamage.hurt(target, level,
                        TenkaichiDamage.source(level, TenkaichiDamage.KI_BLAST, this, owner), 1.0F);
            } else {
                // With no owner, the defender's own stats stand in for the attacker in the
                // formula.
                Fighter attacker = owner == null ? defender : Fighter.of(owner);
                double base = DamageMath.ki(technique.baseDamage() * power,
                        attacker.stat(StatType.KI_OUTPUT), 1.0, attacker.kiMultiplier(cfg), cfg);
                double damage = DamageMath.finalDamage(base, attacker.battlePower(), defender.battlePower(), defender.stat(StatType.DEFENSE),
                        defender.defenseMultiplier(cfg), guard, defender.fatigue(), cfg);
                DamageSource src = TenkaichiDamage.source(level, TenkaichiDamage.KI_BLAST, this, owner);
                TenkaichiDamage.hurt(target, level, src, (float) damage);
                // The push follows the flight direction, 0.1 when guarded and 0.35 otherwise, plus
                // 0.08 upward.
                CombatSystem.knockback(target,
                        getDeltaMovement().normalize().scale(guard == DamageMath.GuardState.GUARD ? 0.1 : 0.35)
                                .add(0, 0.08, 0));
                if (rt != null) {
                    rt.lastCombat = now;
                    rt.charging = false;
                    // Stun applies only once poise has expired; max never shortens a longer
                    // existing stun, and guarded hits stun for 2 ticks against 5.
                    if (rt.poiseUntil <= now) {
                        rt.stunnedUntil = Math.max(rt.stunnedUntil, now + (guard == DamageMath.GuardState.GUARD ? 2 : 5));
                    }
                }
                if (owner != null) {
                    RuntimeState ownerRuntime = CombatSystem.runtime(owner);
                    // damageDealt keeps a running total per target id, summing repeated hits.
                    if (ownerRuntime != null) { ownerRuntime.lastCombat = now; ownerRuntime.damageDealt.merge(target.getId(), damage, Double::sum); }
                }
                // Let NPC fighters react to the hit.
                if (target instanceof TenkaichiFighter npc && owner != null) npc.onFighterHit(owner, damage);
            }
        }
        // Big Bang-style blasts leave a crater, others explode; training blasts only play a sound.
        if (!isTraining()) {
            // BIG_BANG-style techniques leave a crater that deals half the base damage; all other
            // techniques use explode with zero extra arguments.
            if (SkillStyle.of(technique.id()) == SkillStyle.BIG_BANG) {
                DestructionManager.crater(level, pos, technique.explosionRadius(),
                        owner, technique.baseDamage() * 0.5, 1.0);
            } else {
                DestructionManager.explode(level, pos, technique.explosionRadius(),
                        owner, 0, 0);
            }
        } else {
            level.playSound(null, pos.x, pos.y, pos.z, ModSounds.KI_IMPACT.get(),
                    SoundSource.PLAYERS, 0.6F, 1.4F);
        }
        // Both entity and block impacts end here; only the invulnerable pass-through returns
        // earlier.
        discard();
    }

    /**
     * Blasts take no damage, so other attacks cannot destroy them.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    @Override public boolean isPickable() { return false; }
    @Override protected void readAdditionalSaveData(ValueInput input) { }
    @Override protected void addAdditionalSaveData(ValueOutput output) { }
    /**
     * Blasts are never written to disk, which is why life, homing, power and technique need no
     * save data.
     */
    @Override public boolean shouldBeSaved() { return false; }
}
