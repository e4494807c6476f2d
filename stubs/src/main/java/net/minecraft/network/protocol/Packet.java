// Stand-in for Minecraft's Packet: a vanilla packet sent over a connection (here kept as a plain object).
package net.minecraft.network.protocol;

public interface Packet<T extends PacketListener> {}
