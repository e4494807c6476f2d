// Stand-in for Minecraft's ChunkGenerator: a flat generator (layers of blocks from the bottom of the world) with its biome source.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final BiomeSource biomeSource;
    /** Generated blocks from the world's minimum Y upward; everything above is air. */
    private final List<BlockState> layers;

    public ChunkGenerator(BiomeSource biomeSource, List<BlockState> layers) {
        this.biomeSource = biomeSource;
        this.layers = List.copyOf(layers);
    }

    public BiomeSource getBiomeSource() { return biomeSource; }

    public List<BlockState> layers() { return layers; }

    /** The generated block at height y (same for every column). */
    public BlockState generatedBlock(int y, int minY) {
        int i = y - minY;
        return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.AIR.defaultBlockState();
    }

    /** One above the highest generated block matching the heightmap (the world's minimum Y when none does). */
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            if (type.matches(layers.get(i))) return level.getMinY() + i + 1;
        }
        return level.getMinY();
    }
}
