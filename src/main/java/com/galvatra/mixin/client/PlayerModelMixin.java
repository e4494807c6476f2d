package com.galvatra.mixin.client;

import com.galvatra.client.EntityVisual;
import com.galvatra.client.anim.PoseApplier;
import com.galvatra.client.render.RenderGuard;
import com.galvatra.client.render.TenkaichiLayers;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Limb poses (charge, flight, stance, strikes, ...) on every player-model setup. */
@Mixin(PlayerModel.class)
public abstract class PlayerModelMixin {

    /** At TAIL the Tenkaichi poses blend over the walk and look pose vanilla just set. */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)V", at = @At("TAIL"))
    private void galvatra$pose(AvatarRenderState state, CallbackInfo ci) {
        try {
            EntityVisual visual = TenkaichiLayers.visual(state);
            // Without a visual (no level, entity gone, no character) vanilla's pose stays.
            if (visual != null) PoseApplier.apply((PlayerModel) (Object) this, visual, state.ageInTicks);
        } catch (RuntimeException e) { RenderGuard.report("pose", e); }
    }
}
