/*
 * Replaces vanilla's first-person hands with posed combat fists while FirstPersonCombat is active
 * and the local player is visible with an empty main hand. The head injection draws each needed
 * arm through the shadowed vanilla arm renderer, then cancels the vanilla method; a runtime error
 * is reported to RenderGuard and vanilla drawing goes on.
 */
package com.galvatra.mixin.client;

import com.galvatra.client.anim.FirstPersonCombat;
import com.galvatra.client.render.RenderGuard;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** First-person combat hands for the local player. */
@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {

    @Shadow protected abstract void renderPlayerArm(PoseStack poseStack, SubmitNodeCollector collector, int light,
            float equippedProgress, float swingProgress, HumanoidArm arm);

    /** While fighting bare-handed, the fists are drawn in their combat pose instead of vanilla's hand. */
    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void galvatra$combatHands(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector,
                                      LocalPlayer player, int light, CallbackInfo ci) {
        try {
            // Each of these cases returns without cancelling, so vanilla draws its own hands and
            // held item.
            if (!FirstPersonCombat.active() || !player.getMainHandItem().isEmpty() || player.isInvisible()) return;
            // Both arms, unless a charging skill forces its launch hand: then both map to that one.
            HumanoidArm main = FirstPersonCombat.renderedArm(player.getMainArm());
            HumanoidArm off = FirstPersonCombat.renderedArm(player.getMainArm().getOpposite());
            galvatra$arm(poseStack, collector, light, main, partialTicks);
            // When both sides map to the same arm, it is drawn once rather than twice.
            if (off != main) galvatra$arm(poseStack, collector, light, off, partialTicks);
            // Reached only if both draws succeed; an exception skips it, so vanilla still renders.
            ci.cancel();
        } catch (RuntimeException e) { RenderGuard.report("first_person", e); }
    }

    private void galvatra$arm(PoseStack poseStack, SubmitNodeCollector collector, int light, HumanoidArm arm, float partialTicks) {
        // The push and pop keep this arm's transform from leaking into the next arm or vanilla's
        // later drawing.
        poseStack.pushPose();
        FirstPersonCombat.transform(poseStack, arm, partialTicks);
        renderPlayerArm(poseStack, collector, light, 0.0f, 0.0f, arm);
        poseStack.popPose();
    }
}
