// Stand-in for Minecraft's ModelPart: plain working replacement for the members this mod uses.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A baked model part: a pose, its cubes and its named children. */
public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public Map<String, ModelPart> children() {
        return children;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot, xScale, yScale, zScale);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    /** Back to the baked pose (this part only). */
    public void resetPose() {
        loadPose(initialPose);
    }

    /** This part and every part below it, depth first. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>();
        collect(all);
        return all;
    }

    private void collect(List<ModelPart> into) {
        into.add(this);
        for (ModelPart child : children.values()) {
            child.collect(into);
        }
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    /** Emits every visible cube (6 quads each) through the consumer; returns the vertex count. */
    public int render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        if (!visible) {
            return 0;
        }
        int count = 0;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            Matrix4f pose = poseStack.last().pose();
            for (Cube cube : cubes) {
                count += cube.emit(pose, consumer, light, overlay, color);
            }
        }
        for (ModelPart child : children.values()) {
            count += child.render(poseStack, consumer, light, overlay, color);
        }
        poseStack.popPose();
        return count;
    }

    /** An axis-aligned box in part space (model units) with its texture corner. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float u, float v, boolean mirror) {
        private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};

        int emit(Matrix4f pose, VertexConsumer consumer, int light, int overlay, int color) {
            float[][] corners = new float[8][];
            for (int i = 0; i < 8; i++) {
                corners[i] = new float[] {
                    ((i & 1) == 0 ? minX : maxX) / 16.0F,
                    ((i & 2) == 0 ? minY : maxY) / 16.0F,
                    ((i & 4) == 0 ? minZ : maxZ) / 16.0F};
            }
            for (int[] face : FACES) {
                for (int corner : face) {
                    float[] p = corners[corner];
                    // In this stub every vertex gets the cube's texture corner as its UV and no
                    // normal is set, and the mirror flag is never read. Minecraft's ModelPart maps
                    // each face to its own area of the texture, mirrored when asked, and gives
                    // each face a normal.
                    consumer.addVertex(pose, p[0], p[1], p[2]).setColor(color).setUv(u, v).setOverlay(overlay).setLight(light);
                }
            }
            return FACES.length * 4;
        }
    }
}
