/*
 * Declares loader-neutral sending of vanilla payloads, addressed to one server player, to an
 * entity's trackers with or without the entity itself, or to the server.
 */
package com.galvatra.platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Cross-loader packet sending. Payloads are the vanilla {@link CustomPacketPayload}.
 */
public interface INetwork {

    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);

    void sendToTracking(Entity entity, CustomPacketPayload payload);

    void sendToTrackingAndSelf(Entity entity, CustomPacketPayload payload);

    /**
     * The only method that takes no recipient.
     */
    void sendToServer(CustomPacketPayload payload);
}
