// Stand-in for Fabric API's LivingEntityRenderLayerRegistrationCallback: the host fires EVENT for each living entity renderer it builds.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
    Event<LivingEntityRenderLayerRegistrationCallback> EVENT = EventFactory.createArrayBacked(LivingEntityRenderLayerRegistrationCallback.class,
            listeners -> (entityType, entityRenderer, registrationHelper, context) -> {
                for (LivingEntityRenderLayerRegistrationCallback listener : listeners) {
                    listener.registerRenderLayers(entityType, entityRenderer, registrationHelper, context);
                }
            });

    void registerRenderLayers(EntityType<? extends LivingEntity> entityType, LivingEntityRenderer<?, ?, ?> entityRenderer,
                              RegistrationHelper registrationHelper, EntityRendererProvider.Context context);

    interface RegistrationHelper {
        <T extends RenderLayer<?, ?>> void register(T renderLayer);

        /** For the host: a helper that adds each layer to the renderer. */
        @SuppressWarnings({"rawtypes", "unchecked"})
        static RegistrationHelper addingTo(LivingEntityRenderer<?, ?, ?> renderer) {
            return new RegistrationHelper() {
                @Override
                public <T extends RenderLayer<?, ?>> void register(T renderLayer) {
                    ((LivingEntityRenderer) renderer).addLayer((RenderLayer) renderLayer);
                }
            };
        }
    }
}
