package com.galvatra.platform;

import com.galvatra.player.PlayerData;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Loader abstraction between loader-agnostic mod code and the loader-specific implementation.
 */
public interface IPlatform {

    /** @return the name of the running loader. */
    String loaderName();

    /** @return the root config directory. */
    Path configDirectory();

    /** @return true if a mod with the given id is loaded. */
    boolean isModLoaded(String modId);

    /** @return true in a development environment. */
    boolean isDevelopment();

    /** @return the per-player data of the given player. */
    PlayerData playerData(Player player);

    /**
     * @return true if the player may break the given block.
     */
    boolean canBreakBlock(ServerPlayer player, BlockPos pos, BlockState state);
}
