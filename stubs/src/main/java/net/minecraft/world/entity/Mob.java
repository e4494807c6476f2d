// Stand-in for Minecraft's Mob: plain working replacement for the members this mod uses (goals, target, navigation).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * On the server each tick ({@link #serverAiStep}) runs the target selector, then the goal
 * selector (priority-ordered goals with flag locking), then the navigation (straight walk to its
 * goal), then {@link #customServerAiStep}. A mob with no AI does not move at all.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected int xpReward;
    private @Nullable LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private @Nullable Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {}

    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level); }
    public PathNavigation getNavigation() { return navigation; }

    public @Nullable LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }

    @Override
    public void aiStep() {
        if (noAi) return;
        super.aiStep();
    }

    @Override
    protected void serverAiStep() {
        noActionTime++;
        ServerLevel level = (ServerLevel) level();
        // Resets idle time when a player is within 32 blocks, which Minecraft does in its despawn
        // check instead.
        if (level.getNearestPlayer(this, 32.0) != null) noActionTime = 0;
        jumping = false;
        targetSelector.tick();
        goalSelector.tick();
        // No sensing, move, look or jump controls tick here, unlike Minecraft.
        navigation.tick();
        customServerAiStep(level);
    }

    /** Per-tick AI of the subclass, after goals and navigation. */
    protected void customServerAiStep(ServerLevel level) {}

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        this.zza = speed;
    }

    /** Turns head and pitch toward the entity's eyes by at most the given steps. */
    public void lookAt(Entity entity, float maxYRot, float maxXRot) {
        double dx = entity.getX() - getX(), dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        double h = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, h));
        // Turns the head yaw and the pitch; Minecraft's lookAt turns the body yaw instead of the
        // head.
        setYHeadRot(yHeadRot + Math.max(-maxYRot, Math.min(maxYRot, wrapDegrees(yaw - yHeadRot))));
        setXRot(getXRot() + Math.max(-maxXRot, Math.min(maxXRot, wrapDegrees(pitch - getXRot()))));
    }

    /** Melee: a hit with the ATTACK_DAMAGE attribute as a mob-attack damage source. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = getAttribute(Attributes.ATTACK_DAMAGE) != null ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 1f;
        swing(InteractionHand.MAIN_HAND);
        // Deals damage only; Minecraft also applies ATTACK_KNOCKBACK and weapon enchantment
        // effects here.
        return target.hurtServer(level, level.damageSources().mobAttack(this), damage);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = getBbWidth() * 0.5 + Math.sqrt(2.04) - 0.6 + target.getBbWidth() * 0.5 + 0.6;
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        return dx * dx + dz * dz <= reach * reach
                && target.getBoundingBox().minY <= getBoundingBox().maxY && target.getBoundingBox().maxY >= getBoundingBox().minY;
    }

    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        // Returns the data untouched; Minecraft also adds a random follow-range bonus and may make
        // the mob left-handed.
        return data;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    protected @Nullable SoundEvent getAmbientSound() { return null; }

    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean removeWhenFarAway(double distSq) { return true; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public boolean isLeashed() { return leashHolder != null; }
    public @Nullable Entity getLeashHolder() { return leashHolder; }
    public void setLeashedTo(@Nullable Entity holder) { this.leashHolder = holder; }
    public int getExperienceReward() { return xpReward; }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Written as ints, where Minecraft writes these two flags as booleans.
        out.putInt("PersistenceRequired", persistenceRequired ? 1 : 0);
        out.putInt("NoAI", noAi ? 1 : 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        persistenceRequired = in.getIntOr("PersistenceRequired", 0) != 0;
        noAi = in.getIntOr("NoAI", 0) != 0;
    }
}
