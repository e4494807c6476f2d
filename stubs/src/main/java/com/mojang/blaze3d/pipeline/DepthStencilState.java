// Stand-in for Minecraft's DepthStencilState: plain working replacement for the members this mod uses.
package com.mojang.blaze3d.pipeline;

/** Depth test and whether depth is written. */
public record DepthStencilState(CompareOp depthTest, boolean writeDepth) {
    public static final DepthStencilState DEFAULT = new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, true);
}
