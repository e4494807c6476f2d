package com.galvatra.mixin.client;

import com.galvatra.client.cinematic.CinematicDirector;
import com.galvatra.client.render.RenderGuard;

import net.minecraft.client.renderer.CloudRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** The cloud rush of a transformation cinematic. */
@Mixin(CloudRenderer.class)
public abstract class CloudRendererMixin {

    /** The clouds drift by their time, so adding the rush offset drives them sideways. */
    @ModifyVariable(method = "render", at = @At("HEAD"), argsOnly = true)
    private long galvatra$cloudRush(long gameTime) {
        // On error the clouds keep their vanilla drift.
        try {
            return gameTime + CinematicDirector.cloudOffset();
        } catch (RuntimeException e) { RenderGuard.report("clouds", e); return gameTime; }
    }
}
