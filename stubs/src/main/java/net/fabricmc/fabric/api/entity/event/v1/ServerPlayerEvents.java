// Stand-in for Fabric API's ServerPlayerEvents: COPY_FROM (fired when a new player object replaces an old one) and AFTER_RESPAWN.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.impl.attachment.AttachmentStore;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    private ServerPlayerEvents() {}

    /**
     * Like Fabric's restoreFrom hook, the invoker first hands attachments over to the new player
     * (all of them when {@code alive}, after a death only those with copyOnDeath) and moves the
     * in-memory client link to it, then runs the listeners.
     */
    public static final Event<CopyFrom> COPY_FROM = EventFactory.createArrayBacked(CopyFrom.class,
            listeners -> (oldPlayer, newPlayer, alive) -> {
                AttachmentStore.transfer(oldPlayer, newPlayer, !alive);
                LocalConnection.replacePlayer(oldPlayer, newPlayer);
                for (CopyFrom listener : listeners) listener.copyFromPlayer(oldPlayer, newPlayer, alive);
            });

    public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.createArrayBacked(AfterRespawn.class,
            listeners -> (oldPlayer, newPlayer, alive) -> {
                for (AfterRespawn listener : listeners) listener.afterRespawn(oldPlayer, newPlayer, alive);
            });

    @FunctionalInterface
    public interface CopyFrom {
        void copyFromPlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }

    @FunctionalInterface
    public interface AfterRespawn {
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
