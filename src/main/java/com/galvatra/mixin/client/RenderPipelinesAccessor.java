/*
 * Exposes vanilla's `LIGHTNING_SNIPPET` pipeline snippet through a static getter generated by
 * Mixin.
 */
package com.galvatra.mixin.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accessor for the internal lightning pipeline snippet. */
@Mixin(RenderPipelines.class)
public interface RenderPipelinesAccessor {
    /**
     * Mixin replaces this body, so the `AssertionError` is thrown only if the accessor was never
     * applied.
     */
    @Accessor("LIGHTNING_SNIPPET")
    static RenderPipeline.Snippet galvatra$lightningSnippet() { throw new AssertionError(); }
}
