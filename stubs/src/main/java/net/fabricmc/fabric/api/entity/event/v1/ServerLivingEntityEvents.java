// Stand-in for Fabric API's ServerLivingEntityEvents: first use hangs AFTER_DAMAGE and AFTER_DEATH on the stand-in game's LivingEntity.HOOKS, where Fabric's mixins fire them.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {}

    /** After a living entity took damage, unless it was killed. */
    public static final Event<AfterDamage> AFTER_DAMAGE = EventFactory.createArrayBacked(AfterDamage.class,
            listeners -> (entity, source, baseDamageTaken, damageTaken, blocked) -> {
                for (AfterDamage listener : listeners) listener.afterDamage(entity, source, baseDamageTaken, damageTaken, blocked);
            });

    /** A living entity died; the death can no longer be cancelled. */
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
            listeners -> (entity, source) -> {
                for (AfterDeath listener : listeners) listener.afterDeath(entity, source);
            });

    static {
        LivingEntity.HOOKS.add(new LivingEntity.Hooks() {
            @Override
            public void afterDamage(LivingEntity entity, ServerLevel level, DamageSource source, float baseAmount, float dealt, boolean blocked) {
                if (!entity.isDeadOrDying()) AFTER_DAMAGE.invoker().afterDamage(entity, source, baseAmount, dealt, blocked);
            }

            @Override
            public void afterDeath(LivingEntity entity, DamageSource source) {
                AFTER_DEATH.invoker().afterDeath(entity, source);
            }
        });
    }

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
