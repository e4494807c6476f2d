/*
 * Abstract pathfinding mob that carries its own stat block, race and ki pool so the shared combat
 * code can drive it through TenkaichiFighter the same way it drives any fighter. applyStats
 * installs stats and race, then rebuilds max health, health and ki from them. Each server tick
 * runs CombatSystem.tickFighter, regenerates ki at the passive or charging rate, and copies the
 * runtime flags and ki ratio into synced data that client renderers read through the visual
 * accessors. Stats, race and ki go into save data; form and flying exist only as synced values.
 */
package com.galvatra.entity;

import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.TenkaichiFighter;
import com.galvatra.config.ConfigManager;
import com.galvatra.ki.BeamClashManager;
import com.galvatra.player.RuntimeState;
import com.galvatra.race.Race;
import com.galvatra.stats.DerivedStats;
import com.galvatra.stats.StatBlock;
import com.galvatra.stats.StatType;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Base of the tenkaichi NPCs: holds their stats, race and ki, and wires the
 * {@link TenkaichiFighter} interface so {@link CombatSystem}
 * can run the same combat logic for them.
 */
public abstract class FighterNpc extends PathfinderMob implements TenkaichiFighter {

    // -- synced data (drives rendering on clients) --
    private static final EntityDataAccessor<String> FORM = SynchedEntityData.defineId(FighterNpc.class, EntityDataSerializers.STRING);
    /**
     * Bit flags from runtime.flags(now); tick writes them only when the value changes.
     */
    private static final EntityDataAccessor<Integer> FLAGS = SynchedEntityData.defineId(FighterNpc.class, EntityDataSerializers.INT);
    /**
     * Ki as a fraction of max ki; tick resyncs it only after it drifts more than 0.02, so small
     * regen steps don't resend it every tick.
     */
    private static final EntityDataAccessor<Float> KI_RATIO = SynchedEntityData.defineId(FighterNpc.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> FLYING = SynchedEntityData.defineId(FighterNpc.class, EntityDataSerializers.BOOLEAN);

    // -- server-side state --
    protected final RuntimeState runtime = new RuntimeState();
    protected StatBlock stats = new StatBlock();
    protected Race race = Race.HUMAN;
    /**
     * Starts at 100 whatever maxKi is, until applyStats or a save load overwrites it.
     */
    protected double ki = 100;

    protected FighterNpc(EntityType<? extends FighterNpc> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // The empty string stands for "no form"; fighterForm turns it back into null.
        b.define(FORM, "");
        b.define(FLAGS, 0);
        b.define(KI_RATIO, 1f);
        b.define(FLYING, false);
    }

    // -- renderer-facing accessors (synced) --

    public int visualFlags() { return this.entityData.get(FLAGS); }
    public String visualForm() { return this.entityData.get(FORM); }
    public float visualKiRatio() { return this.entityData.get(KI_RATIO); }
    public boolean isFighterFlying() { return this.entityData.get(FLYING); }

    /**
     * Keeps the synced flag, gravity and runtime.flying in step; the fall distance is cleared on
     * takeoff so landing later doesn't count the climb.
     */
    public void setFighterFlying(boolean fly) {
        this.entityData.set(FLYING, fly);
        this.setNoGravity(fly);
        this.runtime.flying = fly;
        if (fly) this.resetFallDistance();
    }

    /**
     * Synced strings can't hold null, so null is stored as the empty string.
     */
    protected void setFighterForm(@Nullable String form) {
        this.entityData.set(FORM, form == null ? "" : form);
    }

    // -- TenkaichiFighter --

    public double maxKi() { return DerivedStats.maxKi(stats, race, ConfigManager.balance()); }

    public double ki() { return ki; }

    public StatBlock fighterStats() { return stats; }
    public Race fighterRace() { return race; }
    public @Nullable String fighterForm() {
        String f = this.entityData.get(FORM);
        return f.isEmpty() ? null : f;
    }
    /**
     * Fixed value; NPCs have no mastery progression here.
     */
    public float fighterMastery() { return 0.5f; }
    /**
     * The divisor is floored at 1 so a max ki of 0 can't divide by zero; e.g. ki 50 with max 200
     * gives 0.25.
     */
    public double fighterKiRatio() { return ki / Math.max(1.0, maxKi()); }
    public RuntimeState fighterRuntime() { return runtime; }

    /**
     * All or nothing: with ki 30 a request for 40 returns false and leaves ki at 30.
     */
    public boolean spendFighterKi(double amount) {
        if (ki < amount) return false;
        ki -= amount;
        return true;
    }

    /**
     * The damage value is unused; the hit only tells the beam clash manager this fighter was
     * attacked at the current game time.
     */
    public void onFighterHit(LivingEntity attacker, double damage) {
        BeamClashManager.onAttacked(this, level().getGameTime());
    }

    /**
     * Stats and race must be assigned before maxKi is read, and the health base value set before
     * setHealth, so both use the new block; max health is 20 plus the stat bonus.
     */
    protected void applyStats(StatBlock block, Race race) {
        this.stats = block;
        this.race = race;
        double hp = 20 + DerivedStats.bonusHealth(block, ConfigManager.balance());
        AttributeInstance max = this.getAttribute(Attributes.MAX_HEALTH);
        if (max != null) {
            max.setBaseValue(hp);
        }
        this.setHealth(getMaxHealth());
        this.ki = maxKi();
    }

    /** Server config difficulty scaled by nearby player count. */
    protected double difficultyScale() {
        // With base 1.0, scaling 0.25 and three players within 32 blocks the result is 1.0 * (1 +
        // 2 * 0.25) = 1.5; zero or one player leaves it at base.
        double base = ConfigManager.gameplay().npcDifficulty;
        int players = level().getEntitiesOfClass(Player.class,
                this.getBoundingBox().inflate(32)).size();
        return base * (1 + Math.max(0, players - 1) * ConfigManager.gameplay().npcMultiplayerScaling);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            long now = level().getGameTime();
            CombatSystem.tickFighter(this, runtime, now);

            // passive ki recovery
            double regen = DerivedStats.kiRegenPerSecond(stats, race, ConfigManager.balance()) / 20;
            if (runtime.charging) {
                regen = DerivedStats.kiChargePerSecond(stats, race, ConfigManager.balance()) / 20;
            }
            // Capped at maxKi, which is recomputed each tick from the current stats.
            ki = Math.min(maxKi(), ki + regen);

            // Cleared every tick in flight so hovering never builds up fall distance.
            if (runtime.flying) this.resetFallDistance();

            int flags = runtime.flags(now);
            if (flags != this.entityData.get(FLAGS)) this.entityData.set(FLAGS, flags);
            float ratio = (float) fighterKiRatio();
            if (Math.abs(ratio - this.entityData.get(KI_RATIO)) > 0.02f) this.entityData.set(KI_RATIO, ratio);
        }
    }

