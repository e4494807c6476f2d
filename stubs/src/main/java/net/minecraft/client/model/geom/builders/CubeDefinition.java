// Stand-in for Minecraft's CubeDefinition: plain working replacement for the members this mod uses.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

/** One box of a part definition: origin, size, inflation and texture corner. */
public record CubeDefinition(float x, float y, float z, float width, float height, float depth,
        CubeDeformation deformation, float texU, float texV, boolean mirror) {

    public ModelPart.Cube bake() {
        return new ModelPart.Cube(x - deformation.growX(), y - deformation.growY(), z - deformation.growZ(),
            x + width + deformation.growX(), y + height + deformation.growY(), z + depth + deformation.growZ(),
            texU, texV, mirror);
    }
}
