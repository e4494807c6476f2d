// Stand-in for Minecraft's RenderPipelines: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The pipelines and snippets the stand-ins and the mod name. */
public final class RenderPipelines {
    /**
     * These pipelines set only a location, a blend state and, for ENTITY_TRANSLUCENT, a depth
     * state; the game's pipelines also carry shaders, a vertex format and samplers.
     */
    public static final RenderPipeline.Snippet LIGHTNING_SNIPPET = RenderPipeline.builder()
        .withLocation(Identifier.withDefaultNamespace("pipeline/lightning"))
        .withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
        .buildSnippet();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder()
        .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
        .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
        .build();
    public static final RenderPipeline ENTITY_CUTOUT = RenderPipeline.builder()
        .withLocation(Identifier.withDefaultNamespace("pipeline/entity_cutout"))
        .build();
    public static final RenderPipeline ENTITY_TRANSLUCENT = RenderPipeline.builder()
        .withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent"))
        .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
        .withDepthStencilState(DepthStencilState.DEFAULT)
        .build();

    private RenderPipelines() {
    }
}
