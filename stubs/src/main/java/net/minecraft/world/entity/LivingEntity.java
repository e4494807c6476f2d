// Stand-in for Minecraft's LivingEntity: plain working replacement for the members this mod uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Health, attributes (from {@link DefaultAttributes} for the type), equipment, i-frames and the
 * living tick: {@link #tick()} = base tick, then {@link #aiStep()} (server AI for mobs, jumping,
 * {@link #travel} with gravity and friction). {@link #hurtServer} runs the {@link #HOOKS}
 * (where the loader stand-ins hang their damage/death events), applies i-frames and armor,
 * lowers health and calls {@link #die} at zero; a dead entity is removed 20 ticks later.
 */
public abstract class LivingEntity extends Entity {

    /** Stand-in hook points for loader damage/death events, called by {@link #hurtServer} and {@link #die}. */
    public interface Hooks {
        /** False cancels the hit before anything happens. */
        default boolean allowDamage(LivingEntity entity, DamageSource source, float amount) { return true; }
        /** Returns the (possibly changed) incoming amount, before i-frames and armor. */
        default float incomingDamage(LivingEntity entity, ServerLevel level, DamageSource source, float amount) { return amount; }
        /** After health was lowered ({@code dealt} is what health lost). */
        default void afterDamage(LivingEntity entity, ServerLevel level, DamageSource source, float baseAmount, float dealt, boolean blocked) {}
        /** False keeps the entity from dying (at the start of {@link #die}). */
        default boolean allowDeath(LivingEntity entity, DamageSource source, float amount) { return true; }
        /** The entity died. */
        default void afterDeath(LivingEntity entity, DamageSource source) {}
    }

    public static final List<Hooks> HOOKS = new CopyOnWriteArrayList<>();

    private static final Identifier SPRINTING_ID = Identifier.withDefaultNamespace("sprinting");

    private final AttributeMap attributes;
    private float health;
    public int hurtTime, hurtDuration, deathTime;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    protected boolean jumping;
    private int noJumpDelay;
    private float speed;
    protected boolean dead;
    protected float lastHurt;
    protected int noActionTime;
    private @Nullable DamageSource lastDamageSource;
    private long lastDamageStamp;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private @Nullable BlockPos sleepingPos;
    private boolean fallFlying;
    public boolean swinging;
    public int swingTime;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.refreshDimensions();
        this.yHeadRot = this.yBodyRot = getYRot();
    }

    /**
     * This list is shorter than Minecraft's, which also holds max absorption, burning time and
     * movement efficiency, among others.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.STEP_HEIGHT).add(Attributes.OXYGEN_BONUS).add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes ----

    public AttributeMap getAttributes() { return attributes; }
    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }

    private double attr(Holder<Attribute> attribute, double fallback) {
        if (attributes == null) return fallback;
        AttributeInstance i = attributes.getInstance(attribute);
        return i == null ? fallback : i.getValue();
    }

    @Override public float getScale() { return (float) attr(Attributes.SCALE, 1.0); }
    @Override protected double getDefaultGravity() { return attr(Attributes.GRAVITY, 0.08); }
    public int getArmorValue() { return (int) Math.floor(attr(Attributes.ARMOR, 0.0)); }
    /**
     * Here each point of oxygen bonus adds 15 ticks to the maximum air; in Minecraft the maximum
     * stays 300, and oxygen bonus instead gives a chance to skip losing air in a tick.
     */
    @Override public int getMaxAirSupply() { return 300 + (int) (attr(Attributes.OXYGEN_BONUS, 0.0) * 15); }

    // ---- health ----

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0f, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) attr(Attributes.MAX_HEALTH, 20.0); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0f; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0f; }

    // ---- ticking ----

    @Override
    public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (isDeadOrDying() && !isRemoved()) tickDeath();
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) aiStep();
        // The body turns toward where the entity faces, at most 50 degrees away from the head.
        float diff = wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(diff) > 50f) yBodyRot += diff - Math.signum(diff) * 50f;
    }

    /** Dead entities count 20 ticks, then are removed (a player waits for its respawn instead). */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    protected boolean isImmobile() { return isDeadOrDying(); }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(Math.abs(m.x) < 0.003 ? 0 : m.x, Math.abs(m.y) < 0.003 ? 0 : m.y, Math.abs(m.z) < 0.003 ? 0 : m.z);
        if (isImmobile()) {
            jumping = false;
            xxa = 0; zza = 0;
        } else if (!level().isClientSide()) {
            serverAiStep();
        }
        if (jumping) {
            if (isInWater()) {
                setDeltaMovement(getDeltaMovement().add(0, 0.04, 0));
            } else if (onGround() && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        travel(new Vec3(xxa, yya, zza));
    }

    /** Server-side AI for this tick (mobs run goals and navigation here). */
    protected void serverAiStep() { noActionTime++; }

    /** One tick of movement: input acceleration, collision move, then gravity and friction. */
    public void travel(Vec3 input) {
        boolean water = isInWater();
        // Ground friction uses a fixed block value of 0.6 here, while Minecraft reads the friction
        // of the block below, so that ice is slipperier.
        float friction = water ? 0.8f : onGround() ? 0.6f * 0.91f : 0.91f;
        float amount = water ? 0.02f : onGround() ? getSpeed() * (0.21600002f / (0.6f * 0.6f * 0.6f)) : getFlyingSpeed();
        moveRelative(amount, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        double y = m.y;
        if (!isNoGravity()) y -= water ? getGravity() / 4.0 : getGravity();
        setDeltaMovement(m.x * friction, y * (water ? 0.8 : 0.98), m.z * friction);
    }

    /** Adds input (x strafe, y, z forward) turned by the yaw and scaled by {@code amount}. */
    public void moveRelative(float amount, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(amount);
        double s = Math.sin(Math.toRadians(getYRot())), c = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(getDeltaMovement().add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }

    protected void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        // Jump power comes from the attribute alone here; Minecraft also applies the jump factor
        // of the block below and the jump boost effect.
        double power = attr(Attributes.JUMP_STRENGTH, 0.42);
        setDeltaMovement(m.x, Math.max(power, m.y), m.z);
        if (isSprinting()) {
            double r = Math.toRadians(getYRot());
            setDeltaMovement(getDeltaMovement().add(-Math.sin(r) * 0.2, 0, Math.cos(r) * 0.2));
        }
    }

    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public boolean isJumping() { return jumping; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    protected float getFlyingSpeed() { return 0.02f; }
    public int getNoActionTime() { return noActionTime; }

    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speedAttr = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttr == null) return;
        speedAttr.removeModifier(SPRINTING_ID);
        if (sprinting) speedAttr.addTransientModifier(new AttributeModifier(SPRINTING_ID, 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    // ---- rotation ----

    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
    public float getVisualRotationYInDegrees() { return yBodyRot; }

    public static float wrapDegrees(float deg) {
        float f = deg % 360f;
        if (f >= 180f) f -= 360f;
        if (f < -180f) f += 360f;
        return f;
    }

    // ---- damage ----

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isRemoved() || isDeadOrDying()) return false;
        for (Hooks h : HOOKS) if (!h.allowDamage(this, source, amount)) return false;
        for (Hooks h : HOOKS) amount = h.incomingDamage(this, level, source, amount);
        if (amount < 0) amount = 0;
        noActionTime = 0;
        float base = amount;
        float before = getHealth();
        boolean full;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            // Inside the i-frame window only the part above the last hit lands, unless the type bypasses the cooldown.
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(level, source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
            full = true;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living && living != this) setLastHurtByMob(living);
        // Knockback here points away from the attacker entity and is skipped when the attacker
        // stands almost exactly on top; Minecraft takes the direction from the projectile or
        // source position and picks a small random direction in that case.
        if (full && attacker != null && attacker != this) {
            double dx = attacker.getX() - getX(), dz = attacker.getZ() - getZ();
            if (dx * dx + dz * dz > 1.0E-4) knockback(0.4, dx, dz);
        }
        lastDamageSource = source;
        lastDamageStamp = level.getGameTime();
        float dealt = before - getHealth();
        for (Hooks h : HOOKS) h.afterDamage(this, level, source, base, dealt, false);
        // Death follows at once here; Minecraft first lets a held totem of undying save the
        // entity.
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Armor (the ARMOR attribute) reduces the amount unless the type bypasses armor, then health is lowered. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (amount <= 0) return;
        // Only armor lowers the amount here; Minecraft's actuallyHurt also applies protection
        // enchantments, the resistance effect and absorption hearts.
        if (!bypassesArmor(source)) {
            float armor = getArmorValue();
            float toughness = (float) attr(Attributes.ARMOR_TOUGHNESS, 0.0);
            float f = 2.0f + toughness / 4.0f;
            float g = Math.max(armor * 0.2f, Math.min(armor - amount / f, 20.0f));
            amount *= 1.0f - g / 25.0f;
        }
        setHealth(getHealth() - amount);
    }

    /** The game's bypasses_armor damage types among those that exist here. */
    private static boolean bypassesArmor(DamageSource source) {
        return source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.GENERIC) || source.is(DamageTypes.MAGIC) || source.is(DamageTypes.ON_FIRE)
                || source.is(DamageTypes.DROWN) || source.is(DamageTypes.STARVE) || source.is(DamageTypes.IN_WALL);
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return isInvulnerable() && !source.is(DamageTypes.GENERIC_KILL) && !source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    /** Pushes away from (dx, dz), which points toward the attacker; knockback resistance scales it. */
    public void knockback(double strength, double dx, double dz) {
        strength *= 1.0 - attr(Attributes.KNOCKBACK_RESISTANCE, 0.0);
        if (strength <= 0) return;
        syncVelocity = true;
        Vec3 m = getDeltaMovement();
        Vec3 d = new Vec3(dx, 0, dz).normalize().scale(strength);
        setDeltaMovement(m.x / 2 - d.x, onGround() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - d.z);
    }

    /** Marks the entity dead (health stays at zero); the hooks may veto it. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        for (Hooks h : HOOKS) if (!h.allowDeath(this, source, lastHurt)) return;
        // Only the flag is set and the hooks run; Minecraft's die also drops the entity's loot and
        // broadcasts the death to clients.
        dead = true;
        for (Hooks h : HOOKS) h.afterDeath(this, source);
    }

    public boolean isDeadFlag() { return dead; }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = calculateFallDamage(fallDistance, multiplier);
        if (damage <= 0) return false;
        if (level() instanceof ServerLevel sl) hurtServer(sl, source, damage);
        return true;
    }

    protected int calculateFallDamage(double fallDistance, float multiplier) {
        double over = fallDistance - attr(Attributes.SAFE_FALL_DISTANCE, 3.0);
        if (over <= 0) return 0;
        return (int) Math.ceil(over * multiplier * attr(Attributes.FALL_DAMAGE_MULTIPLIER, 1.0));
    }

    /** The last damage source, forgotten 40 ticks after the hit. */
    public @Nullable DamageSource getLastDamageSource() {
        if (lastDamageSource != null && level().getGameTime() - lastDamageStamp > 40) lastDamageSource = null;
        return lastDamageSource;
    }

    public @Nullable LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }

    @Override public boolean isAttackable() { return true; }
    /** Alive and not a spectator. */
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }
    /** Something a hostile mob may pick as its target. */
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    @Override public boolean isPickable() { return !isRemoved(); }
    /**
     * Climbing entities stay pushable in this stub; Minecraft's isPushable is false while the
     * entity is on a climbable block.
     */
    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }

    /** A clear block line from eye to eye (fluids never block). */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        // Modifiers move as soon as a slot is set here; Minecraft compares equipment during the
        // tick and moves them then.
        equipment.put(slot, stack);
        onEquipmentChanged(slot, old, stack);
    }

    /** Moves attribute modifiers of worn items (the outfits' armor) onto the entity. */
    protected void onEquipmentChanged(EquipmentSlot slot, ItemStack old, ItemStack stack) {
        if (!old.isEmpty()) old.forEachModifier(slot, (attribute, modifier) -> {
            AttributeInstance i = getAttribute(attribute);
            if (i != null) i.removeModifier(modifier.id());
        });
        if (!stack.isEmpty()) stack.forEachModifier(slot, (attribute, modifier) -> {
            AttributeInstance i = getAttribute(attribute);
            if (i != null) i.addOrUpdateTransientModifier(modifier);
        });
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // ---- state flags ----

    public boolean isSleeping() { return sleepingPos != null; }
    public void startSleeping(BlockPos pos) { sleepingPos = pos; }
    public void stopSleeping() { sleepingPos = null; }
    public boolean isFallFlying() { return fallFlying; }
    public void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }

    // ---- persistence ----

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.putFloat("Health", health);
        out.putInt("HurtTime", hurtTime);
        out.putInt("DeathTime", deathTime);
        CompoundTag worn = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) worn.put(slot.getName(), saveStack(stack));
        }
        if (!worn.isEmpty()) out.tag().put("equipment", worn);
    }

    /** An item as the save shows it: id, count and the components with a plain saved form (dye, custom data). */
    private static CompoundTag saveStack(ItemStack stack) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        tag.putInt("count", stack.getCount());
        CompoundTag components = new CompoundTag();
        DyedItemColor dyed = stack.get(DataComponents.DYED_COLOR);
        if (dyed != null) components.putInt("minecraft:dyed_color", dyed.rgb());
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom != null) components.put("minecraft:custom_data", custom.copyTag());
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        // Only health, hurt time and death time are read back, so the saved equipment is not
        // restored here, while Minecraft reads its equipment back on load.
        health = in.getFloatOr("Health", getMaxHealth());
        hurtTime = in.getIntOr("HurtTime", 0);
        deathTime = in.getIntOr("DeathTime", 0);
    }
}
