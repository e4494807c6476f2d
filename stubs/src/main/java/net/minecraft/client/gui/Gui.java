// Stand-in for Minecraft's Gui: plain working replacement for the members this mod uses.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

/**
 * The in-game overlay and the open screen. The HUD is an ordered map of layers drawn bottom to
 * top (empty at first: the host puts in the loader's HUD, e.g. Fabric's HudElementRegistry::render).
 * The GUI is {@link #width} x {@link #height} (1280x720 at GUI scale 3).
 */
public class Gui {
    /** One HUD layer. */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker delta);
    }

    private final Minecraft minecraft;
    public final Hud hud = new Hud();
    public final Map<Identifier, Layer> layers = new LinkedHashMap<>();
    public int width = 427;
    public int height = 240;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() { return screen; }

    /** Closes the current screen ({@code removed}) and opens the new one (sized and initialised); null closes. */
    public void setScreen(Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) old.removed();
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(minecraft, width, height);
        }
    }

    /** Draws the HUD layers into a new frame. */
    public GuiGraphicsExtractor extractHud(DeltaTracker delta) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        if (minecraft.player == null || minecraft.level == null) return graphics;
        for (Layer layer : layers.values()) layer.render(graphics, delta);
        return graphics;
    }

    /** Draws the open screen (background, then its content) into a new frame; null if none is open. */
    public GuiGraphicsExtractor extractScreen(DeltaTracker delta, int mouseX, int mouseY) {
        if (screen == null) return null;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(width, height);
        float partial = delta.getGameTimeDeltaPartialTick(false);
        screen.extractBackground(graphics, mouseX, mouseY, partial);
        screen.extractRenderState(graphics, mouseX, mouseY, partial);
        return graphics;
    }
}
