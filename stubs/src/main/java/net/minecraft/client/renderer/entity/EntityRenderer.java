// Stand-in for Minecraft's EntityRenderer: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders one kind of entity in two steps: {@link #extractRenderState} copies what a frame needs
 * into a state object, {@link #submit} hands the geometry to the collector.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** Entities farther than this from the camera are skipped. */
    public static final double RENDER_DISTANCE = 128.0;
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;
    protected float shadowStrength = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    /** A new state filled from the entity. */
    public final S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    public boolean shouldRender(T entity, double camX, double camY, double camZ) {
        Vec3 center = getBoundingBoxForCulling(entity, 1.0F).getCenter();
        double dx = center.x - camX;
        double dy = center.y - camY;
        double dz = center.z - camZ;
        return dx * dx + dy * dy + dz * dz <= RENDER_DISTANCE * RENDER_DISTANCE;
    }

    protected AABB getBoundingBoxForCulling(T entity, float partialTicks) {
        return entity.getBoundingBox().inflate(0.5);
    }

    public void extractRenderState(T entity, S state, float partialTicks) {
        state.entityType = entity.getType();
        state.x = entity.xo + (entity.getX() - entity.xo) * partialTicks;
        state.y = entity.yo + (entity.getY() - entity.yo) * partialTicks;
        state.z = entity.zo + (entity.getZ() - entity.zo) * partialTicks;
        state.ageInTicks = entity.tickCount + partialTicks;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.shadowRadius = shadowRadius;
        state.shadowStrength = shadowStrength;
    }

    /** Base part of a submit: shadows and name tags are not drawn here. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    public Vec3 getRenderOffset(S state) {
        return Vec3.ZERO;
    }
}
