/*
 * Routes mod payloads over Fabric networking. On the server, sendToTracking and
 * sendToTrackingAndSelf fan a payload out through sendToPlayer. Client-to-server sends go through
 * a replaceable sender, which does nothing until the client initializer installs one.
 */
package com.galvatra.fabric;

import com.galvatra.platform.INetwork;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class FabricNetwork implements INetwork {

    /**
     * Sends a {@link CustomPacketPayload} from the client to the server.
     * Injected by {@code TenkaichiFabricClient} at client initialization via
     * {@code ClientPlayNetworking::send}.
     */
    static volatile Consumer<CustomPacketPayload> clientSender = payload -> {};

    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // A player whose connection has not declared this payload type is skipped rather than sent
        // a packet it cannot decode.
        if (ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    @Override
    public void sendToTracking(Entity entity, CustomPacketPayload payload) {
        // Tracking lists exist only on the server, so a client-side call sends nothing.
        if (entity.level().isClientSide()) return;
        for (ServerPlayer tracking : PlayerLookup.tracking(entity)) {
            sendToPlayer(tracking, payload);
        }
    }

    @Override
    public void sendToTrackingAndSelf(Entity entity, CustomPacketPayload payload) {
        sendToTracking(entity, payload);
        // The tracking list is sent to first, then the entity itself if it is a server player.
        if (entity instanceof ServerPlayer player) {
            sendToPlayer(player, payload);
        }
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // Until the client initializer replaces it, the default no-op drops the payload, as on a
        // dedicated server.
        clientSender.accept(payload);
    }
}
