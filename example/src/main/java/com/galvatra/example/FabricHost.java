/*
 * Fires Fabric's entry points and events for the Example host. start runs every "main"
 * initializer, then every "client" one, and routes the HUD through Fabric's element registry.
 * serverStarted, joined, respawned and the two tick methods fire Fabric API events at the points
 * where Example calls them. buildRenderers turns what mods put into Fabric API's registries into
 * model layers, entity renderers, render-layer callbacks and particle providers. Example calls
 * start before buildRenderers, so those registries are already filled when they are read.
 */
package com.galvatra.example;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;

/** Fabric's part: the entry points named in fabric.mod.json, and its events where the game fires them. */
final class FabricHost implements Example.Loader {

    @Override
    public void start() {
        // All "main" initializers finish before any "client" one runs, so client code sees
        // whatever the main initializers registered.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        // The default-namespace "hud" GUI layer draws through HudElementRegistry.render, so HUD
        // drawing goes through Fabric's element registry; vanillaHudDrawn reports what that pass
        // drew.
        Minecraft.getInstance().gui.layers.put(Identifier.withDefaultNamespace("hud"), HudElementRegistry::render);
    }

    @Override
    public void serverStarted(IntegratedServer server) {
        // Each server-data reload listener registered with ResourceLoader is reloaded once here,
        // against the server's resource manager.
        ResourceLoader.get(PackType.SERVER_DATA).listeners().values().forEach(listener -> listener.reload(server.getResourceManager()));
        // Command callbacks register straight into the live server's dispatcher, with the
        // INTEGRATED selection used for a server that runs inside the client.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                CommandBuildContext.simple(server.registryAccess()), Commands.CommandSelection.INTEGRATED);
    }

    @Override
    public void joined(ServerPlayer player) {
        // The connection is opened first because JOIN is handed player.connection and a packet
        // sender for this player.
        LocalConnection.open(player.getServer(), player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, ServerPlayNetworking.getSender(player), player.getServer());
    }

    @Override
    public void respawned(ServerPlayer old, ServerPlayer fresh) {
        // COPY_FROM runs before AFTER_RESPAWN, so data copied into the fresh player is in place
        // when after-respawn listeners read it; alive is false because Example respawns only after
        // a death.
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, fresh, false);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, fresh, false);
    }

    @Override
    public void clientTick(Minecraft mc) {
        // Queued client tasks run before START_CLIENT_TICK, so listeners see that work already
        // done.
        mc.runAllTasks();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(mc);
        // Only the start-of-tick client event is fired; no end-of-tick client event is invoked
        // here.
        mc.tick();
    }

    @Override
    public void serverTick(IntegratedServer server) {
        // Only END_SERVER_TICK fires, and Example calls this after tickServer, so listeners see
        // the finished tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public List<Identifier> vanillaHudDrawn() {
        return HudElementRegistry.drawnVanilla();
    }

    /** Model layers and renderers from Fabric API's registries; each living renderer gets its layer callback. */
    @Override
    public void buildRenderers(Minecraft mc) {
        EntityModelSet models = mc.getEntityModels();
        // Each provider is passed as a method reference, so its layer definition is built when the
        // model set calls it, not at this point.
        ModelLayerRegistry.layers().forEach((location, provider) -> models.register(location, provider::createLayerDefinition));
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        // Providers must be registered before createRenderers, which builds the renderers against
        // the models registered just above.
        EntityRendererRegistry.providers().forEach(dispatcher::register);
        dispatcher.createRenderers(models);
        // Only living renderers can take render layers, so the layer callback fires just for them.
        dispatcher.renderers().forEach((type, renderer) -> {
            if (renderer instanceof LivingEntityRenderer<?, ?, ?> living) addLayers(type, living, dispatcher);
        });
        // Player renderers come from getPlayerRenderers, not renderers(), and each one is passed
        // as EntityTypes.PLAYER.
        dispatcher.getPlayerRenderers().values().forEach(renderer -> addLayers(EntityTypes.PLAYER, renderer, dispatcher));
        ParticleProviderRegistry.getInstance().factories().forEach((type, factory) -> particles(mc.particleEngine, type, factory));
    }

    @SuppressWarnings("unchecked")
    private static void addLayers(EntityType<?> type, LivingEntityRenderer<?, ?, ?> renderer, EntityRenderDispatcher dispatcher) {
        // The cast is unchecked: only living renderers reach here, so their type is treated as a
        // living entity type. Layers the callbacks add go onto this renderer through the helper.
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers((EntityType<? extends LivingEntity>) type, renderer,
                LivingEntityRenderLayerRegistrationCallback.RegistrationHelper.addingTo(renderer), dispatcher.context());
    }

    @SuppressWarnings("unchecked")
    private static <T extends ParticleOptions> void particles(ParticleEngine engine, ParticleType<T> type,
            ParticleProviderRegistry.PendingParticleFactory<?> factory) {
        // The pending factory becomes a sprite-set provider. The cast to ParticleProvider<T> is
        // unchecked because the registry stores factories under wildcards.
        engine.registerSpriteSet(type, sprites -> (ParticleProvider<T>) factory.create(sprites));
    }
}
