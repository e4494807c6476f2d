// Stand-in for Minecraft's PartDefinition: plain working replacement for the members this mod uses.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A named part definition: cubes, pose and children, baked into a {@link ModelPart} tree. */
public class PartDefinition {
    private final List<CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    public PartDefinition(List<CubeDefinition> cubes, PartPose pose) {
        this.cubes = new ArrayList<>(cubes);
        this.pose = pose;
    }

    /** Adds a child; an existing child of that name is replaced together with its own children. */
    public PartDefinition addOrReplaceChild(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes.getCubes(), pose);
        children.put(name, child);
        return child;
    }

    public PartDefinition getChild(String name) {
        PartDefinition child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    /** Removes the cubes of this part and of every part below it; names and poses stay. */
    public PartDefinition clearRecursively() {
        cubes.clear();
        for (PartDefinition child : children.values()) {
            child.clearRecursively();
        }
        return this;
    }

    public PartPose getInitialPose() {
        return pose;
    }

    public ModelPart bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> baked = new ArrayList<>();
        for (CubeDefinition cube : cubes) {
            baked.add(cube.bake());
        }
        Map<String, ModelPart> bakedChildren = new LinkedHashMap<>();
        children.forEach((name, child) -> bakedChildren.put(name, child.bake(texWidth, texHeight)));
        ModelPart part = new ModelPart(baked, bakedChildren);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
