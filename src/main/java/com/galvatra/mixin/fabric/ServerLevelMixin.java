package com.galvatra.mixin.fabric;

import com.galvatra.world.SafeZones;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps mobs from joining a level inside {@link SafeZones}. Fabric API has no event that refuses a
 * join; NeoForge cancels its EntityJoinLevelEvent, so this mixin is listed for Fabric only.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {

    /** Only freshly added entities pass here; entities loaded with their chunk stay. */
    @Inject(method = "addFreshEntity", at = @At("HEAD"), cancellable = true)
    private void galvatra$deniesSpawn(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        if (SafeZones.deniesSpawn((ServerLevel) (Object) this, entity)) cir.setReturnValue(false);
    }
}
