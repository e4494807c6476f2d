// Stand-in for Minecraft's PlayerList: the players on the server; join, leave and respawn.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelData;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A joining player: placed at its level's spawn point, given a connection, added to the level and the list. */
    public void placeNewPlayer(ServerPlayer player) {
        LevelData.RespawnData spawn = player.level().getRespawnData();
        player.snapTo(spawn.pos().getX() + 0.5, spawn.pos().getY(), spawn.pos().getZ() + 0.5, spawn.yaw(), spawn.pitch());
        if (player.connection == null) player.connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(player);
        player.level().addNewPlayer(player);
        players.add(player);
    }

    /** A leaving player: out of the list and its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removeEntity(player);
    }

    /**
     * Replaces a player by a fresh one with the same name, UUID and connection at the world spawn (after death,
     * or when alive for the end-portal return); the old one's permission level and game mode carry over.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        players.remove(old);
        old.level().removeEntity(old);
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getScoreboardName(), old.getUUID());
        fresh.restoreFrom(old, keepAllPlayerData);
        fresh.connection = old.connection;
        if (fresh.connection != null) fresh.connection.player = fresh;
        placeNewPlayer(fresh);
        return fresh;
    }
}
