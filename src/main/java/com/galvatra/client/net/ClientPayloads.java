/*
 * Binds each server-to-client payload type to its ClientPacketHandler method through a Registrar,
 * which keeps the platform's own receiver registration behind one small interface.
 */
package com.galvatra.client.net;

import com.galvatra.network.Packets;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Registers all server->client payload handlers. */
public final class ClientPayloads {
    private ClientPayloads() {}

    /**
     * Makes eleven registrations, one per payload type; a new payload needs a handler method and a
     * line here, or its packets have no client receiver.
     */
    public static void registerAll(Registrar registrar) {
        registrar.register(Packets.SyncData.TYPE, ClientPacketHandler::syncData);
        registrar.register(Packets.Vitals.TYPE, ClientPacketHandler::vitals);
        registrar.register(Packets.Appearance.TYPE, ClientPacketHandler::appearance);
        registrar.register(Packets.EntityState.TYPE, ClientPacketHandler::entityState);
        registrar.register(Packets.Anim.TYPE, ClientPacketHandler::anim);
        registrar.register(Packets.CombatFx.TYPE, ClientPacketHandler::combatFx);
        registrar.register(Packets.Forms.TYPE, ClientPacketHandler::forms);
        registrar.register(Packets.OpenScreen.TYPE, ClientPacketHandler::openScreen);
        registrar.register(Packets.Clash.TYPE, ClientPacketHandler::clash);
        registrar.register(Packets.Cinematic.TYPE, ClientPacketHandler::cinematic);
        registrar.register(Packets.ServerConfig.TYPE, ClientPacketHandler::serverConfig);
    }

    /** Abstraction for registering receivers. */
    public interface Registrar {
        <T extends CustomPacketPayload> void register(
                CustomPacketPayload.Type<T> type,
                Consumer<T> handler);
    }
}
