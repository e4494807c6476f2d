/*
 * Builds themed training arenas around a center position by rewriting blocks in a ServerLevel.
 * Each constant carries a radius for its central clearing, and build seeds a RandomSource from the
 * center and the constant's ordinal, so the same arena at the same center always produces the same
 * layout. build then hands off to one private builder per arena. Most builders clear fourteen
 * blocks of air above a ground disc, lay the ground one block below the center, and then add
 * features, often well beyond the radius at fixed extents such as 52, 56 or 60 blocks.
 */
package com.galvatra.training;

import com.galvatra.world.Landmarks;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public enum Arena {
    MOUNTAIN(22), KAME_ISLAND(14), KORIN_FOREST(18),
    TIME_CHAMBER(26), NAMEK(20), CELL_RING(15), CANYON(18);

    /**
     * Radius of the central clearing; most builders size their main disc, decoration ring or wall
     * start from it.
     */
    private final int radius;

    Arena(int radius) {
        this.radius = radius;
    }

    public int radius() {
        return radius;
    }

    public String translationKey() {
        return "arena.galvatra." + name().toLowerCase(Locale.ROOT);
    }

    public void build(ServerLevel level, BlockPos c) {
        // Adding the ordinal gives different arenas at the same center different random sequences.
        RandomSource rng = RandomSource.create(c.asLong() + ordinal());
        switch (this) {
            case MOUNTAIN -> mountain(level, c, rng);
            case KAME_ISLAND -> kameIsland(level, c);
            case KORIN_FOREST -> korinForest(level, c, rng);
            case TIME_CHAMBER -> timeChamber(level, c);
            case NAMEK -> namek(level, c, rng);
            case CELL_RING -> cellRing(level, c, rng);
            case CANYON -> canyon(level, c, rng);
        }
    }

    // --- shared terraforming helpers ---
    private static void floor(ServerLevel lvl, BlockPos c, int r, Block top, Block fill, int depth) {
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // The r*r + r bound widens the circle slightly: for r = 22 the limit is 506, so
                // (22, 3) at 493 is included even though 22² alone is 484.
                if (x * x + z * z > r * r + r) continue;
                BlockPos sp = c.offset(x, -1, z);
                // sp is one below the center, so this clears from the center's height up through
                // 13 blocks above it before the column is laid.
                for (int y = 1; y <= 14; y++) Structures.set(lvl, sp.above(y), Blocks.AIR);
                Structures.column(lvl, sp, top, fill, depth);
            }
        }
    }

    private void mountain(ServerLevel lvl, BlockPos c, RandomSource rng) {
        floor(lvl, c, radius, Blocks.STONE, Blocks.STONE, 4);
        for (int i = 0; i < 90; i++) {
            // Samples lie in a square, and only those inside the circle are kept, so fewer than 90
            // patches actually change.
            int x = rng.nextInt(radius * 2 + 1) - radius, z = rng.nextInt(radius * 2 + 1) - radius;
            if (x * x + z * z <= radius * radius)
                Structures.set(lvl, c.offset(x, -1, z), rng.nextBoolean() ? Blocks.GRAVEL : Blocks.ANDESITE);
        }  // Rocky peaks ringing the clearing.
        for (int i = 0; i < 6; i++) {
            // Six peaks spaced 60 degrees apart, turned 0.3 rad, sit radius - 3 out: 19 blocks for
            // MOUNTAIN.
            double a = 2 * Math.PI * i / 6 + 0.3;
            BlockPos b = c.offset((int) Math.round(Math.cos(a) * (radius - 3)), 0,
                    (int) Math.round(Math.sin(a) * (radius - 3)));
            int h = 3 + rng.nextInt(5);
            for (int y = 0; y < h; y++) {
                // Addition binds tighter than &, so this is (y + i) & 1: layers alternate, and the
                // phase shifts from peak to peak.
                Structures.set(lvl, b.above(y), (y + i & 1) == 0 ? Blocks.STONE : Blocks.ANDESITE);
                Structures.set(lvl, b.above(y).east(), Blocks.STONE);
            }
        }
    }

    private void kameIsland(ServerLevel lvl, BlockPos c) {
        // The sea extends 56 blocks no matter the arena radius.
        int seaR = 56;
        for (int x = -seaR; x <= seaR; x++) for (int z = -seaR; z <= seaR; z++) {
            double d = Math.sqrt(x * x + z * z);
            if (d > seaR) continue;
            BlockPos sp = c.offset(x, -1, z);
            // This rectangle (|x| ≤ 10, z 18..34) stays land beyond the 14-block island so the
            // house placed at z + 25 has ground.
            boolean house = Math.abs(x) <= 10 && z >= 18 && z <= 34;
            if (d <= radius + 0.5 || house) {
                // Grass only within 6 blocks of center and off the house lot; everything else is
                // sand over sandstone.
                Structures.column(lvl, sp, d <= 6 && !house ? Blocks.GRASS_BLOCK : Blocks.SAND, Blocks.SANDSTONE, 3);
            } else {
                Structures.set(lvl, sp, Blocks.WATER);
                Structures.set(lvl, sp.below(), Blocks.WATER);
                Structures.set(lvl, sp.below(2), Blocks.SAND);
            }
            for (int y = 1; y <= 14; y++) Structures.set(lvl, sp.above(y), Blocks.AIR);
        } // Sea ring beyond the island
        Landmarks.kameHouseBuilding(lvl, c.offset(0, 0, 25));
        Structures.palm(lvl, c.offset(-10, 0, -6), 7);
        Structures.palm(lvl, c.offset(11, 0, 3), 6);
    }

    private void korinForest(ServerLevel lvl, BlockPos c, RandomSource rng) {
        floor(lvl, c, 52, Blocks.GRASS_BLOCK, Blocks.DIRT, 3);
        BlockPos pillar = c.offset(0, 0, -38);
        // The returned top position anchors the lookout 46 blocks higher and 6 blocks north,
        // capped at 18 below the level's max height.
        BlockPos top = Landmarks.korinTower(lvl, pillar, c.getY() - 1, 92, false);
        Landmarks.lookout(lvl, new BlockPos(top.getX(), Math.min(lvl.getMaxY() - 18, top.getY() + 46), top.getZ() - 6), false);
        // Ring of trees, kept clear of the pillar.
        for (int i = 0; i < 70; i++) {
            // Tree distance runs from radius + 4 to radius + 32, which for KORIN_FOREST is 22 to
            // 50.
            double a = rng.nextDouble() * Math.PI * 2, r = radius + 4 + rng.nextDouble() * 28;
            BlockPos b = c.offset((int) Math.round(Math.cos(a) * r), 0, (int) Math.round(Math.sin(a) * r));
            // The pillar sits 38 blocks north, inside the tree band, so trees within 8 blocks of
            // it are skipped.
            if (b.distSqr(pillar) < 64) continue;
            if (rng.nextInt(3) == 0) Structures.conifer(lvl, b);
            else Structures.tree(lvl, b);
        }
    }

    private void timeChamber(ServerLevel lvl, BlockPos c) {
        floor(lvl, c, 60, Blocks.CONCRETE.white(), Blocks.CONCRETE.white(), 2); // Wide white floor.
        // The wing is centered radius + 8 blocks north, which for TIME_CHAMBER is 34.
        BlockPos ent = c.offset(0, 0, -radius - 8); // Entrance wing to the north.
        // A 13×9×7 box with quartz walls and roof and air inside; y == 6 is the roof, and no floor
        // is placed here.
        for (int x = -6; x <= 6; x++) for (int z = -4; z <= 4; z++) for (int y = 0; y < 7; y++) {
            boolean shell = Math.abs(x) == 6 || Math.abs(z) == 4 || y == 6;
            Structures.set(lvl, ent.offset(x, y, z), shell ? Blocks.QUARTZ_BLOCK : Blocks.AIR);
        }
        // Pillars stand at z = 5, one row outside the wall at z = 4.
        for (int x : new int[]{-5, -2, 2, 5}) for (int y = 0; y < 6; y++)
            Structures.set(lvl, ent.offset(x, y, 5), Blocks.QUARTZ_PILLAR);
        for (int x = -6; x <= 6; x++) Structures.set(lvl, ent.offset(x, 6, 5), Blocks.QUARTZ_BLOCK); // Lintel over the pillars
        // Cuts a three-high doorway through the wall at x = 0.
        for (int y = 0; y < 3; y++) Structures.set(lvl, ent.offset(0, y, 4), Blocks.AIR);
        // Hourglass decorations either side of the doorway.
        for (int s : new int[]{-1, 1}) {
            BlockPos g = ent.offset(s * 9, 0, 4);
            Structures.set(lvl, g, Blocks.CONCRETE.yellow());
            Structures.set(lvl, g.above(), Blocks.GLASS);
            Structures.set(lvl, g.above(2), Blocks.SAND);
            Structures.set(lvl, g.above(3), Blocks.GLASS);
            Structures.set(lvl, g.above(4), Blocks.CONCRETE.yellow());
        }
    }

    private void namek(ServerLevel lvl, BlockPos c, RandomSource rng) {
        int r = 58;
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            double d = Math.sqrt(x * x + z * z);
            if (d > r) continue;
            BlockPos sp = c.offset(x, -1, z);
            for (int y = 1; y <= 14; y++) Structures.set(lvl, sp.above(y), Blocks.AIR);
            // This fixed sine-cosine pattern, not the RNG, raises scattered islands wherever it
            // exceeds 0.55 in the sea beyond the central disc.
            double isl = Math.sin(x * 0.21) * Math.cos(z * 0.17);
            if (d <= radius + 0.5 || isl > 0.55) {
                Structures.column(lvl, sp, Blocks.MOSS_BLOCK, Blocks.DIRT, 3);
            } else {
                Structures.set(lvl, sp, Blocks.WATER);
                Structures.set(lvl, sp.below(), Blocks.WATER);
                Structures.set(lvl, sp.below(2), Blocks.SAND);
            }
        }
        for (int i = 0; i < 14; i++) {
            // Trees land between radius + 3 and radius + 15, which for NAMEK is 23 to 35.
            double a = rng.nextDouble() * Math.PI * 2, d = radius + 3 + rng.nextDouble() * 12;
            BlockPos b = c.offset((int) Math.round(Math.cos(a) * d), 0, (int) Math.round(Math.sin(a) * d));
            ajisa(lvl, b, 5 + rng.nextInt(3));
        }  // Ajisa trees (birch trunks capped by azalea leaves).
        for (int i = 0; i < 5; i++) {
            double a = 2 * Math.PI * i / 5 + 0.4;
            // Five pillars are set 72 degrees apart at 44 blocks. Each is 10 to 19 layers of
            // 3-wide calcite, and the top three layers widen to 4.5 of moss.
            BlockPos body = c.offset((int) Math.round(Math.cos(a) * 44), -1, (int) Math.round(Math.sin(a) * 44));
            int h = 10 + rng.nextInt(10);
            for (int y = 0; y < h; y++)
                Structures.disc(lvl, body.above(y), y > h - 4 ? 4.5 : 3.0, y > h - 4 ? Blocks.MOSS_BLOCK : Blocks.CALCITE);
        }
    }

    private static void ajisa(ServerLevel lvl, BlockPos b, int h) {
        for (int y = 0; y < h; y++) Structures.set(lvl, b.above(y), Blocks.STRIPPED_BIRCH_LOG);
        BlockPos c = b.above(h);
        // Doubling the y term flattens the canopy into a squat ellipsoid.
        for (int x = -2; x <= 2; x++) for (int y = -1; y <= 1; y++) for (int z = -2; z <= 2; z++)
            if (x * x + y * y * 2 + z * z <= 5) Structures.set(lvl, c.offset(x, y, z), Structures.leaves(Blocks.AZALEA_LEAVES));
    }

    private void cellRing(ServerLevel lvl, BlockPos c, RandomSource rng) {
        floor(lvl, c, 54, Blocks.COARSE_DIRT, Blocks.DIRT, 3);
        // Broken ground: scattered gravel and terracotta around the ring.
        for (int i = 0; i < 160; i++) {
            // Coordinates fall in [-54, 54], and only the ring from 26 to 54 is kept.
            int x = rng.nextInt(109) - 54, z = rng.nextInt(109) - 54;
            if (x * x + z * z < 26 * 26 || x * x + z * z > 54 * 54) continue;
            Structures.set(lvl, c.offset(x, -1, z), rng.nextBoolean() ? Blocks.GRAVEL : Blocks.TERRACOTTA);
        }
        // The tiled square spans -14..14. A rim one block wider is set a level lower with air
        // above it, leaving a step around the platform.
        int s = 14;  // Tiled arena floor: smooth quartz with concrete grid lines.
        for (int x = -s - 1; x <= s + 1; x++) for (int z = -s - 1; z <= s + 1; z++) {
            boolean rim = Math.abs(x) > s || Math.abs(z) > s;
            // floorMod keeps the 4-block grid regular across negative coordinates: lines fall at x
            // = -2, 2, 6 and so on.
            boolean joint = Math.floorMod(x, 4) == 2 || Math.floorMod(z, 4) == 2;
            BlockPos sp = c.offset(x, rim ? -2 : -1, z);
            Structures.set(lvl, sp, rim ? Blocks.SMOOTH_STONE : (joint ? Blocks.CONCRETE.lightGray() : Blocks.SMOOTH_QUARTZ));
            Structures.set(lvl, sp.below(), Blocks.STONE_BRICKS);
            Structures.set(lvl, sp.below(2), Blocks.STONE_BRICKS);
            if (rim) Structures.set(lvl, sp.above(), Blocks.AIR);
        }
        for (int[] corner : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) { // Four towers at the corners.
            // Towers stand diagonally at s + 3 = 17 blocks on each axis.
            BlockPos t = c.offset(corner[0] * (s + 3), -1, corner[1] * (s + 3));
            for (int y = 0; y < 3; y++) Structures.disc(lvl, t.above(y), 1.5, Blocks.SMOOTH_QUARTZ);
            Structures.disc(lvl, t.above(3), 1.0, Blocks.CONCRETE.white());
            for (int y = 4; y < 17; y++) Structures.set(lvl, t.above(y), Blocks.QUARTZ_PILLAR);
            Structures.set(lvl, t.above(17), Blocks.END_ROD);
        }
        for (int i = 0; i < 6; i++) {  // Rock spires outside the ring.
            double a = 2 * Math.PI * i / 6;
            BlockPos b = c.offset((int) Math.round(Math.cos(a) * 42), -1, (int) Math.round(Math.sin(a) * 42));
            int h = 8 + rng.nextInt(8);
            // Disc radius shrinks 0.12 per layer to taper each spire, and every fourth layer is
            // orange.
            for (int y = 0; y < h; y++) Structures.disc(lvl, b.above(y), 3.5 - y * 0.12, (y & 3) == 0 ? Blocks.DYED_TERRACOTTA.orange() : Blocks.TERRACOTTA);
        }
    }

    private void canyon(ServerLevel lvl, BlockPos c, RandomSource rng) {
        floor(lvl, c, 50, Blocks.RED_SAND, Blocks.RED_SANDSTONE, 3);
        for (int x = -50; x <= 50; x++) for (int z = -50; z <= 50; z++) {
            double d = Math.sqrt(x * x + z * z);
            // Walls fill only the band from radius + 6 out to 50, which for CANYON is 24 to 50.
            if (d < radius + 6 || d > 50) continue;
            double wall = Math.sin(x * 0.31) * 3 + Math.cos(z * 0.27) * 3;
            // Height grows 1.6 per block past the inner edge, plus a ±6 wobble, capped at 26. For
            // example, at d = 30 it is 15.6 plus the wobble. Where the result is zero or negative,
            // no blocks are placed.
            int h = (int) Math.round(Math.min(26, 6 + (d - radius - 6) * 1.6 + wall));
            for (int y = 0; y < h; y++) {  // Striated canyon walls: banded terracotta, taller the further out.
                // Bands are three layers thick and cycle through four colors: layers 0-2 plain,
                // 3-5 orange, 6-8 red, 9-11 brown, then repeat.
                Block band = switch ((y / 3) % 4) {
                    case 0 -> Blocks.TERRACOTTA;
                    case 1 -> Blocks.DYED_TERRACOTTA.orange();
                    case 2 -> Blocks.DYED_TERRACOTTA.red();
                    default -> Blocks.DYED_TERRACOTTA.brown();
                };
                Structures.set(lvl, c.offset(x, y, z), band);
            }
        }
    }
}
