// Stand-in for NeoForge's EntityRenderersEvent: the renderer, model layer and render layer registration events the host posts on the mod bus; each keeps what was registered.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.Event;

/**
 * Each registration event here only records what mods register, in an insertion-ordered map, for
 * the host to read back through getLayers and getRenderers, accessors that NeoForge's own events
 * do not offer.
 */
public abstract class EntityRenderersEvent extends Event {

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
            if (layers.putIfAbsent(location, definition) != null) throw new IllegalArgumentException("Duplicate model layer " + location);
        }

        public Map<ModelLayerLocation, Supplier<LayerDefinition>> getLayers() { return layers; }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            renderers.put(type, provider);
        }

        public Map<EntityType<?>, EntityRendererProvider<?>> getRenderers() { return renderers; }
    }

    /** Posted once the host has built the player renderers (one per skin model type) and the model set. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerModelType, AvatarRenderer<?>> playerRenderers;
        private final EntityModelSet models;

        public AddLayers(Map<PlayerModelType, AvatarRenderer<?>> playerRenderers, EntityModelSet models) {
            this.playerRenderers = playerRenderers;
            this.models = models;
        }

        public Set<PlayerModelType> getSkins() { return playerRenderers.keySet(); }

        public AvatarRenderer<?> getPlayerRenderer(PlayerModelType skin) { return playerRenderers.get(skin); }

        public EntityModelSet getEntityModels() { return models; }
    }
}
