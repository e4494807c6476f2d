/*
 * Hooks the mod's client side into NeoForge. After the shared client init, it points
 * NeoForgeNetwork's client sender at NeoForge's client distributor. It then adds mod-bus listeners
 * that pass payload handlers, key mappings, particle providers, the HUD layer, model layer
 * definitions, entity renderers and player render layers into NeoForge's registration events. It
 * also adds game-bus listeners that hide vanilla bars, drive input each tick and reset the
 * controller on logout. Listeners only receive events posted after init adds them, so init has to
 * run before those events fire.
 */
package com.galvatra.neoforge;

import com.galvatra.client.TenkaichiClient;
import com.galvatra.client.hud.TenkaichiHud;
import com.galvatra.client.input.ClientController;
import com.galvatra.client.input.Keybinds;
import com.galvatra.client.net.ClientPayloads;
import com.galvatra.client.render.TenkaichiLayers;
import com.galvatra.client.render.TenkaichiModels;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Client-side setup for the NeoForge build. */
public final class TenkaichiNeoForgeClient {

    private TenkaichiNeoForgeClient() {}

    @SuppressWarnings("unchecked")
    public static void init(IEventBus modBus) {
        TenkaichiClient.init();

        // Point client packet sending at NeoForge's client distributor.
        NeoForgeNetwork.clientSender = payload -> ClientPacketDistributor.sendToServer(payload);

        // Adapts the platform-neutral registrar to NeoForge: each type and handler pair becomes
        // one event.register call, so ClientPayloads never touches NeoForge types.
        modBus.addListener((RegisterClientPayloadHandlersEvent event) ->
                ClientPayloads.registerAll(new ClientPayloads.Registrar() {
                    @Override
                    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                                         Consumer<T> handler) {
                        // The NeoForge context argument is discarded, so handlers see only the
                        // payload.
                        event.register(type, (payload, context) -> handler.accept(payload));
                    }
                }));

        // The category is registered first, then every mapping in Keybinds.ALL in list order.
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            event.registerCategory(Keybinds.CATEGORY);
            for (KeyMapping key : Keybinds.ALL) {
                event.register(key);
            }
        });

        // Particle families: register a sprite-set provider per type.
        modBus.addListener((RegisterParticleProvidersEvent event) ->
                TenkaichiClient.registerParticles((type, factory) ->
                        event.registerSpriteSet(type, factory::apply)));

        // The Tenkaichi HUD layer, sitting above every vanilla layer.
        modBus.addListener((RegisterGuiLayersEvent event) -> event.registerAboveAll(TenkaichiClient.HUD_ID, TenkaichiHud::render));

        // The method reference forwards each layer location and its definition supplier straight
        // to the event.
        modBus.addListener((EntityRenderersEvent.RegisterLayerDefinitions event) ->
                TenkaichiModels.registerLayers(event::registerLayerDefinition));

        // The anonymous class is needed because a generic method cannot be written as a lambda. It
        // lets TenkaichiClient register renderers by entity type without depending on the NeoForge
        // event.
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
                TenkaichiClient.registerRenderers(new TenkaichiClient.RendererRegistrar() {
                    @Override
                    public <T extends Entity> void register(EntityType<? extends T> type,
                                                            EntityRendererProvider<T> provider) {
                        // The provider's T is at least as general as the type's entity class, so
                        // the call matches NeoForge's own signature.
                        event.registerEntityRenderer(type, provider);
                    }
                }));

        // Tenkaichi render layers on every player skin.
        modBus.addListener((EntityRenderersEvent.AddLayers event) -> {
            // Each skin model type has its own renderer, so the layers are built and added once
            // per skin.
            for (PlayerModelType skin : event.getSkins()) {
                AvatarRenderer<?> renderer = event.getPlayerRenderer(skin);
                // A skin with no player renderer is skipped rather than given layers.
                if (renderer != null) {
                    for (RenderLayer<AvatarRenderState, PlayerModel> layer
                            : TenkaichiLayers.create(renderer, event.getEntityModels())) {
                        renderer.addLayer(layer);
                    }
                }
            }
        });

        // Hide vanilla's health, food and armor bars when the Tenkaichi HUD replaces them.
        NeoForge.EVENT_BUS.addListener((RenderGuiLayerEvent.Pre event) -> {
            Identifier name = event.getName();
            // Only the health, food and armor layers are considered; every other vanilla layer
            // always renders.
            if ((name.equals(VanillaGuiLayers.PLAYER_HEALTH)
                    || name.equals(VanillaGuiLayers.FOOD_LEVEL)
                    || name.equals(VanillaGuiLayers.ARMOR_LEVEL))
                    && TenkaichiHud.replacesVanillaBars()) {
                // Cancelling happens per render and only while replacesVanillaBars returns true,
                // so the vanilla bars return as soon as it returns false.
                event.setCanceled(true);
            }
        });

        // Runtime events go on NeoForge.EVENT_BUS, while the registration events above use the mod
        // bus. Pre fires at the start of each client tick, as Fabric's START_CLIENT_TICK does, so the
        // controller reads the attack clicks before the game's own key handling takes them.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Pre event) -> ClientController.startTick(Minecraft.getInstance()));

        // Reset client controller state on logout.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) ->
                ClientController.onDisconnect());
    }
}
