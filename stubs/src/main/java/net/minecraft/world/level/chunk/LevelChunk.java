// Stand-in for Minecraft's LevelChunk: a 16x16 column of a level (blocks are kept by the level itself).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    public final int x;
    public final int z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    public Level getLevel() { return level; }

    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
}
