// Stand-in for Fabric API's ServerPlayNetworking: payloads travel in memory (codec round trip) to the linked client's receivers.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    /** The type must be registered in {@link PayloadTypeRegistry#serverboundPlay()} first. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.serverboundPlay().codec(type) == null) {
            throw new IllegalArgumentException("Cannot register a receiver for unregistered payload type " + type);
        }
        return LocalConnection.addServerReceiver(type, (payload, player) -> handler.receive((T) payload, new Context() {
            @Override public MinecraftServer server() { return LocalConnection.server(); }
            @Override public ServerPlayer player() { return player; }
            @Override public PacketSender responseSender() { return getSender(player); }
        }));
    }

    /** True when the player's client is connected and registered a receiver for the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return LocalConnection.isClientOf(player) && LocalConnection.clientReceives(type);
    }

    /**
     * Encodes the payload with its clientbound codec and decodes it again, then runs the client
     * receiver when {@code player} is the linked client (otherwise no client is there to read it).
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<?, ?> codec = PayloadTypeRegistry.clientboundPlay().codec(payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload type " + payload.type() + " is not registered as clientbound");
        CustomPacketPayload received = LocalConnection.travel(codec, payload, player.level().registryAccess());
        if (LocalConnection.isClientOf(player) && !LocalConnection.toClient(received)) {
            throw new IllegalStateException("The client has no receiver for payload type " + payload.type());
        }
    }

    public static PacketSender getSender(ServerPlayer player) {
        return payload -> send(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();

        PacketSender responseSender();
    }
}
