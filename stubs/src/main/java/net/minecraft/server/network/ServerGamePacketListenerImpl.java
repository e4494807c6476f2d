// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's in-memory connection that records what is sent to it.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    /** The player this connection plays (replaced on respawn). */
    public ServerPlayer player;
    /** Payload channels the client announced; hasChannel answers from this set. */
    public final Set<Identifier> channels = new LinkedHashSet<>();
    private final List<Packet<?>> sent = new ArrayList<>();
    private int latency;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) { sent.add(packet); }

    /** Everything sent so far, oldest first. */
    public List<Packet<?>> sentPackets() { return List.copyOf(sent); }

    /** Returns and forgets the packets sent since the last drain. */
    public List<Packet<?>> drainSent() {
        List<Packet<?>> out = List.copyOf(sent);
        sent.clear();
        return out;
    }

    /** Round-trip time in milliseconds (0 for the in-memory connection unless set). */
    public int latency() { return latency; }

    public void setLatency(int latency) { this.latency = latency; }

    public boolean hasChannel(CustomPacketPayload payload) { return hasChannel(payload.type()); }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.contains(type.id()); }

    public boolean hasChannel(Identifier id) { return channels.contains(id); }
}
