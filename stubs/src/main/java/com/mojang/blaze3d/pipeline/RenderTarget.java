// Stand-in for Minecraft's RenderTarget: plain working replacement for the members this mod uses.
package com.mojang.blaze3d.pipeline;

/** A frame buffer's size; nothing is drawn into it here. */
public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
