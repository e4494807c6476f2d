/*
 * Clears movement input at the TAIL of `applyInput`, after vanilla has filled it for this tick. A
 * movement lock also clears jumping; local flight clears only horizontal input.
 */
package com.galvatra.mixin.client;

import com.galvatra.client.input.ClientController;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Input lock for the client player. */
@Mixin(LocalPlayer.class)
public abstract class LocalPlayerMixin {

    @Inject(method = "applyInput", at = @At("TAIL"))
    private void galvatra$lockInput(CallbackInfo ci) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        if (ClientController.suppressMovement()) {
            // `xxa` and `zza` are the strafe and forward inputs; zeroing both stops ground
            // movement.
            self.xxa = 0.0f;
            self.zza = 0.0f;
            self.setJumping(false);
        } else if (ClientController.flyingLocally()) {
            // While flying, vanilla's horizontal movement input is cleared; jumping stays.
            self.xxa = 0.0f;
            self.zza = 0.0f;
        }
    }
}
