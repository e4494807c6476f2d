// Stand-in for Minecraft's EntityModelSet: plain working replacement for the members this mod uses.
package net.minecraft.client.model.geom;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.player.PlayerModel;

/**
 * The registered layer definitions. A definition is built once on first bake; every
 * {@link #bakeLayer} gives a fresh {@link ModelPart} tree, so each model poses its own parts.
 */
public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> suppliers = new LinkedHashMap<>();
    private final Map<ModelLayerLocation, LayerDefinition> definitions = new HashMap<>();

    /** A set holding the vanilla player layers. */
    public static EntityModelSet vanilla() {
        EntityModelSet set = new EntityModelSet();
        set.register(ModelLayers.PLAYER, () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        set.register(ModelLayers.PLAYER_SLIM, () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        return set;
    }

    /** Registers (or replaces) a layer; the supplier runs on the first bake. */
    public void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        suppliers.put(location, definition);
        definitions.remove(location);
    }

    public Set<ModelLayerLocation> layers() {
        return Collections.unmodifiableSet(suppliers.keySet());
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition definition = definitions.get(location);
        if (definition == null) {
            Supplier<LayerDefinition> supplier = suppliers.get(location);
            if (supplier == null) {
                throw new IllegalArgumentException("No model for layer " + location);
            }
            definition = supplier.get();
            definitions.put(location, definition);
        }
        return definition.bakeRoot();
    }
}
