// Stand-in for Minecraft's ModelLayers: plain working replacement for the members this mod uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** The vanilla layers the stand-in renderers bake. */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = new ModelLayerLocation(Identifier.withDefaultNamespace("player"), "main");
    public static final ModelLayerLocation PLAYER_SLIM = new ModelLayerLocation(Identifier.withDefaultNamespace("player_slim"), "main");

    private ModelLayers() {
    }
}
