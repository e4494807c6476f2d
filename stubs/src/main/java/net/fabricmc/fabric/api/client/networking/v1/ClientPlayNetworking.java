// Stand-in for Fabric API's ClientPlayNetworking: payloads travel in memory (codec round trip) to the linked server player's receivers.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Context CONTEXT = new Context() {
        @Override public Minecraft client() { return Minecraft.getInstance(); }
        @Override public LocalPlayer player() { return Minecraft.getInstance().player; }
        @Override public PacketSender responseSender() { return ClientPlayNetworking::send; }
    };

    private ClientPlayNetworking() {}

    /** The type must be registered in {@link PayloadTypeRegistry#clientboundPlay()} first. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.clientboundPlay().codec(type) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for unregistered payload type " + type);
        }
        return LocalConnection.addClientReceiver(type, payload -> handler.receive((T) payload, CONTEXT));
    }

    /**
     * Encodes the payload with its serverbound codec and decodes it again, then runs the server
     * receiver with the linked server player as sender.
     */
    public static void send(CustomPacketPayload payload) {
        StreamCodec<?, ?> codec = PayloadTypeRegistry.serverboundPlay().codec(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type() + " is not registered as serverbound");
        ServerPlayer player = LocalConnection.player();
        if (player == null) throw new IllegalStateException("Cannot send payloads when not in game");
        CustomPacketPayload received = LocalConnection.travel(codec, payload, player.level().registryAccess());
        // Unlike Fabric, where send only queues the packet and the server side deals with a
        // payload that has no receiver, this stub throws here when the linked server player has no
        // receiver for the type.
        if (!LocalConnection.toServer(received, player)) {
            throw new IllegalStateException("The server has no receiver for payload type " + payload.type());
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();

        PacketSender responseSender();
    }
}
