// Stand-in for Minecraft's LivingEntityRenderer: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * Draws a living entity with one model plus its layers: turn by body yaw, flip into model space,
 * submit the model, then every layer in the order added.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final ItemModelResolver itemModelResolver;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.itemModelResolver = context.getItemModelResolver();
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public List<RenderLayer<S, M>> layers() {
        return Collections.unmodifiableList(layers);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    /** Fills the entity and living parts of the state (body and head yaw, pitch, walk, scale). */
    @SuppressWarnings("unchecked")
    public void extractRenderState(LivingEntity entity, LivingEntityRenderState state, float partialTicks) {
        super.extractRenderState((T) entity, (S) state, partialTicks);
        float bodyRot = rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        float headRot = rotLerp(partialTicks, entity.yHeadRotO, entity.yHeadRot);
        state.bodyRot = bodyRot;
        state.yRot = wrapDegrees(headRot - bodyRot);
        state.xRot = entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTicks;
        double dx = entity.getX() - entity.xo;
        double dz = entity.getZ() - entity.zo;
        state.walkAnimationSpeed = (float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4.0);
        state.walkAnimationPos = state.ageInTicks * state.walkAnimationSpeed;
        state.scale = entity.getScale();
    }

    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        setupRotations(state, poseStack, state.bodyRot, state.scale);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        if (state.isInvisible) {
            // Nothing of the body shows, but the layers still see a posed model.
            model.setupAnim(state);
        } else {
            collector.submitModel(model, state, poseStack, model.renderType(getTextureLocation(state)), state.lightCoords,
                OverlayTexture.pack(0.0F, state.hasRedOverlay), -1, null, state.outlineColor);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    /** Turns the model to the body yaw; a dying entity tips over sideways. */
    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float scale) {
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (state.deathTime > 0.0F) {
            float fall = Math.min(1.0F, (float) Math.sqrt((state.deathTime - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(fall * 90.0F));
        }
    }

    /** Extra model scale; none by default. */
    protected void scale(S state, PoseStack poseStack) {
    }

    static float rotLerp(float delta, float from, float to) {
        return from + delta * wrapDegrees(to - from);
    }

    static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }
}
