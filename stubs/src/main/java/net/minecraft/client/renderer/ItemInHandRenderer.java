// Stand-in for Minecraft's ItemInHandRenderer: draws the local player's bare hands in first person (held items are not drawn here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

/** The first-person hands of a frame, drawn through the player renderer's hand. */
public class ItemInHandRenderer {

    /** With an empty main hand, its bare arm is drawn at the side of the view. */
    public void renderHandsWithItems(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int light) {
        if (player.getMainHandItem().isEmpty() && !player.isInvisible()) {
            renderPlayerArm(poseStack, collector, light, 0.0F, 0.0F, player.getMainArm());
        }
    }

    /** One bare arm, moved to its side of the view and lowered by the equip progress. */
    protected void renderPlayerArm(PoseStack poseStack, SubmitNodeCollector collector, int light, float equippedProgress,
            float swingProgress, HumanoidArm arm) {
        Minecraft mc = Minecraft.getInstance();
        AvatarRenderer<?> renderer = mc.getEntityRenderDispatcher().getPlayerRenderer("wide");
        if (renderer == null || mc.player == null) {
            return;
        }
        float side = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        poseStack.pushPose();
        poseStack.translate(side * 0.64F, -0.6F - equippedProgress * 0.6F, -0.72F - swingProgress * 0.4F);
        Identifier skin = mc.player.getSkin().body().texturePath();
        if (arm == HumanoidArm.RIGHT) {
            renderer.renderRightHand(poseStack, collector, light, skin, true);
        } else {
            renderer.renderLeftHand(poseStack, collector, light, skin, true);
        }
        poseStack.popPose();
    }
}
