package com.galvatra.entity;

import com.galvatra.combat.Fighter;
import com.galvatra.config.ConfigManager;
import com.galvatra.entity.ai.RaiderBrain;
import com.galvatra.player.PlayerData;
import com.galvatra.race.Race;
import com.galvatra.race.RaceMechanics;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.server.ServerEvents;
import com.galvatra.stats.StatBlock;
import com.galvatra.stats.StatType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** A hostile Saiyan fighter whose stats are rolled from the nearest player's average stat.
 *  Its combat behaviour is driven by a {@link RaiderBrain}, and it can enter a rage form. */
public class RaiderEntity extends FighterNpc implements Enemy {
    /**
     * Form id that applyRage switches the raider into.
     */
    public static final String RAGE_FORM = "galvatra:raider_rage";

    private final RaiderBrain brain = new RaiderBrain(this);
    /**
     * Set before rolling and saved with the raider, so its stats are rolled at most once.
     */
    private boolean statsRolled;

    public RaiderEntity(EntityType<? extends RaiderEntity> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2)
                .add(Attributes.FLYING_SPEED, 0.6);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players whose race hides them from this raider's senses are never targeted.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true,
                (target, lvl) -> !(target instanceof Player p
                        && RaceMechanics.hiddenFromSenses(p, PlayerManager.data(p).race(), this))));
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        // Stats are rolled before the superclass finishes the spawn.
        rollStats(level.getLevel());
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    private void rollStats(ServerLevel level) {
        if (statsRolled) return;
        statsRolled = true;
        // Scale off the nearest player's average stat, then discount it.
        int baseline = 6; // used when no created player is nearby
        Player nearest = level.getNearestPlayer(this, 64.0);
        if (nearest != null) {
            PlayerData data = PlayerManager.data(nearest);
            if (data.isCreated()) {
                // The baseline is the average stat, with a floor of 4. For example, a total of 300
                // over 6 stats gives 50.
                baseline = Math.max(4, (int) Math.round(data.stats().total() / (double) StatType.COUNT));
            }
        }
        double scale = difficultyScale();
        StatBlock s = new StatBlock();
        for (StatType t : StatType.all()) {
            // The jitter factor falls between 0.85 and 1.20.
            double jitter = 0.85 + getRandom().nextDouble() * 0.35;
            // For example, a baseline of 50 with jitter 1.0 and scale 1.0 gives round(46.0) = 46.
            // The result is never below 2.
            int v = (int) Math.max(2, Math.round(baseline * 0.92 * jitter * scale));
            s.set(t, v);
        }
        // Slightly better offense.
        s.add(StatType.STRENGTH, 2);
        s.add(StatType.KI_OUTPUT, 2);
        applyStats(s, Race.SAIYAN);
    }

    /** Movement speed scales with SPEED, is boosted while enraged and capped at the configured max flight speed. */
    public double moveSpeed(boolean enraged) {
        // At SPEED 50 the base speed is 0.85, and ×1.35 when enraged gives about 1.15. The result
        // is then capped at the configured maximum.
        double s = 0.55 + stat(StatType.SPEED) * 0.006;
        double cap = ConfigManager.gameplay().maxFlightSpeed;
        return Math.min(cap, s * (enraged ? 1.35 : 1.0));
    }

    /** Enter the rage form: offensive stats grow by a quarter, ki is refilled and 15% health restored. */
    public void applyRage() {
        setFighterForm(RAGE_FORM);
        for (StatType t : new StatType[]{StatType.STRENGTH, StatType.SPEED, StatType.KI_OUTPUT, StatType.AGILITY}) {
            // The bonus is a quarter of the current value, at least 2. For example, 40 gains 10
            // and 6 gains 2. Repeated calls stack because each uses the grown value.
            stats.add(t, Math.max(2, stats.get(t) / 4));
        }
        ki = maxKi();
        heal(getMaxHealth() * 0.15f);
    }

    /** Raiders deal reduced damage. */
    @Override public double outgoingDamageScale() { return 0.6; }

    public RaiderBrain brain() { return brain; }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Covers raiders that never went through finalizeSpawn. rollStats returns at once if stats
        // were already rolled.
        if (!statsRolled) rollStats(level);
        brain.tick(level);
    }

    @Override public boolean removeWhenFarAway(double distSq) { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("tenkaichi_stats_rolled", statsRolled);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // A raider loaded back keeps its saved stats, rage bonus included, instead of rolling anew.
        statsRolled = in.getBooleanOr("tenkaichi_stats_rolled", false);
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // It grunts only while it has a target.
        return getTarget() != null ? ModSounds.VOICE_GRUNT.get() : null;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Defeat handling runs only on the server, with the raider's battle power at death.
        if (level() instanceof ServerLevel sl) {
            ServerEvents.onFighterDefeated(sl, this, Fighter.of(this).battlePower());
        }
    }
}
