// Stand-in for Minecraft's Screenshot: plain working replacement for the members this mod uses.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Nothing is rendered here, so a screenshot writes no file; the callback is told so. */
public class Screenshot {
    private Screenshot() {}

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        callback.accept(Component.literal("not written (no renderer): " + name));
    }
}
