// Stand-in for Minecraft's GameRenderer: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;

/** Holds the main camera, the main frame buffer and the first-person hands. */
public class GameRenderer {
    private final Camera mainCamera;
    private final RenderTarget mainRenderTarget;
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public GameRenderer(Camera mainCamera, RenderTarget mainRenderTarget) {
        this.mainCamera = mainCamera;
        this.mainRenderTarget = mainRenderTarget;
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }
}
