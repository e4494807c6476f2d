// Stand-in for Minecraft's SubmitNodeCollector: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jspecify.annotations.Nullable;

/**
 * Collects what a frame submits. Each submit runs at once into a counting vertex sink (models are
 * posed with their setupAnim, custom geometry callbacks run) and is recorded as a {@link Node}.
 */
public class SubmitNodeCollector {
    private final List<Node> nodes;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<Node> nodes, int order) {
        this.nodes = nodes;
        this.order = order;
    }

    /** A view of this collector that submits at the given order (draw pass). */
    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(nodes, order);
    }

    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int light,
            int overlay, int color, @Nullable TextureAtlasSprite sprite, int outlineColor) {
        model.setupAnim(state);
        Counter counter = new Counter();
        model.root().render(poseStack, counter, light, overlay, color);
        nodes.add(new Node("model", order, renderType, counter.vertices));
    }

    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int light, int overlay,
            @Nullable TextureAtlasSprite sprite) {
        Counter counter = new Counter();
        part.render(poseStack, counter, light, overlay, -1);
        nodes.add(new Node("model_part", order, renderType, counter.vertices));
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Counter counter = new Counter();
        renderer.render(poseStack.last().copy(), counter);
        nodes.add(new Node("custom", order, renderType, counter.vertices));
    }

    public List<Node> nodes() {
        return Collections.unmodifiableList(nodes);
    }

    public int vertexCount() {
        int total = 0;
        for (Node node : nodes) {
            total += node.vertices();
        }
        return total;
    }

    public void clear() {
        nodes.clear();
    }

    /** Emits custom vertices for one submit. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** One submit: kind ("model", "model_part", "custom"), order, render type and vertices emitted. */
    public record Node(String kind, int order, RenderType renderType, int vertices) {
    }

    private static final class Counter implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }
    }
}
