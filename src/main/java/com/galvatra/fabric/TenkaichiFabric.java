/*
 * Wires the shared mod logic into Fabric at common startup. It runs the shared init, then
 * registers entity attributes, payload types and receivers, the form reload listener and commands.
 * It also forwards Fabric server, player, combat and block-break events to ServerEvents,
 * PlayerManager and SafeZones. The handlers are only registered here and run later, when Fabric
 * fires each event. Serverbound packets are moved onto the server thread before their handlers
 * run.
 */
package com.galvatra.fabric;

import com.galvatra.Tenkaichi;
import com.galvatra.command.TenkaichiCommands;
import com.galvatra.form.FormReloadListener;
import com.galvatra.network.TenkaichiNetwork;
import com.galvatra.registry.ModEntities;
import com.galvatra.server.PlayerManager;
import com.galvatra.server.ServerEvents;
import com.galvatra.world.SafeZones;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;

public class TenkaichiFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // This runs before anything else here, so the shared setup is done before ModEntities and
        // TenkaichiNetwork are read below.
        Tenkaichi.init();

        // Entity attributes
        ModEntities.ATTRIBUTES.forEach((type, attributes) ->
                FabricDefaultAttributeRegistry.register(type.get(), attributes.get()));

        // Networking
        registerNetwork();

        // Datapack forms
        ResourceLoader.get(PackType.SERVER_DATA)
                .registerReloadListener(FormReloadListener.ID, new FormReloadListener());

        // Server lifecycle
        ServerTickEvents.END_SERVER_TICK.register(ServerEvents::onServerTick);
        ServerLifecycleEvents.SERVER_STOPPING.register(ServerEvents::onServerStopping);
        // Only reloads that succeed reach onDataReloaded, and a failed one is ignored.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            if (success) ServerEvents.onDataReloaded(server);
        });

        // Player lifecycle
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> PlayerManager.onJoin(handler.player));
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> PlayerManager.onLeave(handler.player));
        ServerPlayerEvents.COPY_FROM.register(ServerEvents::onClone);
        // The alive flag is negated, so onRespawn gets true only when the old player had died.
        ServerPlayerEvents.AFTER_RESPAWN.register(
                (oldPlayer, newPlayer, alive) -> PlayerManager.onRespawn(newPlayer, !alive));
        // A dimension change is treated as a respawn that did not follow a death.
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register(
                (player, from, to) -> PlayerManager.onRespawn(player, false));
        // Fabric passes the entity first and the player second, while PlayerManager takes them in
        // the opposite order.
        EntityTrackingEvents.START_TRACKING.register(
                (entity, player) -> PlayerManager.onStartTracking(player, entity));

        // Combat: vanilla damage is rescaled before it lands by mixin.fabric.LivingEntityMixin, as
        // no Fabric event changes the amount; the after-hit and death hooks run from events.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damage, blocked) -> {
            // Only entities in a ServerLevel reach afterDamage, which receives the damage actually
            // taken rather than baseDamage.
            if (entity.level() instanceof ServerLevel level) ServerEvents.afterDamage(entity, level, source, damage);
        });
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            ServerEvents.onLivingDeath(entity, source);
            // Every living death goes to onLivingDeath first, and players then also reach
            // onPlayerDeath.
            if (entity instanceof ServerPlayer player) ServerEvents.onPlayerDeath(player);
        });

        // Safe zones: players cannot break protected blocks; mobs are kept from joining inside them
        // by mixin.fabric.ServerLevelMixin, as no Fabric event refuses a join.
        PlayerBlockBreakEvents.BEFORE.register(
                (level, player, pos, state, blockEntity) -> !SafeZones.blocksPlayer(level, player, pos));

        // Commands
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, context, selection) -> TenkaichiCommands.register(dispatcher));

        // This is logged last, after every registration above has been made.
        ServerEvents.logStartup();
    }

    /**
     * Every serverbound spec is registered first, then every clientbound one, each into Fabric's
     * payload registry for its direction.
     */
    private static void registerNetwork() {
        for (TenkaichiNetwork.Serverbound<?> spec : TenkaichiNetwork.SERVERBOUND) {
            registerServerbound(spec);
        }
        for (TenkaichiNetwork.Clientbound<?> spec : TenkaichiNetwork.CLIENTBOUND) {
            registerClientbound(spec);
        }
    }

    /**
     * T ties the spec's type, codec and handler to one payload class. The type is registered with
     * its codec before the receiver is added, because Fabric only accepts receivers for registered
     * types.
     */
    private static <T extends CustomPacketPayload> void registerServerbound(TenkaichiNetwork.Serverbound<T> spec) {
        PayloadTypeRegistry.serverboundPlay().register(spec.type(), spec.codec());
        ServerPlayNetworking.registerGlobalReceiver(spec.type(), (payload, context) -> {
            // The player is read on the networking thread and captured, so the queued task hands
            // the handler the sender.
            ServerPlayer player = context.player();
            // Packet handlers run off the game thread; hop onto the server thread.
            context.server().execute(() -> spec.handler().accept(payload, player));
        });
    }

    /**
     * Only the type and codec are registered on this side, because clientbound receivers are added
     * by the client initializer.
     */
    private static <T extends CustomPacketPayload> void registerClientbound(TenkaichiNetwork.Clientbound<T> spec) {
        PayloadTypeRegistry.clientboundPlay().register(spec.type(), spec.codec());
    }
}
