/*
 * Applies the bean's effects on the server when use finishes, then returns whatever the base Item
 * implementation returns for the stack.
 */
package com.galvatra.item;

import com.galvatra.player.PlayerData;
import com.galvatra.server.PlayerManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Fully restores health, puts out fire and, for players, refills ki and
 *  stamina, halves fatigue and clears exhaustion when consumed. */
public class SenzuBeanItem extends Item {
    public SenzuBeanItem(Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // The client skips the effects and only runs the base behaviour.
        if (!level.isClientSide()) {
            entity.setHealth(entity.getMaxHealth());
            entity.clearFire();
            if (entity instanceof ServerPlayer player) {
                PlayerData data = PlayerManager.data(player);
                // Ki and stamina are set to the maxima cached in runtime state, so they only reach
                // the real maximum if those caches are up to date.
                data.setKi(data.runtime().cachedMaxKi);
                data.setStamina(data.runtime().cachedMaxStamina);
                // Fatigue of 40 becomes 20.
                data.setFatigue(data.fatigue() * 0.5);
                data.runtime().exhaustedUntil = 0;
                // Marks the changed vitals so that they are picked up later.
                data.runtime().vitalsDirty = true;
            }
        }
        return super.finishUsingItem(stack, level, entity);
    }
}
