// Stand-in for Minecraft's ColorTargetState: plain working replacement for the members this mod uses.
package com.mojang.blaze3d.pipeline;

import org.jspecify.annotations.Nullable;

/** How a pipeline writes colour: its blend function (null = no blending) and colour writes. */
public record ColorTargetState(@Nullable BlendFunction blendFunction, boolean writeColor) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null, true);

    public ColorTargetState(@Nullable BlendFunction blendFunction) {
        this(blendFunction, true);
    }
}
