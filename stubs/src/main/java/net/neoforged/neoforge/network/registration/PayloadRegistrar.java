// Stand-in for NeoForge's PayloadRegistrar: registers play payloads (codec, and the server handler) into NetworkRegistry.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public String version() { return version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // Only stored here: nothing compares this version with the client's, whereas NeoForge's
        // channel negotiation checks payload versions.
        if (NetworkRegistry.SERVERBOUND.putIfAbsent(type, new NetworkRegistry.Entry(codec, handler)) != null) {
            throw new IllegalStateException("Duplicate serverbound payload " + type);
        }
        return this;
    }

    /** The client's handler comes later, from RegisterClientPayloadHandlersEvent. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        if (NetworkRegistry.CLIENTBOUND.putIfAbsent(type, codec) != null) {
            throw new IllegalStateException("Duplicate clientbound payload " + type);
        }
        return this;
    }
}