    /** True until the stun timer runs out. */
    public boolean isStunned() {
        // stunnedUntil is a game tick; the stun ends on the tick it equals the current time.
        return runtime.stunnedUntil > level().getGameTime();
    }

    /**
     * Yaw is atan2(z, x) minus 90 degrees; a target straight along +z gives atan2(1, 0) = 90, so
     * yaw 0. Pitch is negated, so a target above gives a negative pitch.
     */
    public void lookAtPoint(Vec3 target) {
        Vec3 eye = getEyePosition();
        Vec3 d = target.subtract(eye);
        double horiz = Math.sqrt(d.x * d.x + d.z * d.z);
        float yaw = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90);
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, horiz));
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
        setXRot(pitch);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Inside the invulnerability window damage is refused before vanilla handling runs.
        if (runtime.invulnerableUntil > level.getGameTime()) return false;
        boolean hurt = super.hurtServer(level, source, amount);
        // Only damage with a living source entity marks combat time and notifies the clash
        // manager.
        if (hurt && source.getEntity() instanceof LivingEntity) {
            runtime.lastCombat = level.getGameTime();
            BeamClashManager.onAttacked(this, level.getGameTime());
        }
        return hurt;
    }

    @Override
    public boolean causeFallDamage(double fall, float mult, DamageSource source) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putIntArray("tenkaichi_stats", stats.toArray());
        out.putString("tenkaichi_race", race.id());
        out.putDouble("tenkaichi_ki", ki);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // Missing keys keep current values; an unknown race id keeps the current race. Ki defaults
        // to maxKi, which is why it is read after stats and race.
        in.getIntArray("tenkaichi_stats").ifPresent(a -> stats = new StatBlock(a));
        Race loaded = Race.byId(in.getStringOr("tenkaichi_race", race.id()));
        if (loaded != null) race = loaded;
        ki = in.getDoubleOr("tenkaichi_ki", maxKi());
    }

    /**
     * Shortcut to the stat block value for one stat type.
     */
    public int stat(StatType type) {
        return stats.get(type);
    }
}
