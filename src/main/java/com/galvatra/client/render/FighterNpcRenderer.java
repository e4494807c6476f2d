/*
 * Draws FighterNpc entities with the player model, filling a render state with the default skin,
 * every overlay but the cape, and the entity id. That id links the state back to per-fighter data:
 * TenkaichiLayers.visual supplies height and texture, and a level lookup supplies the entity for
 * the shared body transform. The extra render layers from TenkaichiLayers are attached once, at
 * construction.
 */
package com.galvatra.client.render;

import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.client.anim.PoseApplier;
import com.galvatra.entity.FighterNpc;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Player-model renderer for {@link FighterNpc}, using the per-fighter {@link EntityVisual} for
 * height and skin and the shared {@link PoseApplier} for the body transform.
 */
public class FighterNpcRenderer extends LivingEntityRenderer<FighterNpc, AvatarRenderState, PlayerModel> {

    public FighterNpcRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the FIGHTER layer with the non-slim arms, and the shadow radius
        // is 0.5.
        super(context, new PlayerModel(context.bakeLayer(TenkaichiModels.FIGHTER), false), 0.5f);
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : TenkaichiLayers.create(this, context.getModelSet())) {
            addLayer(layer);
        }
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(FighterNpc entity, AvatarRenderState state, float partialTicks) {
        // The casts pick the base living-entity extraction; the humanoid step after it adds the
        // humanoid fields to the same state.
        super.extractRenderState((LivingEntity) entity, (LivingEntityRenderState) state, partialTicks);
        HumanoidMobRenderer.extractHumanoidRenderState(entity, state, partialTicks, itemModelResolver);
        state.skin = DefaultPlayerSkin.getDefaultSkin();
        // Stored so that scale, texture lookup and rotations can later find this entity's visual
        // and the entity itself.
        state.id = entity.getId();
        // show every skin overlay except the cape
        state.showHat = true;
        state.showJacket = true;
        state.showLeftPants = true;
        state.showRightPants = true;
        state.showLeftSleeve = true;
        state.showRightSleeve = true;
        state.showCape = false;
        state.isSpectator = false;
    }

    /** Scales the model by the appearance height. */
    @Override
    protected void scale(AvatarRenderState state, PoseStack poseStack) {
        super.scale(state, poseStack);
        EntityVisual visual = TenkaichiLayers.visual(state);
        // A null visual, or a height within 0.01 of 1.0, leaves the model unscaled; for example, a
        // height of 1.2 scales all three axes by 1.2, while 1.005 is ignored.
        if (visual != null && Math.abs(visual.appearance.height - 1.0f) > 0.01f) {
            float h = visual.appearance.height;
            poseStack.scale(h, h, h);
        }
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        EntityVisual visual = TenkaichiLayers.visual(state);
        // Without a visual, the default player skin texture is used.
        if (visual == null) {
            return DefaultPlayerSkin.getDefaultSkin().body().texturePath();
        }
        return CustomSkins.textureFor(visual.race, visual.appearance, visual.eyeColor(), visual.hairColor());
    }

    /** Applies the shared per-entity body transform. */
    @Override
    protected void setupRotations(AvatarRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        super.setupRotations(state, poseStack, bodyRot, scale);
        Minecraft mc = Minecraft.getInstance();
        // The entity is found by the stored id; with no level, or no such entity, only the base
        // rotations are applied.
        Entity entity = mc.level == null ? null : mc.level.getEntity(state.id);
        if (entity != null) {
            PoseApplier.applyBodyTransform(poseStack, entity, ClientState.forEntity(entity), bodyRot, entity.getBbHeight());
        }
    }
}
