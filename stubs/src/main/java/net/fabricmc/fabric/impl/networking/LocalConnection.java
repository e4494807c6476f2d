// Stand-in only (Fabric's own networking internals): the in-memory link between the stand-in server's player and the stand-in client.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The host calls {@link #open} once the client's player is in the world and {@link #close} when it
 * leaves. ServerPlayNetworking / ClientPlayNetworking put their receivers here; each payload is
 * written with its registered codec into a RegistryFriendlyByteBuf and read back before the
 * receiver on the other side runs.
 */
public final class LocalConnection {
    private static final Map<CustomPacketPayload.Type<?>, Consumer<CustomPacketPayload>> CLIENT_RECEIVERS = new ConcurrentHashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, BiConsumer<CustomPacketPayload, ServerPlayer>> SERVER_RECEIVERS = new ConcurrentHashMap<>();
    private static volatile MinecraftServer server;
    private static volatile ServerPlayer player;

    private LocalConnection() {}

    /** Links the in-memory client to {@code player} on {@code server}. */
    public static void open(MinecraftServer server, ServerPlayer player) {
        LocalConnection.server = server;
        LocalConnection.player = player;
    }

    public static void close() {
        server = null;
        player = null;
    }

    public static MinecraftServer server() {
        return server;
    }

    /** The server-side player of the linked client, or null when no client is connected. */
    public static ServerPlayer player() {
        return player;
    }

    public static boolean isClientOf(ServerPlayer target) {
        return target != null && target == player;
    }

    /** A respawn or End exit replaces the player object; the link follows it. */
    public static void replacePlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        if (player == oldPlayer) player = newPlayer;
    }

    /** @return false if a receiver for the type was already there. */
    public static boolean addClientReceiver(CustomPacketPayload.Type<?> type, Consumer<CustomPacketPayload> receiver) {
        return CLIENT_RECEIVERS.putIfAbsent(type, receiver) == null;
    }

    public static boolean addServerReceiver(CustomPacketPayload.Type<?> type, BiConsumer<CustomPacketPayload, ServerPlayer> receiver) {
        return SERVER_RECEIVERS.putIfAbsent(type, receiver) == null;
    }

    /** Whether the client declared a receiver for this type (what canSend checks). */
    public static boolean clientReceives(CustomPacketPayload.Type<?> type) {
        return CLIENT_RECEIVERS.containsKey(type);
    }

    /** Hands an already travelled payload to the client receiver; false if there is none. */
    public static boolean toClient(CustomPacketPayload payload) {
        Consumer<CustomPacketPayload> receiver = CLIENT_RECEIVERS.get(payload.type());
        if (receiver == null) return false;
        receiver.accept(payload);
        return true;
    }

    /** Hands an already travelled payload to the server receiver; false if there is none. */
    public static boolean toServer(CustomPacketPayload payload, ServerPlayer sender) {
        BiConsumer<CustomPacketPayload, ServerPlayer> receiver = SERVER_RECEIVERS.get(payload.type());
        if (receiver == null) return false;
        receiver.accept(payload, sender);
        return true;
    }

    /** Writes the payload with the codec into a fresh buffer and reads a new payload back from it. */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload travel(StreamCodec<?, ?> codec, CustomPacketPayload payload, RegistryAccess registries) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> c = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        c.encode(buf, payload);
        CustomPacketPayload received = c.decode(buf);
        // As the game does, a payload whose codec reads fewer bytes than it wrote is refused.
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type() + " left " + buf.readableBytes() + " bytes unread");
        }
        return received;
    }
}
