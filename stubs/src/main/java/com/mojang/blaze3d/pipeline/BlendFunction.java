// Stand-in for Minecraft's BlendFunction: plain working replacement for the members this mod uses.
package com.mojang.blaze3d.pipeline;

/** Source and destination blend factors, by name (e.g. "SRC_ALPHA"). */
public record BlendFunction(String source, String destination) {
    public static final BlendFunction LIGHTNING = new BlendFunction("SRC_ALPHA", "ONE");
    public static final BlendFunction TRANSLUCENT = new BlendFunction("SRC_ALPHA", "ONE_MINUS_SRC_ALPHA");
}
