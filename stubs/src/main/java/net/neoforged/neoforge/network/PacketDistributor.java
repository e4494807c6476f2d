// Stand-in for NeoForge's PacketDistributor: server-to-client sends, carried in memory to the local client whose player has the same UUID.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Encoded, decoded and handed to the client handler; dropped when no local client plays this player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            NetworkRegistry.toClient(payload, player.level().registryAccess(), mc.player, mc::execute);
        }
    }

    /** Every other player in the entity's level tracks it (no view distance here). */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        for (ServerPlayer player : ((ServerLevel) entity.level()).players()) {
            if (player != entity) sendToPlayer(player, payload);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        sendToPlayersTrackingEntity(entity, payload);
        if (entity instanceof ServerPlayer player) sendToPlayer(player, payload);
    }
}
