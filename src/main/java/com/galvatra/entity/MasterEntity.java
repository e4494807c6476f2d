package com.galvatra.entity;

import com.galvatra.anim.AnimClip;
import com.galvatra.combat.CombatSystem;
import com.galvatra.entity.ai.FighterMovement;
import com.galvatra.form.FormDefinition;
import com.galvatra.ki.Techniques;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.race.Race;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.stats.StatBlock;
import com.galvatra.stats.StatType;
import com.galvatra.training.Lessons;
import com.galvatra.world.Landmarks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** A trainer NPC. It opens a lesson menu, spars, runs ki-blast drills and can act as a trial
 *  opponent or as a mirror of a player. It never attacks on its own and only takes damage from
 *  its sparring partner.
 *
 *      Sessions (only while the partner is alive and loaded):
 *          • spar   — a close-range brawl; every hit the partner lands scores a training point.
 *          • drill  — it keeps its distance and fires slow training ki blasts; every shot scores
 *                     the partner a training point.
 *          • trial  — it fights at a fraction of the player's own stats and also throws ki blasts
 *                     at range.
 *
 *  Masters bound to a landmark are removed once {@link Landmarks} reports them stale.
 */
public class MasterEntity extends FighterNpc {

    /**
     * Synced MasterKind ordinal. kind() reads it through byOrdinal, so an out-of-range value shows
     * as MASTER.
     */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(MasterEntity.class, EntityDataSerializers.INT);

    /** Entity id of the player this master mirrors; -1 when it is not a mirror. */
    private static final EntityDataAccessor<Integer> MIRROR =
            SynchedEntityData.defineId(MasterEntity.class, EntityDataSerializers.INT);

    private @Nullable BlockPos home;
    private @Nullable String landmark;
    private int landmarkGeneration;
    private boolean trial;

    /**
     * -1 means no partner. partner() treats any negative id as none.
     */
    private int sparringPartner = -1;
    private int drillPartner = -1;
    /**
     * Game tick of the next allowed ki blast. Trial sparring and drills both use this one field.
     */
    private long nextDrillShot;
    /**
     * Light attacks landed in the current combo. sparTick resets it after three.
     */
    private int comboHits;

    public MasterEntity(EntityType<? extends MasterEntity> type, Level level) {
        super(type, level);
        // Masters start with a flat 40 in every stat.
        StatBlock s = new StatBlock();
        for (StatType t : StatType.all()) s.set(t, 40);
        applyStats(s, Race.HUMAN);
        // Keeps the master from despawning like an ordinary mob.
        setPersistenceRequired();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(KIND, 0);
        builder.define(MIRROR, -1);
    }

    public MasterKind kind() { return MasterKind.byOrdinal(entityData.get(KIND)); }

    public void setKind(MasterKind kind) {
        entityData.set(KIND, kind.ordinal());
        // A plain MASTER has its custom name cleared. Every other kind is named from its
        // translation key.
        setCustomName(kind == MasterKind.MASTER ? null : Component.translatable(kind.translationKey()));
    }

    public void setHome(@Nullable BlockPos home) { this.home = home; }
    public void setLandmark(String landmark, int generation) {
        this.landmark = landmark;
        this.landmarkGeneration = generation;
    }

    /** Whether this master no longer belongs to its landmark. Trial masters never count as stale. */
    public boolean isStaleLandmarkMaster() {
        // Trial masters return false before Landmarks is consulted.
        return !trial && Landmarks.isStaleMaster(landmark, landmarkGeneration, home);
    }

    public boolean inTrial() { return trial; }

    /** Turn this master into a mirror of the player: the player's race and form, at 60% of the
     *  player's own stats. */
    public void prepareMirror(ServerPlayer player, PlayerData data, FormDefinition form) {
        trial = true;
        entityData.set(MIRROR, player.getId());
        StatBlock s = new StatBlock();
        for (StatType t : StatType.all()) {
            // Each stat is 60% of the player's, with a floor of 5. For example, 100 becomes 60,
            // and 3 rounds to 2 and is raised to 5.
            s.set(t, Math.max(5, (int) Math.round(data.stat(t) * 0.6)));
        }
        applyStats(s, data.race());
        setFighterForm(form.id);
        setCustomName(Component.translatable("entity.galvatra.mirror",
                player.getName(), Component.translatable(form.name)));
        lookAtPoint(player.getBoundingBox().getCenter());
    }

