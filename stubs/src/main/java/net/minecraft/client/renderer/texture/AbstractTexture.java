// Stand-in for Minecraft's AbstractTexture: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.texture;

/** A texture the {@link TextureManager} keeps. */
public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
