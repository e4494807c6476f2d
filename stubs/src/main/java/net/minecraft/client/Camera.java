// Stand-in for Minecraft's Camera: plain working replacement for the members this mod uses.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The view: a position and a rotation, with forward/up/left vectors. {@link #alignWithEntity}
 * places it at the local player's eyes (first person) or 4 blocks behind / in front of them.
 */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;
    private float fov = 70.0f;
    private final Vector3f forward = new Vector3f(0, 0, 1);
    private final Vector3f up = new Vector3f(0, 1, 0);
    private final Vector3f left = new Vector3f(1, 0, 0);

    /**
     * Ignores partialTicks: rotation and eye position are the entity's current values, where
     * Minecraft interpolates them between ticks.
     */
    public void alignWithEntity(float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        Entity entity = mc.player;
        if (entity == null) return;
        CameraType type = mc.options.getCameraType();
        detached = !type.isFirstPerson();
        float yaw = entity.getYRot();
        float pitch = entity.getXRot();
        if (type.isMirrored()) {
            yaw += 180.0f;
            pitch = -pitch;
        }
        setRotation(yaw, pitch);
        Vec3 eye = entity.getEyePosition();
        // Always a full 4 blocks back, never shortened when blocks are in the way as Minecraft
        // does.
        setPosition(detached ? eye.add(-forward.x * 4.0, -forward.y * 4.0, -forward.z * 4.0) : eye);
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        forward.set(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        left.set(Math.cos(yaw), 0, Math.sin(yaw));
        forward.cross(left, up);
    }

    protected void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 position() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public boolean isDetached() { return detached; }
    public float getFov() { return fov; }
    public Vector3fc forwardVector() { return forward; }
    public Vector3fc upVector() { return up; }
    public Vector3fc leftVector() { return left; }
}
