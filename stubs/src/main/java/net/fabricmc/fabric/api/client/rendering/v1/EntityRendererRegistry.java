// Stand-in for Fabric API's EntityRendererRegistry: keeps a renderer provider per entity type for the host's render dispatcher.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static synchronized <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The providers in registration order. */
    public static synchronized Map<EntityType<?>, EntityRendererProvider<?>> providers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(PROVIDERS));
    }
}
