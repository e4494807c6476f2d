package com.galvatra.neoforge;

import com.galvatra.platform.IPlatform;
import com.galvatra.player.PlayerData;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * NeoForge bridge for IPlatform; player data is the NeoForge data attachment registered by
 * {@link TenkaichiNeoForge}.
 */
public class NeoForgePlatform implements IPlatform {

    @Override
    public String loaderName() {
        return "NeoForge";
    }

    @Override
    public Path configDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopment() {
        return !FMLEnvironment.production;
    }

    @Override
    public PlayerData playerData(Player player) {
        // Each player object, server or client, gets its own data, created on first use; the
        // attachment's codec saves it and copyOnDeath carries it to the respawned player.
        return player.getData(TenkaichiNeoForge.PLAYER_DATA);
    }

    @Override
    public boolean canBreakBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        // Protection mods veto breaking by cancelling the event; the block is not broken here.
        return !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled();
    }
}
