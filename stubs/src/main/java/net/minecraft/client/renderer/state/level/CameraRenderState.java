// Stand-in for Minecraft's CameraRenderState: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Where the camera is this frame, filled by the host before entities submit. */
public class CameraRenderState {
    public boolean initialized;
    public Vec3 pos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
}
