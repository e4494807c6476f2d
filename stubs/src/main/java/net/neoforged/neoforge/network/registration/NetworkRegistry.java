// Stand-in for NeoForge's NetworkRegistry: the registered payload codecs and handlers, and the in-memory trip of a payload through its codec.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** A serverbound payload's codec and server handler. */
    record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    static final Map<CustomPacketPayload.Type<?>, Entry> SERVERBOUND = new ConcurrentHashMap<>();
    static final Map<CustomPacketPayload.Type<?>, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CLIENTBOUND = new ConcurrentHashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    /** Called by RegisterClientPayloadHandlersEvent. */
    public static void registerClientHandler(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        if (!CLIENTBOUND.containsKey(type)) throw new IllegalStateException("Client handler for unregistered payload " + type);
        if (CLIENT_HANDLERS.putIfAbsent(type, handler) != null) throw new IllegalStateException("Duplicate client handler for " + type);
    }

    /**
     * For the host, when a client joins: what channel negotiation leaves on the player's
     * connection, one channel per payload the client has a handler for (what hasChannel checks).
     */
    public static void negotiate(ServerGamePacketListenerImpl connection) {
        CLIENT_HANDLERS.keySet().forEach(type -> connection.channels.add(type.id()));
    }

    /**
     * Encodes the payload with its clientbound codec, decodes it and runs the client handler on the
     * client thread when it next takes its tasks, as a received packet is; false if the client has none.
     */
    public static boolean toClient(CustomPacketPayload payload, RegistryAccess access, Player receiver, Executor clientThread) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = CLIENTBOUND.get(payload.type());
        if (codec == null) throw new IllegalStateException("Payload " + payload.type() + " is not registered to be sent to clients");
        IPayloadHandler<?> handler = CLIENT_HANDLERS.get(payload.type());
        if (handler == null) return false;
        Object received = travel(codec, payload, access);
        clientThread.execute(() -> handle(handler, received, receiver, clientThread));
        return true;
    }

    /** Encodes the payload with its serverbound codec, decodes it and runs the server handler. */
    public static void toServer(CustomPacketPayload payload, RegistryAccess access, Player sender, Executor serverThread) {
        Entry entry = SERVERBOUND.get(payload.type());
        if (entry == null) throw new IllegalStateException("Payload " + payload.type() + " is not registered to be sent to the server");
        handle(entry.handler(), travel(entry.codec(), payload, access), sender, serverThread);
    }

    @SuppressWarnings("unchecked")
    private static <T> T travel(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, CustomPacketPayload payload, RegistryAccess access) {
        StreamCodec<RegistryFriendlyByteBuf, T> c = (StreamCodec<RegistryFriendlyByteBuf, T>) codec;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        c.encode(buf, (T) payload);
        return c.decode(buf);
    }

    @SuppressWarnings("unchecked")
    private static <T> void handle(IPayloadHandler<?> handler, T payload, Player player, Executor thread) {
        ((IPayloadHandler<T>) handler).handle(payload, new IPayloadContext() {
            @Override
            public Player player() { return player; }

            @Override
            public void enqueueWork(Runnable task) { thread.execute(task); }
        });
    }
}
