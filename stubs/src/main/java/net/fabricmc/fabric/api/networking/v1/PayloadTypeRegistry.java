// Stand-in for Fabric API's PayloadTypeRegistry: keeps each play payload type's stream codec, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>();

    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /**
     * Returns nothing, whereas Fabric API's register returns the type paired with its codec.
     */
    public synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.containsKey(type)) throw new IllegalArgumentException("Payload type " + type + " is already registered");
        codecs.put(type, codec);
    }

    /** The codec registered for the type, or null. */
    public synchronized StreamCodec<? super B, ?> codec(CustomPacketPayload.Type<?> type) {
        return codecs.get(type);
    }

    public synchronized Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> entries() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(codecs));
    }
}
