/*
 * Sends mod payloads for the platform network interface using NeoForge's PacketDistributor on the
 * server side, and sends client-to-server payloads through a replaceable client sender. Server
 * sends are dropped quietly for players without a usable channel, and tracking sends are dropped
 * in client-side levels.
 */
package com.galvatra.neoforge;

import com.galvatra.platform.INetwork;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

public class NeoForgeNetwork implements INetwork {
    /**
     * The default does nothing, so sendToServer drops payloads until client setup replaces it.
     * Volatile makes that later assignment visible to other threads.
     */
    static volatile Consumer<CustomPacketPayload> clientSender = payload -> {};

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Sends only when the player has a connection that reports the payload's channel;
        // otherwise nothing is sent.
        if (player.connection != null && player.connection.hasChannel(payload)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    @Override
    public void sendToTracking(Entity entity, CustomPacketPayload payload) {
        // On a client-side level the call is a no-op.
        if (!entity.level().isClientSide()) {
            PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
        }
    }

    @Override
    public void sendToTrackingAndSelf(Entity entity, CustomPacketPayload payload) {
        if (!entity.level().isClientSide()) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, payload);
        }
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        clientSender.accept(payload);
    }
}
