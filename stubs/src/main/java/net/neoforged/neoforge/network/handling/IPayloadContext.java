// Stand-in for NeoForge's IPayloadContext: the receiving side's player and its main-thread executor.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server (its ServerPlayer), the local player on the client. */
    Player player();

    /** Runs the task on the receiving side's main thread (the server's or the client's execute). */
    void enqueueWork(Runnable task);
}
