package com.galvatra.neoforge;

import com.galvatra.Tenkaichi;
import com.galvatra.command.TenkaichiCommands;
import com.galvatra.form.FormReloadListener;
import com.galvatra.network.TenkaichiNetwork;
import com.galvatra.player.PlayerData;
import com.galvatra.registry.ModEntities;
import com.galvatra.server.PlayerManager;
import com.galvatra.server.ServerEvents;
import com.galvatra.world.SafeZones;

import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod(Tenkaichi.MOD_ID)
public class TenkaichiNeoForge {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, Tenkaichi.MOD_ID);

    /**
     * Saved with the player through PlayerData.CODEC. copyOnDeath carries a copy to the new player
     * after a death (an End exit always does), and ServerEvents.onClone then copies the
     * progression across.
     */
    static final Supplier<AttachmentType<PlayerData>> PLAYER_DATA = ATTACHMENT_TYPES.register("player_data",
            () -> AttachmentType.builder(PlayerData::new).serialize(PlayerData.CODEC).copyOnDeath().build());

    public TenkaichiNeoForge(IEventBus modBus, ModContainer container) {
        // Common init runs before attach, which only hands the bus the registers its
        // Services.REGISTRY calls created, and before the listeners below read ModEntities.ATTRIBUTES.
        Tenkaichi.init();
        ATTACHMENT_TYPES.register(modBus);
        NeoForgeRegistration.attach(modBus);

        // Entity attributes
        modBus.addListener((EntityAttributeCreationEvent event) -> ModEntities.ATTRIBUTES.forEach(
                (type, attributes) -> event.put(type.get(), attributes.get().build())));

        // Networking
        modBus.addListener(RegisterPayloadHandlersEvent.class, TenkaichiNeoForge::registerNetwork);

        // Runtime events go on NeoForge.EVENT_BUS, the registration events above on the mod bus.
        IEventBus bus = NeoForge.EVENT_BUS;

        // Datapack forms
        bus.addListener((AddServerReloadListenersEvent event) ->
                event.addListener(FormReloadListener.ID, new FormReloadListener()));

        // Server lifecycle
        bus.addListener((ServerTickEvent.Post event) -> ServerEvents.onServerTick(event.getServer()));
        bus.addListener((ServerStoppingEvent event) -> ServerEvents.onServerStopping(event.getServer()));
        // A joining player's sync carries that player; only the sync after a successful /reload
        // has none.
        bus.addListener((OnDatapackSyncEvent event) -> {
            if (event.getPlayer() == null) ServerEvents.onDataReloaded(event.getPlayerList().getServer());
        });

        // Player lifecycle
        bus.addListener((PlayerEvent.PlayerLoggedInEvent event) -> PlayerManager.onJoin((ServerPlayer) event.getEntity()));
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> PlayerManager.onLeave((ServerPlayer) event.getEntity()));
        // Clone hands over state from the old player object when a new one replaces it on respawn
        // or End exit; onClone takes whether the old player was still alive.
        bus.addListener((PlayerEvent.Clone event) -> ServerEvents.onClone(
                (ServerPlayer) event.getOriginal(), (ServerPlayer) event.getEntity(), !event.isWasDeath()));
        // isEndConquered is true when leaving the End, so onRespawn gets true only for a death
        // respawn.
        bus.addListener((PlayerEvent.PlayerRespawnEvent event) ->
                PlayerManager.onRespawn((ServerPlayer) event.getEntity(), !event.isEndConquered()));
        // A dimension change is handled like a non-death respawn.
        bus.addListener((PlayerEvent.PlayerChangedDimensionEvent event) ->
                PlayerManager.onRespawn((ServerPlayer) event.getEntity(), false));
        bus.addListener((PlayerEvent.StartTracking event) ->
                PlayerManager.onStartTracking((ServerPlayer) event.getEntity(), event.getTarget()));

        // Combat: vanilla damage rescaled before it lands, then the after-hit and death hooks.
        bus.addListener((LivingIncomingDamageEvent event) -> {
            if (event.getEntity().level() instanceof ServerLevel level) {
                event.setAmount(ServerEvents.modifyIncomingDamage(event.getEntity(), level, event.getSource(), event.getAmount()));
            }
        });
        bus.addListener((LivingDamageEvent.Post event) -> {
            if (event.getEntity().level() instanceof ServerLevel level) {
                ServerEvents.afterDamage(event.getEntity(), level, event.getSource(), event.getNewDamage());
            }
        });
        bus.addListener((LivingDeathEvent event) -> {
            ServerEvents.onLivingDeath(event.getEntity(), event.getSource());
            if (event.getEntity() instanceof ServerPlayer player) ServerEvents.onPlayerDeath(player);
        });

        // Safe zones: players cannot break protected blocks, and mobs are kept from joining inside
        // them (entities loaded with their chunk stay).
        bus.addListener((BlockEvent.BreakEvent event) -> {
            if (SafeZones.blocksPlayer(event.getLevel(), event.getPlayer(), event.getPos())) event.setCanceled(true);
        });
        bus.addListener((EntityJoinLevelEvent event) -> {
            if (event.getLevel() instanceof ServerLevel level && !event.loadedFromDisk()
                    && SafeZones.deniesSpawn(level, event.getEntity())) {
                event.setCanceled(true);
            }
        });

        // Commands
        bus.addListener((RegisterCommandsEvent event) -> TenkaichiCommands.register(event.getDispatcher()));

        ServerEvents.logStartup();

        // Client setup only runs where a client exists.
        if (FMLEnvironment.dist.isClient()) {
            TenkaichiNeoForgeClient.init(modBus);
        }
    }

    private static void registerNetwork(RegisterPayloadHandlersEvent event) {
        // Payload types are registered during mod loading, before any connection negotiates
        // channels.
        PayloadRegistrar registrar = event.registrar(TenkaichiNetwork.VERSION);
        for (TenkaichiNetwork.Serverbound<?> spec : TenkaichiNetwork.SERVERBOUND) {
            registerServerbound(registrar, spec);
        }
        for (TenkaichiNetwork.Clientbound<?> spec : TenkaichiNetwork.CLIENTBOUND) {
            registerClientbound(registrar, spec);
        }
    }

    private static <T extends CustomPacketPayload> void registerServerbound(PayloadRegistrar registrar,
                                                                           TenkaichiNetwork.Serverbound<T> spec) {
        registrar.playToServer(spec.type(), spec.codec(), (payload, context) -> {
            // The player is read from the context and captured for the queued task.
            ServerPlayer player = (ServerPlayer) context.player();
            // Hop onto the server thread, as on Fabric.
            context.enqueueWork(() -> spec.handler().accept(payload, player));
        });
    }

    private static <T extends CustomPacketPayload> void registerClientbound(PayloadRegistrar registrar,
                                                                           TenkaichiNetwork.Clientbound<T> spec) {
        // Only the codec is registered here; clientbound handlers are attached in
        // TenkaichiNeoForgeClient.
        registrar.playToClient(spec.type(), spec.codec());
    }
}
