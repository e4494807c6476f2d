// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names (hardness, blast resistance, map colour, shape).
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    /** A block by id ("minecraft:stone" or "stone"); unknown ids throw. */
    public static Block byName(String id) {
        Block block = Block.BY_NAME.get(id.contains(":") ? id : "minecraft:" + id);
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        return block;
    }

    private static Block solid(String name, float hardness, float resistance, int color) {
        return new Block(name, hardness, resistance, color, 0);
    }

    public static final Block AIR = new Block("air", 0f, 0f, 0, Block.AIR);
    public static final Block BEDROCK = solid("bedrock", -1f, 3600000f, 0x707070);
    public static final Block STONE = solid("stone", 1.5f, 6f, 0x707070);
    public static final Block COBBLESTONE = solid("cobblestone", 2f, 6f, 0x707070);
    public static final Block ANDESITE = solid("andesite", 1.5f, 6f, 0x707070);
    public static final Block CALCITE = solid("calcite", 0.75f, 0.75f, 0xD1B1A1);
    public static final Block TUFF = solid("tuff", 1.5f, 6f, 0x393A3E);
    public static final Block BASALT = solid("basalt", 1.25f, 4.2f, 0x191919);
    public static final Block BLACKSTONE = solid("blackstone", 1.5f, 6f, 0x191919);
    public static final Block SMOOTH_STONE = solid("smooth_stone", 2f, 6f, 0x707070);
    public static final Block STONE_BRICKS = solid("stone_bricks", 1.5f, 6f, 0x707070);
    public static final Block GRASS_BLOCK = solid("grass_block", 0.6f, 0.6f, 0x7FB238);
    public static final Block DIRT = solid("dirt", 0.5f, 0.5f, 0x976D4D);
    public static final Block COARSE_DIRT = solid("coarse_dirt", 0.5f, 0.5f, 0x976D4D);
    public static final Block MOSS_BLOCK = solid("moss_block", 0.1f, 0.1f, 0x667F33);
    public static final Block GRAVEL = solid("gravel", 0.6f, 0.6f, 0x707070);
    public static final Block SAND = solid("sand", 0.5f, 0.5f, 0xF7E9A3);
    public static final Block RED_SAND = solid("red_sand", 0.5f, 0.5f, 0xD87F33);
    public static final Block SANDSTONE = solid("sandstone", 0.8f, 0.8f, 0xF7E9A3);
    public static final Block CUT_SANDSTONE = solid("cut_sandstone", 0.8f, 0.8f, 0xF7E9A3);
    public static final Block SMOOTH_SANDSTONE = solid("smooth_sandstone", 2f, 6f, 0xF7E9A3);
    public static final Block RED_SANDSTONE = solid("red_sandstone", 0.8f, 0.8f, 0xD87F33);
    public static final Block TERRACOTTA = solid("terracotta", 1.25f, 4.2f, 0xD87F33);
    public static final Block QUARTZ_BLOCK = solid("quartz_block", 0.8f, 0.8f, 0xFFFCF5);
    public static final Block CHISELED_QUARTZ_BLOCK = solid("chiseled_quartz_block", 0.8f, 0.8f, 0xFFFCF5);
    public static final Block QUARTZ_BRICKS = solid("quartz_bricks", 0.8f, 0.8f, 0xFFFCF5);
    public static final Block QUARTZ_PILLAR = solid("quartz_pillar", 0.8f, 0.8f, 0xFFFCF5);
    public static final Block SMOOTH_QUARTZ = solid("smooth_quartz", 2f, 6f, 0xFFFCF5);
    public static final Block OAK_PLANKS = solid("oak_planks", 2f, 3f, 0x8F7748);
    public static final Block OAK_LOG = solid("oak_log", 2f, 2f, 0x8F7748);
    public static final Block SPRUCE_LOG = solid("spruce_log", 2f, 2f, 0x815631);
    public static final Block JUNGLE_LOG = solid("jungle_log", 2f, 2f, 0x976D4D);
    public static final Block STRIPPED_BIRCH_LOG = solid("stripped_birch_log", 2f, 2f, 0xF7E9A3);
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves");
    public static final Block SPRUCE_LEAVES = new LeavesBlock("spruce_leaves");
    public static final Block JUNGLE_LEAVES = new LeavesBlock("jungle_leaves");
    public static final Block AZALEA_LEAVES = new LeavesBlock("azalea_leaves");
    public static final Block BIRCH_FENCE = new Block("birch_fence", 2f, 3f, 0xF7E9A3, Block.PARTIAL);
    /**
     * PARTIAL makes isCollisionShapeFullBlock false for glass here, while Minecraft's glass has a
     * full-cube collision shape.
     */
    public static final Block GLASS = new Block("glass", 0.3f, 0.3f, 0, Block.PARTIAL);
    public static final Block SEA_LANTERN = solid("sea_lantern", 0.3f, 0.3f, 0xFFFCF5);
    public static final Block END_ROD = new Block("end_rod", 0f, 0f, 0, Block.PARTIAL);
    public static final Block LIGHT = new Block("light", -1f, 3600000.8f, 0, Block.NO_COLLISION);
    public static final Block WATER = new Block("water", 100f, 100f, 0x4040FF, Block.LIQUID);
    public static final Block WATER_CAULDRON = new Block("water_cauldron", 2f, 2f, 0x707070, Block.PARTIAL);
    public static final Block OAK_WALL_SIGN = new WallSignBlock("oak_wall_sign");

    /**
     * Minecraft has no ColorSet; it declares each coloured block as its own constant, such as
     * RED_CONCRETE.
     */
    public static final ColorSet CONCRETE = new ColorSet("concrete", 1.8f, 1.8f);
    public static final ColorSet STAINED_GLASS = new ColorSet("stained_glass", 0.3f, 0.3f);
    public static final ColorSet DYED_TERRACOTTA = new ColorSet("terracotta", 1.25f, 4.2f);

    /** One block per dye colour, e.g. Blocks.CONCRETE.red() is red_concrete. */
    public static final class ColorSet {
        private static final String[] NAMES = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
                "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
        private static final int[] COLORS = {0xFFFFFF, 0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19, 0xF27FA5,
                0x4C4C4C, 0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919};
        private final Block[] blocks = new Block[16];

        ColorSet(String suffix, float hardness, float resistance) {
            // As with GLASS, stained glass gets PARTIAL here, though in Minecraft it collides as a
            // full cube.
            boolean glass = suffix.equals("stained_glass");
            for (int i = 0; i < 16; i++)
                blocks[i] = new Block(NAMES[i] + "_" + suffix, hardness, resistance, COLORS[i], glass ? Block.PARTIAL : 0);
        }

        public Block white() { return blocks[0]; }
        public Block orange() { return blocks[1]; }
        public Block magenta() { return blocks[2]; }
        public Block lightBlue() { return blocks[3]; }
        public Block yellow() { return blocks[4]; }
        public Block lime() { return blocks[5]; }
        public Block pink() { return blocks[6]; }
        public Block gray() { return blocks[7]; }
        public Block lightGray() { return blocks[8]; }
        public Block cyan() { return blocks[9]; }
        public Block purple() { return blocks[10]; }
        public Block blue() { return blocks[11]; }
        public Block brown() { return blocks[12]; }
        public Block green() { return blocks[13]; }
        public Block red() { return blocks[14]; }
        public Block black() { return blocks[15]; }
    }
}
