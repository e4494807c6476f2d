/*
 * Hooks the client half into Fabric. After the shared client init, it installs
 * ClientPlayNetworking::send as the sender that FabricNetwork.sendToServer calls. It then
 * registers payload receivers, key mappings, model layers, entity renderers, extra player render
 * layers, particles and the HUD. The health, food and armor bars are wrapped so they give way to
 * the custom HUD. Client ticks and disconnects are forwarded to ClientController.
 */
package com.galvatra.fabric;

import com.galvatra.client.TenkaichiClient;
import com.galvatra.client.hud.TenkaichiHud;
import com.galvatra.client.input.ClientController;
import com.galvatra.client.input.Keybinds;
import com.galvatra.client.net.ClientPayloads;
import com.galvatra.client.render.TenkaichiLayers;
import com.galvatra.client.render.TenkaichiModels;

import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class TenkaichiFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // This runs before every registration here, so the shared client setup is already in
        // place.
        TenkaichiClient.init();

        // Client-bound payload receivers
        FabricNetwork.clientSender = ClientPlayNetworking::send;
        // An anonymous class is used because a lambda cannot implement the generic register
        // method. Each handler is queued onto the client thread, since receivers are called off
        // it.
        ClientPayloads.registerAll(new ClientPayloads.Registrar() {
            @Override
            public <T extends CustomPacketPayload> void register(
                    CustomPacketPayload.Type<T> type, Consumer<T> handler) {
                ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
                        context.client().execute(() -> handler.accept(payload)));
            }
        });

        // Keys
        KeyMapping.Category.register(Keybinds.CATEGORY.id());
        // The category is registered first, so each key in Keybinds.ALL can be filed under it.
        for (KeyMapping key : Keybinds.ALL) {
            KeyMappingHelper.registerKeyMapping(key);
        }

        // Models & layers
        TenkaichiModels.registerLayers((location, supplier) ->
                ModelLayerRegistry.registerModelLayer(location, supplier::get));
        // This is again an anonymous class because register is generic, and it passes each entity
        // type and provider straight to Fabric's renderer registry.
        TenkaichiClient.registerRenderers(new TenkaichiClient.RendererRegistrar() {
            @Override
            public <T extends Entity> void register(EntityType<? extends T> type,
                                                    EntityRendererProvider<T> provider) {
                EntityRendererRegistry.register(type, provider);
            }
        });
        // The callback fires once per living-entity renderer. Only avatar renderers get the extra
        // layers, which are built from the context's model set.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
            if (renderer instanceof AvatarRenderer<?> avatar) {
                for (RenderLayer<AvatarRenderState, PlayerModel> layer :
                        TenkaichiLayers.create(avatar, context.getModelSet())) {
                    helper.register(layer);
                }
            }
        });

        // Particles
        TenkaichiClient.registerParticles((type, factory) ->
                ParticleProviderRegistry.getInstance().register(type, factory::apply));

        // HUD
        HudElementRegistry.addLast(TenkaichiClient.HUD_ID, TenkaichiHud::render);
        // Vanilla health, food and armor bars are drawn only while the Tenkaichi HUD doesn't replace them.
        for (Identifier vanilla : new Identifier[]{VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR,
                VanillaHudElements.ARMOR_BAR}) {
            // The wrapper checks replacesVanillaBars on every render, so switching the custom HUD
            // on or off takes effect without registering anything again.
            HudElementRegistry.replaceElement(vanilla, original -> (graphics, delta) -> {
                if (!TenkaichiHud.replacesVanillaBars()) {
                    original.extractRenderState(graphics, delta);
                }
            });
        }

        // Client ticking & cleanup
        ClientTickEvents.START_CLIENT_TICK.register(ClientController::startTick);
        // Cleanup is queued with client.execute, so onDisconnect runs on the client thread.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(ClientController::onDisconnect));
    }
}
