// Stand-in for Minecraft's Screen: plain working replacement for the members this mod uses.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A full-window menu: a title, its widgets ({@link #children()}, in the order added) and the
 * input handlers. {@link #init(Minecraft, int, int)} is called when the screen is opened
 * ({@code Gui.setScreen}); it sets the size and rebuilds the widgets.
 */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        children.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    /** The widgets, in the order added. */
    public List<AbstractWidget> children() { return Collections.unmodifiableList(children); }

    public void tick() {}

    /** Called when the screen is replaced or closed. */
    public void removed() {}

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean isPauseScreen() { return true; }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
    }

    /** Draws the widgets; subclasses draw their own content around this call. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(children)) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(KeyEvent event) {
        return false;
    }

    /** Gives the click to the first widget under the mouse that takes it. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(event, doubleClick)) {
                // The press may have rebuilt the widgets; a widget no longer listed keeps no focus.
                if (focused != null && focused != widget) focused.setFocused(false);
                focused = children.contains(widget) ? widget : null;
                widget.setFocused(focused == widget);
                dragging = focused != null && event.button() == 0;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return focused != null && focused.mouseReleased(event);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragging && focused != null && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.isMouseOver(x, y) && widget.mouseScrolled(x, y, scrollX, scrollY)) return true;
        }
        return false;
    }
}
