/*
 * Changes the camera after vanilla has aligned it with the entity. An active cinematic pose from
 * `CinematicDirector` replaces the position and rotation, and `CameraEffects` yaw and pitch
 * offsets are then added to whichever rotation is current. Doing these in this order is what makes
 * shake apply on top of cinematics.
 */
package com.galvatra.mixin.client;

import com.galvatra.client.cinematic.CinematicDirector;
import com.galvatra.client.fx.CameraEffects;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cinematic camera placement and camera shake for the local player. */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow private boolean detached;
    @Shadow protected abstract void setRotation(float yRot, float xRot);
    @Shadow protected abstract void setPosition(Vec3 pos);

    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void galvatra$shake(float partialTicks, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // An active cinematic places the camera; shake is still added on top.
            var pose = CinematicDirector.camera(mc.player, partialTicks);
            if (pose != null) {
                // Marks the camera as detached so the cinematic view is not treated as first
                // person.
                detached = true;
                setPosition(pose.position());
                setRotation(pose.yaw(), pose.pitch());
            }
        }
        float dYaw = CameraEffects.yawOffset(partialTicks);
        float dPitch = CameraEffects.pitchOffset(partialTicks);
        // Reads the shadowed angles, which already hold the cinematic rotation when one was set.
        // For example, a cinematic yaw of 90 with a shake of 2 gives 92. Zero offsets skip the
        // call.
        if (dYaw != 0.0f || dPitch != 0.0f) setRotation(yRot + dYaw, xRot + dPitch);
    }
}
