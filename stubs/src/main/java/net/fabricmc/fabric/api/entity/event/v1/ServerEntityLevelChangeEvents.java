// Stand-in for Fabric API's ServerEntityLevelChangeEvents: first use hangs AFTER_PLAYER_CHANGE_LEVEL on ServerPlayer.LEVEL_CHANGE_LISTENERS, where Fabric's mixin fires it after a player moved between levels.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class ServerEntityLevelChangeEvents {
    private ServerEntityLevelChangeEvents() {}

    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_LEVEL = EventFactory.createArrayBacked(AfterPlayerChange.class,
            listeners -> (player, origin, destination) -> {
                for (AfterPlayerChange listener : listeners) listener.afterChangeLevel(player, origin, destination);
            });

    static {
        ServerPlayer.LEVEL_CHANGE_LISTENERS.add((player, origin, destination) ->
                AFTER_PLAYER_CHANGE_LEVEL.invoker().afterChangeLevel(player, origin, destination));
    }

    @FunctionalInterface
    public interface AfterPlayerChange {
        void afterChangeLevel(ServerPlayer player, ServerLevel origin, ServerLevel destination);
    }
}
