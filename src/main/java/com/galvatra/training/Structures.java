/*
 * Places blocks for generated scenery, from single blocks up to discs, rings, domes and small
 * trees. Every shape goes through set, which skips positions outside the world and blocks already
 * in the wanted state, and writes with only the client-update flag. Shapes are built from integer
 * offsets around a centre or base, comparing squared offsets against squared radii.
 */
package com.galvatra.training;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** Geometry helpers shared by the structure builders. */
public final class Structures {

    private Structures() {
    }

    /**
     * Comparing states first avoids rewriting a block that is already correct.
     */
    public static void set(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.isInWorldBounds(pos) && level.getBlockState(pos) != state) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        }
    }

    public static void set(ServerLevel level, BlockPos pos, Block block) {
        set(level, pos, block.defaultBlockState());
    }

    /**
     * Places surface at top and fill in the depth - 1 blocks under it; a depth of 1 or less places
     * only the surface.
     */
    public static void column(ServerLevel level, BlockPos top, Block surface, Block fill, int depth) {
        set(level, top, surface);
        for (int i = 1; i < depth; i++) {
            set(level, top.below(i), fill);
        }
    }

    /**
     * Loads the chunk holding x,z first so its heightmap is available, then returns the first y
     * above motion-blocking blocks, ignoring leaves.
     */
    public static int ground(ServerLevel level, int x, int z) {
        level.getChunk(x >> 4, z >> 4);
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
    }

    /**
     * Scans a square of half-width ceil(radius) and keeps the cells inside the circle. For radius
     * 1.5 the scan is 5x5; (1,1) is kept since 2 <= 2.25, and (2,0) is dropped since 4 > 2.25.
     */
    public static void disc(ServerLevel level, BlockPos center, double radius, Block block) {
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz <= radius * radius) {
                    set(level, center.offset(dx, 0, dz), block);
                }
            }
        }
    }

    /**
     * Same scan as disc, but the inner edge is excluded and the outer edge included, giving a
     * one-block-high annulus.
     */
    public static void ring(ServerLevel level, BlockPos center, double inner, double outer, Block block) {
        int r = (int) Math.ceil(outer);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double d2 = dx * dx + dz * dz;
                if (d2 <= outer * outer && d2 > inner * inner) {
                    set(level, center.offset(dx, 0, dz), block);
                }
            }
        }
    }

    /**
     * Stacks rings whose outer radius follows a sphere; e.g. radius 5 at y = 3 gives r = 4 and an
     * inner edge of 2.8, a shell about one block thick.
     */
    public static void dome(ServerLevel level, BlockPos base, int radius, Block block) {
        for (int y = 0; y <= radius; y++) {
            double r = Math.sqrt(Math.max(0, radius * radius - y * y));
            ring(level, base.above(y), Math.max(0, r - 1.2), r, block);
        }
    }

    /**
     * Stacks solid discs on an elliptic profile. Dividing by height + 0.5 keeps the top layer
     * non-empty; e.g. radius 6 and height 3 give a top disc of radius about 3.1.
     */
    public static void flatDome(ServerLevel level, BlockPos base, int radius, int height, Block block) {
        for (int y = 0; y <= height; y++) {
            double t = (double) y / (height + 0.5);
            double r = radius * Math.sqrt(Math.max(0, 1 - t * t));
            disc(level, base.above(y), r, block);
        }
    }

    /** A small palm tree standing with its base at {@code base}. */
    public static void palm(ServerLevel level, BlockPos base, int height) {
        // The trunk shifts one block in +x every three levels, so a height of 7 leans two blocks.
        for (int y = 0; y < height; y++) {
            set(level, base.offset(y / 3, y, 0), Blocks.JUNGLE_LOG);
        }
        // The crown sits one block above the last log, at that log's x offset.
        BlockPos top = base.offset((height - 1) / 3, height, 0);
        set(level, top, leaves(Blocks.JUNGLE_LEAVES));
        // Each frond steps one block out and one down from the crown, three steps in each of four
        // horizontal directions.
        for (int[] o : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            set(level, top.offset(o[0], 0, o[1]), leaves(Blocks.JUNGLE_LEAVES));
            set(level, top.offset(o[0] * 2, -1, o[1] * 2), leaves(Blocks.JUNGLE_LEAVES));
            set(level, top.offset(o[0] * 3, -2, o[1] * 3), leaves(Blocks.JUNGLE_LEAVES));
        }
    }

    public static BlockState leaves(Block block) {
        BlockState state = block.defaultBlockState();
        // Persistent leaves are not removed by decay; blocks without that property are returned
        // unchanged.
        return state.hasProperty(LeavesBlock.PERSISTENT)
            ? state.setValue(LeavesBlock.PERSISTENT, Boolean.TRUE) : state;
    }

    public static void tree(ServerLevel level, BlockPos base) {
        for (int y = 0; y < 5; y++) {
            set(level, base.above(y), Blocks.OAK_LOG);
        }
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int y = 3; y <= 6; y++) {
                    // Leaves fill a diamond that shrinks above y = 4: up to distance 3 at y 3 and
                    // 4, 2 at y 5 and 1 at y 6. The trunk's own cells below y 5 are skipped.
                    if (Math.abs(dx) + Math.abs(dz) + Math.max(0, y - 4) <= 3
                        && !(dx == 0 && dz == 0 && y < 5)) {
                        set(level, base.offset(dx, y, dz), leaves(Blocks.OAK_LEAVES));
                    }
                }
            }
        }
    }

    public static void conifer(ServerLevel level, BlockPos base) {
        set(level, base, Blocks.SPRUCE_LOG);
        set(level, base.above(), Blocks.SPRUCE_LOG);
        for (int y = 1; y <= 6; y++) {
            // Layer radii: 1.5 at y 1-2 gives a 3x3 square, 1.0 at y 3-4 gives a plus shape, and 0
            // at y 5-6 gives a single leaf. The 0.01 slack keeps the cells that lie exactly on the
            // radius.
            double r = y < 3 ? 1.5 : y < 5 ? 1.0 : 0;
            int ri = (int) Math.ceil(r);
            for (int dx = -ri; dx <= ri; dx++) {
                for (int dz = -ri; dz <= ri; dz++) {
                    if (dx * dx + dz * dz <= r * r + 0.01 && !(dx == 0 && dz == 0 && y < 2)) {
                        set(level, base.offset(dx, y, dz), leaves(Blocks.SPRUCE_LEAVES));
                    }
                }
            }
        }
    }
}