    public int mirrorOf() { return entityData.get(MIRROR); }

    /** Make this master a trial opponent at 90% of the player's own stats. */
    public void prepareTrial(ServerPlayer player, PlayerData data) {
        trial = true;
        StatBlock s = new StatBlock();
        for (StatType t : StatType.all()) {
            // Each stat is 90% of the player's, with a floor of 5. For example, 50 becomes 45.
            s.set(t, Math.max(5, (int) Math.round(data.stat(t) * 0.9)));
        }
        applyStats(s, Race.HUMAN);
        lookAtPoint(player.getBoundingBox().getCenter());
    }

    public void startTrialFight(ServerPlayer player) {
        trial = true;
        sparringPartner = player.getId();
        comboHits = 0;
        // The first trial ki blast comes no sooner than 40 ticks after the fight starts.
        nextDrillShot = level().getGameTime() + 40;
        setTarget(player);
    }

    /** Send the player this master's lesson menu. */
    public void openMenu(ServerPlayer player) {
        PlayerData data = PlayerManager.data(player);
        CompoundTag tag = new CompoundTag();
        tag.putString("mode", "menu");
        tag.putInt("master", getId());
        tag.putInt("kind", kind().ordinal());
        tag.putInt("sessions", data.trainingSessions());
        tag.putFloat("fatigue", (float) data.fatigue());
        tag.putLong("tp", data.trainingPoints());
        ListTag list = new ListTag();
        for (Lessons.Lesson l : Lessons.forMaster(kind())) {
            CompoundTag e = new CompoundTag();
            e.putString("id", l.id());
            e.putInt("state", Lessons.state(player, data, l));
            e.putInt("price", l.price());
            e.putBoolean("trial", l.trial());
            e.putLong("bp", l.battlePower());
            list.add(e);
        }
        tag.put("lessons", list);
        Services.NETWORK.sendToPlayer(player, new Packets.OpenScreen(PlayerManager.SCREEN_TRAINING, tag));
    }

