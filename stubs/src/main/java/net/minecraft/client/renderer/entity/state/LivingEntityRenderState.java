// Stand-in for Minecraft's LivingEntityRenderState: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity.state;

/** Living entity part of the frame state: body and head rotation, walk animation, scale. */
public class LivingEntityRenderState extends EntityRenderState {
    /** Body yaw in degrees. */
    public float bodyRot;
    /** Head yaw relative to the body, in degrees. */
    public float yRot;
    /** Head pitch in degrees. */
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float scale = 1.0F;
    public float deathTime;
    public boolean hasRedOverlay;
    public boolean isBaby;
    public boolean isUpsideDown;
}
