// Stand-in for Minecraft's AvatarRenderer: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;

/** The player renderer (wide or slim arms); the mod adds its player layers to it. */
public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public static final Identifier WIDE_SKIN = Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png");
    public static final Identifier SLIM_SKIN = Identifier.withDefaultNamespace("textures/entity/player/slim/alex.png");
    private static final float PLAYER_SCALE = 0.9375F;
    private final boolean slim;

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(context.bakeLayer(slim ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), slim), 0.5F);
        this.slim = slim;
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(T entity, AvatarRenderState state, float partialTicks) {
        super.extractRenderState((LivingEntity) entity, (LivingEntityRenderState) state, partialTicks);
        HumanoidMobRenderer.extractHumanoidRenderState(entity, state, partialTicks, itemModelResolver);
        state.id = entity.getId();
        state.isSpectator = entity.isSpectator();
        // The skin is always the default one here, unlike Minecraft, which takes the player's own
        // skin.
        state.skin = DefaultPlayerSkin.getDefaultSkin();
        // Every outer layer is shown regardless of the entity, unlike Minecraft, which reads each
        // from the player's model-part settings.
        state.showHat = true;
        state.showJacket = true;
        state.showLeftPants = true;
        state.showRightPants = true;
        state.showLeftSleeve = true;
        state.showRightSleeve = true;
        state.showCape = true;
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        // Only the slim flag picks the texture and state.skin is ignored, unlike Minecraft, which
        // returns the skin's body texture.
        return slim ? SLIM_SKIN : WIDE_SKIN;
    }

    @Override
    protected void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        // Only the base yaw and death tilt apply, unlike Minecraft, which also turns the player
        // for swimming and elytra flight.
        super.setupRotations(state, poseStack, bodyRot, scale);
    }

    @Override
    protected void scale(AvatarRenderState state, PoseStack poseStack) {
        poseStack.scale(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
    }

    public void renderRightHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(poseStack, collector, light, skin, model.rightArm, sleeve);
    }

    public void renderLeftHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin, boolean sleeve) {
        renderHand(poseStack, collector, light, skin, model.leftArm, sleeve);
    }

    /** The first-person arm: the arm part at rest, its sleeve shown when asked. */
    private void renderHand(PoseStack poseStack, SubmitNodeCollector collector, int light, Identifier skin, ModelPart arm, boolean sleeve) {
        model.resetPose();
        arm.visible = true;
        model.leftSleeve.visible = sleeve;
        model.rightSleeve.visible = sleeve;
        arm.zRot = arm == model.rightArm ? 0.1F : -0.1F;
        collector.submitModelPart(arm, poseStack, RenderTypes.entityTranslucent(skin), light, OverlayTexture.NO_OVERLAY, null);
    }
}
