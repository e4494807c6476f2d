// Stand-in for Minecraft's DynamicTexture: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

/** A texture made from an in-memory image; closing it closes the image. */
public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private @Nullable NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    public @Nullable NativeImage getPixels() {
        return pixels;
    }

    /** Nothing to upload without a GPU. */
    public void upload() {
    }

    public String label() {
        return label.get();
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
