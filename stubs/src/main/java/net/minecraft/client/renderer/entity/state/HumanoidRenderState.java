// Stand-in for Minecraft's HumanoidRenderState: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity.state;

/** Humanoid part of the frame state. */
public class HumanoidRenderState extends LivingEntityRenderState {
    public boolean isCrouching;
    public boolean isFallFlying;
    public float swimAmount;
    public float attackTime;
}
