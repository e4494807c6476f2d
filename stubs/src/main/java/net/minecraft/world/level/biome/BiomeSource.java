// Stand-in for Minecraft's BiomeSource: the biome at each position (one biome everywhere here) and a horizontal biome search.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.RandomState;

public class BiomeSource {
    private final Holder<Biome> biome;

    public BiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    public Set<Holder<Biome>> possibleBiomes() { return Set.of(biome); }

    /** The biome at block coordinates. */
    public Holder<Biome> getNoiseBiome(int x, int y, int z, RandomState random) { return biome; }

    /**
     * Searches square rings around (x, z) out to radius, every step blocks, for a biome the filter accepts;
     * returns its block position and biome, or null.
     */
    public Pair<BlockPos, Holder<Biome>> findBiomeHorizontal(int x, int y, int z, int radius, int step,
            Predicate<Holder<Biome>> filter, RandomSource random, boolean absoluteStep, RandomState randomState) {
        if (possibleBiomes().stream().noneMatch(filter)) return null;
        int rings = Math.max(0, radius / Math.max(1, step));
        for (int ring = 0; ring <= rings; ring++) {
            for (int dz = -ring; dz <= ring; dz++) {
                boolean edgeRow = Math.abs(dz) == ring;
                for (int dx = -ring; dx <= ring; dx += edgeRow ? 1 : 2 * Math.max(1, ring)) {
                    int bx = x + dx * step, bz = z + dz * step;
                    Holder<Biome> found = getNoiseBiome(bx, y, bz, randomState);
                    if (filter.test(found)) return Pair.of(new BlockPos(bx, y, bz), found);
                }
            }
        }
        return null;
    }
}
