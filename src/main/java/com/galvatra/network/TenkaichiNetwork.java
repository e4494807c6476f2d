/*
 * Gathers the payload records from Packets into two unmodifiable lists, one per direction, so each
 * payload's Type stays next to the codec built for it. Serverbound entries also carry the handler
 * that receives the decoded payload together with a ServerPlayer, while clientbound entries carry
 * only type and codec. A new payload needs an entry here as well as its record in Packets.
 */
package com.galvatra.network;

import com.galvatra.server.ServerPacketHandler;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Central registration point for all packets. */
public final class TenkaichiNetwork {
    public static final String VERSION = "1";

    private TenkaichiNetwork() {}

    /**
     * Each handler is a method reference that must accept the decoded payload and a ServerPlayer,
     * matching BiConsumer of T and ServerPlayer.
     */
    public static final List<Serverbound<?>> SERVERBOUND = List.of(
            new Serverbound<>(Packets.CreateCharacter.TYPE, Packets.CreateCharacter.CODEC, ServerPacketHandler::createCharacter),
            new Serverbound<>(Packets.Action.TYPE, Packets.Action.CODEC, ServerPacketHandler::action),
            new Serverbound<>(Packets.AssignSlot.TYPE, Packets.AssignSlot.CODEC, ServerPacketHandler::assignSlot),
            new Serverbound<>(Packets.TrainingInput.TYPE, Packets.TrainingInput.CODEC, ServerPacketHandler::trainingInput)
    );

    /**
     * Clientbound entries hold no handler, so how these payloads are handled is not tied to these
     * entries.
     */
    public static final List<Clientbound<?>> CLIENTBOUND = List.of(
            new Clientbound<>(Packets.SyncData.TYPE, Packets.SyncData.CODEC),
            new Clientbound<>(Packets.Vitals.TYPE, Packets.Vitals.CODEC),
            new Clientbound<>(Packets.Appearance.TYPE, Packets.Appearance.CODEC),
            new Clientbound<>(Packets.EntityState.TYPE, Packets.EntityState.CODEC),
            new Clientbound<>(Packets.Anim.TYPE, Packets.Anim.CODEC),
            new Clientbound<>(Packets.CombatFx.TYPE, Packets.CombatFx.CODEC),
            new Clientbound<>(Packets.Forms.TYPE, Packets.Forms.CODEC),
            new Clientbound<>(Packets.OpenScreen.TYPE, Packets.OpenScreen.CODEC),
            new Clientbound<>(Packets.Clash.TYPE, Packets.Clash.CODEC),
            new Clientbound<>(Packets.Cinematic.TYPE, Packets.Cinematic.CODEC),
            new Clientbound<>(Packets.ServerConfig.TYPE, Packets.ServerConfig.CODEC)
    );

    /**
     * The shared type parameter T binds type, codec and handler to one payload class, so pairing a
     * codec or handler with the wrong payload fails to compile.
     */
    public record Serverbound<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler) {}

    /**
     * Same binding as Serverbound through T, but holding only the id and codec.
     */
    public record Clientbound<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec) {}
}
