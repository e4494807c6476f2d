// Stand-in for Minecraft's GuiGraphicsExtractor: plain working replacement for the members this mod uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * The GUI drawing surface of one frame. Nothing is rasterised: fills and sprites are no-ops, and
 * every text drawn is recorded with its on-screen position (after the pose) and colour, so the
 * frame can be printed as lines of text ({@link #texts()}, {@link #lines()}).
 */
public class GuiGraphicsExtractor {
    /** One text drawn in this frame, at GUI coordinates. */
    public record DrawnText(int x, int y, String text, int color) {}

    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<Consumer<SubmitNodeCollector>> entities = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() { return guiWidth; }
    public int guiHeight() { return guiHeight; }
    public Matrix3x2fStack pose() { return pose; }

    // ---- text (recorded) ----

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new DrawnText(Math.round(at.x), Math.round(at.y), text, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        text(font, s, x - font.width(s) / 2, y, color, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (String line : font.split(text.getString(), width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // ---- shapes and sprites (not rasterised) ----

    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {}
    public void outline(int x, int y, int width, int height, int color) {}
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {}
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {}
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    /**
     * Queues an entity's render state for a GUI box; as in the game, the GUI's entities are rendered
     * after the GUI itself ({@link #renderEntities}).
     */
    public void submitEntityRenderState(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                                        Quaternionf cameraTilt, int x0, int y0, int x1, int y1) {
        entities.add(collector -> Minecraft.getInstance().getEntityRenderDispatcher().submitInBox(state, scale, translation, rotation, x0, y0, x1, y1, collector));
    }

    /** How many entities were queued for GUI boxes. */
    public int entityCount() { return entities.size(); }

    /** Runs the queued GUI entities through their renderers (nothing is rasterised) into the given collector. */
    public void renderEntities(SubmitNodeCollector collector) {
        for (Consumer<SubmitNodeCollector> entity : entities) entity.accept(collector);
    }

    // ---- reading the frame ----

    public List<DrawnText> texts() { return Collections.unmodifiableList(texts); }

    /** Texts grouped into rows by y (top to bottom), each row left to right, joined by " | ". */
    public List<String> lines() {
        Map<Integer, List<DrawnText>> rows = new TreeMap<>();
        for (DrawnText t : texts) {
            if (!t.text().isBlank()) rows.computeIfAbsent(t.y(), k -> new ArrayList<>()).add(t);
        }
        List<String> out = new ArrayList<>();
        for (List<DrawnText> row : rows.values()) {
            row.sort(Comparator.comparingInt(DrawnText::x));
            StringBuilder line = new StringBuilder();
            for (DrawnText t : row) line.append(line.isEmpty() ? "" : " | ").append(t.text());
            out.add(line.toString());
        }
        return out;
    }
}
