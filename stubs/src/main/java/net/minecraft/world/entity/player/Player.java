// Stand-in for Minecraft's Player: plain working replacement for the members this mod uses.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A named player (offline-style UUID from the name) with inventory and food data. Its speed
 * follows MOVEMENT_SPEED; on the server it picks up item entities it touches. A dead player is
 * not removed by itself (the server's respawn replaces it). Creative and spectator are plain
 * flags here; the server player answers them from its game mode.
 */
public abstract class Player extends Avatar {
    private final String name;
    private final Inventory inventory;
    private final FoodData foodData = new FoodData();
    private boolean creative;
    private boolean spectator;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
        this.inventory = new Inventory(this);
    }

    /** A player with the offline-mode UUID of its name. */
    protected Player(Level level, String name) {
        this(level, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED)
                .add(Attributes.BLOCK_INTERACTION_RANGE).add(Attributes.ENTITY_INTERACTION_RANGE);
    }

    public Inventory getInventory() { return inventory; }

    /** The main hand is the inventory's selected hotbar slot. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND && inventory != null ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.MAINHAND || inventory == null) {
            super.setItemSlot(slot, stack);
            return;
        }
        ItemStack old = inventory.getSelectedItem();
        inventory.setSelectedItem(stack);
        onEquipmentChanged(slot, old, stack);
    }

    public FoodData getFoodData() { return foodData; }

    public boolean isCreative() { return creative; }
    @Override public boolean isSpectator() { return spectator; }
    /** Set by the server/client player when its game mode changes. */
    public void setGameModeFlags(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
    }

    public boolean isLocalPlayer() { return false; }

    /** A chat (overlay=false) or action-bar line for this player; the server/client player shows it. */
    public void displayClientMessage(Component message, boolean overlay) {}

    @Override public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }

    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.aiStep();
        if (!level().isClientSide() && isAlive() && !isSpectator()) {
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0),
                    e -> !e.isRemoved())) {
                item.playerTouch(this);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        yHeadRot = getYRot();
    }

    @Override public boolean canBeSeenAsEnemy() { return !isCreative() && !isSpectator() && super.canBeSeenAsEnemy(); }

    @Override protected float getFlyingSpeed() { return isSprinting() ? 0.025999999f : 0.02f; }

    /** Players stay in the level while dead; the server's respawn takes over. */
    @Override protected void tickDeath() { deathTime++; }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        if (super.isInvulnerableTo(level, source)) return true;
        boolean kill = source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
        return (isCreative() || isSpectator()) && !kill;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        if (isCreative() || isSpectator()) return false;
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    /** Vanilla melee: ATTACK_DAMAGE as a player-attack damage source. */
    public void attack(Entity target) {
        swing(InteractionHand.MAIN_HAND);
        if (!(level() instanceof ServerLevel sl) || !target.isAttackable()) return;
        target.hurtServer(sl, sl.damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Right-click on an entity. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        if (isSpectator()) return InteractionResult.PASS;
        return entity.interact(this, hand);
    }

    /** Throws a stack into the world in front of the player. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }
}