    /* ----- persistence ----- */

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The kind is stored by ordinal, so reordering MasterKind constants changes what existing
        // saves load as.
        output.putInt("master_kind", kind().ordinal());
        if (home != null) {
            // Written as [x, y, z]. On load, an array of any other length is dropped and home
            // becomes null.
            output.putIntArray("master_home", new int[] {home.getX(), home.getY(), home.getZ()});
        }
        // The landmark and its generation are always written together.
        if (landmark != null) {
            output.putString("master_landmark", landmark);
            output.putInt("master_landmark_generation", landmarkGeneration);
        }
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing or unknown kind loads as MASTER.
        MasterKind loaded = MasterKind.byOrdinal(input.getIntOr("master_kind", 0));
        entityData.set(KIND, loaded.ordinal());
        // A custom name already present in the save is kept. The kind's name is filled in only
        // when there is none.
        if (loaded != MasterKind.MASTER && getCustomName() == null) {
            setCustomName(Component.translatable(loaded.translationKey()));
        }
        home = input.getIntArray("master_home").filter(a -> a.length == 3)
                .map(a -> new BlockPos(a[0], a[1], a[2])).orElse(null);
        landmark = input.getString("master_landmark").orElse(null);
        landmarkGeneration = input.getIntOr("master_landmark_generation", 0);
    }

    /**
     * Trial masters are never written to disk.
     */
    @Override public boolean shouldBeSaved() { return !trial && super.shouldBeSaved(); }

    /* ----- goals & behaviour ----- */

    public static AttributeSupplier.Builder createAttributes() {
        return createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    @Override
    protected void registerGoals() {
        // No attack goal: this NPC never picks a fight on its own.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand clicks pass, so one right-click runs the interaction once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (player instanceof ServerPlayer sp) {
            PlayerData data = PlayerManager.data(sp);
            // A player without a created character is sent to the creator instead of the menu.
            if (!data.isCreated()) {
                PlayerManager.openCreator(sp);
                return InteractionResult.SUCCESS;
            }
            // Trial masters pass here and open no menu.
            if (trial) return InteractionResult.PASS; // trial masters don't open the menu
            openMenu(sp);
        }
        return InteractionResult.SUCCESS;
    }

    /* ----- sessions ----- */

    public void startSparring(ServerPlayer player) {
        sparringPartner = player.getId();
        comboHits = 0;
        setTarget(player);
        player.sendSystemMessage(Component.translatable("message.galvatra.sparring_start"));
    }

    public void startDrill(ServerPlayer player) {
        drillPartner = player.getId();
        nextDrillShot = level().getGameTime() + 40;
        player.sendSystemMessage(Component.translatable("message.galvatra.drill_start"));
    }

    /** Stop whatever {@code player} was being trained in (spar or drill). */
    public void stopSession(ServerPlayer player) {
        // Only sessions owned by this player are cleared. Guarding and flight are reset in every
        // case.
        if (sparringPartner == player.getId()) {
            sparringPartner = -1;
            setTarget(null);
        }
        if (drillPartner == player.getId()) {
            drillPartner = -1;
        }
        runtime.guarding = false;
        setFighterFlying(false);
    }

    private @Nullable ServerPlayer partner(int id) {
        if (id < 0) return null;
        var e = level().getEntity(id);
        // Returns null for a missing entity, a non-player, or a dead player. The caller then
        // clears the stored id.
        return (e instanceof ServerPlayer sp && sp.isAlive()) ? sp : null;
    }

    /** Masters hold back: half damage in trials, a fifth otherwise. */
    @Override public double outgoingDamageScale() { return trial ? 0.5 : 0.20; }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        long now = level.getGameTime();
        // The stale check runs every 40 ticks. Returning after discard keeps a removed master from
        // running session logic.
        if (now % 40 == 0 && isStaleLandmarkMaster()) {
            discard();
            return;
        }

        ServerPlayer spar = partner(sparringPartner);
        // Drops a partner who died or is no longer in this level.
        if (sparringPartner >= 0 && spar == null) sparringPartner = -1;
        ServerPlayer drill = partner(drillPartner);
        if (drillPartner >= 0 && drill == null) drillPartner = -1;

        // Sparring takes precedence over a drill when the master has both partners.
        if (spar != null) {
            sparTick(level, spar, now);
        } else if (drill != null) {
            drillTick(level, drill, now);
        } else {
            // While idle it heals 2 HP every 10 ticks, which is 4 HP per second at 20 ticks per
            // second.
            if (getHealth() < getMaxHealth() && now % 10 == 0) heal(2.0f);
            if (isFighterFlying()) setFighterFlying(false);
            // 36 is 6 squared, so it walks home only when more than 6 blocks from the home block's
            // centre. A new path is requested every 20 ticks.
            if (home != null && !trial && home.distToCenterSqr(position()) > 36.0 && now % 20 == 0) {
                getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.8);
            }
        }
    }

    /** Spar: close in on the partner, guard against their attacks now and then, and throw light
     *  attacks in short combos followed by a power-up pause. In trials it also fires ki blasts at range. */
    private void sparTick(ServerLevel level, ServerPlayer target, long now) {
        // While stunned it neither moves, guards nor attacks.
        if (isStunned()) return;
        lookAtPoint(target.getBoundingBox().getCenter());

        double dist = distanceTo(target);
        // The partner counts as airborne when off the ground or more than 2 blocks above or below
        // the master.
        boolean airborne = !target.onGround() || Math.abs(target.getY() - getY()) > 2.0;
        if (airborne != isFighterFlying()) setFighterFlying(airborne);

        PlayerData targetData = PlayerManager.data(target);
        RuntimeState targetRuntime = targetData.runtime();

        // Trial fights mix in ki blasts while the player keeps their distance.
        if (trial && dist > 6.0 && now >= nextDrillShot) {
            // The next trial blast comes 30 to 54 ticks later.
            nextDrillShot = now + 30 + getRandom().nextInt(25);
            KiBlastEntity blast = KiBlastEntity.create(level, this, Techniques.KI_BLAST, 0xBFE6FF, -1, 0.0);
            level.addFreshEntity(blast);
            CombatSystem.anim(this,
                    getRandom().nextBoolean() ? AnimClip.KI_BLAST_LEFT : AnimClip.KI_BLAST_RIGHT, 6, 0);
            CombatSystem.playSound(level, this, ModSounds.KI_BLAST.get(), 0.8f, 1.1f);
        }

        // Beyond 3 blocks it only chases. Guarding and attacking happen only in close range.
        if (dist > 3.0) {
            // Fly after a partner who is off the ground, walk otherwise.
            if (airborne) {
                FighterMovement.flyToward(this, target.getBoundingBox().getCenter(), 0.6, 0.3);
            } else {
                getNavigation().moveTo(target, 1.1);
            }
            return;
        }

        // Stops pathing so it holds position while trading blows.
        getNavigation().stop();

        // If the partner attacked within the last 2 ticks, it guards with a 35% chance each tick.
        if (targetRuntime.lastAttack >= now - 2 && getRandom().nextFloat() < 0.35f) {
            runtime.guarding = true; // block the flurry
            runtime.guardStart = now;
        } else {
            runtime.guarding = false;
            // Outside trials it stops attacking once the partner is at or below 35% health. At 20
            // max health, that is 7 HP or less.
            if (now >= runtime.nextAttackAllowed && (trial || target.getHealth() > target.getMaxHealth() * 0.35f)) {
                // After three hits it resets the combo and waits 30 ticks with a power-up
                // animation.
                if (comboHits >= 3) {
                    comboHits = 0;
                    runtime.nextAttackAllowed = now + 30;
                    CombatSystem.anim(this, AnimClip.POWER_UP, 10, 0);
                } else if (CombatSystem.lightAttack(this, now)) {
                    comboHits++;
                    // Adds 6 ticks to the current value of nextAttackAllowed, not to now.
                    runtime.nextAttackAllowed = runtime.nextAttackAllowed + 6;
                }
            }
        }
    }

    /** Drill: stay 6–14 blocks from the player and keep firing slow training ki blasts. */
    private void drillTick(ServerLevel level, ServerPlayer target, long now) {
        lookAtPoint(target.getBoundingBox().getCenter());

        double dist = distanceTo(target);
        if (dist < 6.0) {
            // The retreat direction is horizontal only. If the two positions share x and z, the
            // vector is zero and the move target is the master's own spot.
            Vec3 away = position().subtract(target.position()).multiply(1, 0, 1).normalize();
            getNavigation().moveTo(getX() + away.x * 3, getY(), getZ() + away.z * 3, 0.9);
        } else if (dist > 14.0) {
            getNavigation().moveTo(target, 1.0);
        } else {
            getNavigation().stop();
        }

        if (now >= nextDrillShot) {
            // Drill shots come every 16 to 25 ticks.
            nextDrillShot = now + 16 + getRandom().nextInt(10);
            KiBlastEntity blast = KiBlastEntity.create(level, this, Techniques.KI_BLAST, 0x7CFFB0, -1, 0.0);
            // Blasts fly at 45% of their launch speed.
            blast.setDeltaMovement(blast.getDeltaMovement().scale(0.45));
            blast.setTraining(true);
            level.addFreshEntity(blast);
            CombatSystem.anim(this, getRandom().nextBoolean() ? AnimClip.KI_BLAST_LEFT : AnimClip.KI_BLAST_RIGHT, 6, 0);
            CombatSystem.playSound(level, this, ModSounds.KI_BLAST.get(), 0.6f, 1.3f);
            // Every shot fired at the partner scores them a training point.
            PlayerData targetData = PlayerManager.data(target);
            // The point is scored when the shot is fired, whether or not it hits.
            targetData.runtime().trainingScore++;
        }
    }

    /** Award a point for every hit the sparring partner lands on the master. */
    @Override public void onFighterHit(LivingEntity attacker, double dmg) {
        super.onFighterHit(attacker, dmg);
        // Only the sparring partner scores here. Hits from a drill partner or anyone else score
        // nothing.
        if (attacker.getId() == sparringPartner && attacker instanceof ServerPlayer sp) {
            PlayerManager.data(sp).runtime().trainingScore++;
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only the sparring partner can hurt the master, and never below 1 HP; everything else is ignored.
        var attacker = source.getEntity();
        if (attacker != null && attacker.getId() == sparringPartner) {
            // Damage is capped so at least 1 HP remains. For example, at 10 health a 15-damage hit
            // becomes 9, and at 1 health it becomes 0 and is refused.
            amount = Math.min(amount, Math.max(0.0f, getHealth() - 1.0f));
            if (amount <= 0) return false;
            return super.hurtServer(level, source, amount);
        }
        // With no sparring partner, the master takes no damage from any source, including trial
        // masters whose fight has not started.
        return false;
    }

    @Override public boolean removeWhenFarAway(double distSq) { return false; }

    @Override
    public boolean isPushable() { return sparringPartner >= 0; }
}
