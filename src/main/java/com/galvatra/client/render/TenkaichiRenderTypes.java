package com.galvatra.client.render;

import com.galvatra.Tenkaichi;
import com.galvatra.mixin.client.RenderPipelinesAccessor;
import com.galvatra.mixin.client.RenderTypeInvoker;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Render types for the effect meshes.
 * <p>
 * The aura type builds on the lightning pipeline snippet with lightning
 * blending, no depth writes and no face culling. It is created on first use.
 */
public final class TenkaichiRenderTypes {
	private static RenderType aura;

	private TenkaichiRenderTypes() {
	}

	public static RenderType aura() {
		// Built on the first call, and the same instance is returned after that.
		if (aura == null) {
			final RenderPipeline pipeline = RenderPipeline.builder(RenderPipelinesAccessor.galvatra$lightningSnippet())
				.withLocation(Tenkaichi.id("pipeline/aura"))
				.withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
				.withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false))
				.withCull(false)
				.build();
			aura = RenderTypeInvoker.galvatra$create(
				"galvatra_aura",
				RenderSetup.builder(pipeline).sortOnUpload().createRenderSetup()
			);
		}
		return aura;
	}
}
