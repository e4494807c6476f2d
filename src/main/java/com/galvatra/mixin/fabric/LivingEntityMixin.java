package com.galvatra.mixin.fabric;

import com.galvatra.server.ServerEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Rescales incoming damage through {@link ServerEvents#modifyIncomingDamage} before the hit lands.
 * Fabric API has no event that changes the amount; NeoForge uses its LivingIncomingDamageEvent, so
 * this mixin is listed for Fabric only.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /** Replaces the amount at the head, before the i-frames and armor read it. */
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float galvatra$rescalesIncoming(float amount, ServerLevel level, DamageSource source) {
        return ServerEvents.modifyIncomingDamage((LivingEntity) (Object) this, level, source, amount);
    }
}
