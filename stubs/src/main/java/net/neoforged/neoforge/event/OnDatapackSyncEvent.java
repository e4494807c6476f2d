// Stand-in for NeoForge's OnDatapackSyncEvent: posted on NeoForge.EVENT_BUS by the host when a player joins (player set) and after a successful /reload (player null).
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final PlayerList playerList;
    private final ServerPlayer player;

    public OnDatapackSyncEvent(PlayerList playerList, ServerPlayer player) {
        this.playerList = playerList;
        this.player = player;
    }

    public PlayerList getPlayerList() { return playerList; }

    /** The joining player, or null when every player is synced after a reload. */
    public ServerPlayer getPlayer() { return player; }
}
