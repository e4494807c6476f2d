// Stand-in for NeoForge's ClientPacketDistributor: client-to-server sends, carried in memory to the integrated server's player with the local player's UUID.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    /** Dropped while no server or no player of this client is there. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        var server = mc == null || mc.player == null ? null : mc.getSingleplayerServer();
        ServerPlayer sender = server == null ? null : server.getPlayerList().getPlayer(mc.player.getUUID());
        if (sender != null) NetworkRegistry.toServer(payload, sender.level().registryAccess(), sender, server::execute);
    }
}
