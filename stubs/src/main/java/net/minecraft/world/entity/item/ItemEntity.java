// Stand-in for Minecraft's ItemEntity: a dropped item stack that falls, ages and is picked up by players.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        this.item = stack;
        setYRot(random.nextFloat() * 360f);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
    public int getAge() { return age; }

    @Override protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        if (item.isEmpty()) { discard(); return; }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        setDeltaMovement(getDeltaMovement().add(0, -getGravity(), 0));
        move(MoverType.SELF, getDeltaMovement());
        // This stub uses 0.6 friction on every block. Minecraft uses the friction of the block
        // beneath, so ice gives a longer slide there, and items float in water.
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * friction, m.y * 0.98, m.z * friction);
        if (onGround() && m.y < 0) setDeltaMovement(getDeltaMovement().multiply(1, -0.5, 1));
        if (!level().isClientSide() && ++age >= LIFETIME) discard();
    }

    /** A touching player takes the stack if the pickup delay is over and it fits. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || pickupDelay > 0 || item.isEmpty()) return;
        // Any touching player takes the stack here, with no owner check and no pickup animation,
        // and stacks never merge with nearby ones, unlike Minecraft's item entity.
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerable()) return false;
        health = (int) (health - amount);
        if (health <= 0) discard();
        return true;
    }

    @Override public boolean isAttackable() { return false; }
}
