package com.galvatra.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a living entity through its normal renderer inside a GUI box, turned to a fixed yaw and
 * pitch instead of following the mouse. Used by the character creator, the cinematic backdrop and
 * the client scripts' posed shots.
 */
public final class EntityPreview {
    /** Full block and sky light, so the preview never shows the world's darkness. */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private EntityPreview() {
    }

    /**
     * Draws {@code entity} centred in the box ({@code x0}, {@code y0})-({@code x1}, {@code y1}).
     *
     * @param scale       GUI pixels per block, before {@code heightScale}
     * @param yawDeg      turn of the figure in degrees; 0 faces the viewer
     * @param pitchDeg    tilt of the view in degrees; the head is pitched back so the face still
     *                    looks at the viewer
     * @param heightScale extra size factor, e.g. the appearance height
     */
    public static void draw(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int scale,
            float yawDeg, float pitchDeg, float heightScale, LivingEntity entity) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        EntityRenderer<? super LivingEntity, ?> renderer = dispatcher.getRenderer(entity);
        if (renderer == null) {
            return; // no renderer for this entity type (e.g. before renderers are built)
        }
        // The state copies the rotations when it is extracted, so they only need to be changed
        // for that one call and are put back straight after, old values included.
        float yRot = entity.getYRot();
        float yRotO = entity.yRotO;
        float xRot = entity.getXRot();
        float xRotO = entity.xRotO;
        float bodyRot = entity.yBodyRot;
        float bodyRotO = entity.yBodyRotO;
        float headRot = entity.yHeadRot;
        float headRotO = entity.yHeadRotO;
        EntityRenderState state;
        try {
            // 180 turns the figure to face the viewer; yawDeg turns it from there.
            float facing = 180.0F + yawDeg;
            entity.setYRot(facing);
            entity.yRotO = facing;
            entity.yBodyRot = facing;
            entity.yBodyRotO = facing;
            entity.yHeadRot = facing;
            entity.yHeadRotO = facing;
            entity.setXRot(-pitchDeg);
            entity.xRotO = -pitchDeg;
            // Partial tick 1 takes the current values, so no interpolation toward older ones.
            state = renderer.createRenderState(entity, 1.0F);
        } finally {
            entity.setYRot(yRot);
            entity.yRotO = yRotO;
            entity.setXRot(xRot);
            entity.xRotO = xRotO;
            entity.yBodyRot = bodyRot;
            entity.yBodyRotO = bodyRotO;
            entity.yHeadRot = headRot;
            entity.yHeadRotO = headRotO;
        }
        state.lightCoords = FULL_BRIGHT;
        state.outlineColor = EntityRenderState.NO_OUTLINE;
        state.shadowRadius = 0.0F;
        // GUI y runs downward, so the figure is flipped about Z, then tilted by the pitch. Lifting
        // it by half its height puts the middle of the body at the centre of the box.
        Quaternionf tilt = new Quaternionf().rotateX((float) Math.toRadians(pitchDeg));
        Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).mul(tilt);
        Vector3f translation = new Vector3f(0.0F, entity.getBbHeight() / 2.0F, 0.0F);
        g.submitEntityRenderState(state, scale * heightScale, translation, rotation, tilt, x0, y0, x1, y1);
    }
}
