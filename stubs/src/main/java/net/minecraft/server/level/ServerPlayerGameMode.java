// Stand-in for Minecraft's ServerPlayerGameMode: the server side of a player breaking a block.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    /** Checks run before a player breaks a block (loaders hook their block-break events here); any false keeps the block. */
    public static final List<BreakCheck> BREAK_CHECKS = new CopyOnWriteArrayList<>();

    @FunctionalInterface
    public interface BreakCheck {
        boolean allowBreak(ServerPlayer player, BlockPos pos, BlockState state);
    }

    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** The client finished breaking the block at pos: removed unless it is air, the player is a spectator or a check refuses. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator()) return false;
        for (BreakCheck check : BREAK_CHECKS) if (!check.allowBreak(player, pos, state)) return false;
        return level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }
}
