// Stand-in for Minecraft's ModelLayerLocation: plain working replacement for the members this mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** Names one baked model layer: a model id plus a layer name such as "main". */
public record ModelLayerLocation(Identifier model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
