package com.galvatra.world;

import com.galvatra.Tenkaichi;
import com.galvatra.config.ConfigManager;
import com.galvatra.entity.MasterEntity;
import com.galvatra.entity.MasterKind;
import com.galvatra.registry.ModEntities;
import com.galvatra.training.Structures;
import com.mojang.datafixers.util.Pair;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.LevelResource;

import org.jspecify.annotations.Nullable;

/**
 * Builds the three landmark settlements once per world at spawn-relative positions and keeps
 * their positions, build origins and rebuild generation in a properties file in the world folder.
 */
public final class Landmarks {
  public static final String KAME_HOUSE = "kame_house";
  public static final String KORIN_TOWER = "korin_tower";
  public static final String KAMI_LOOKOUT = "kami_lookout";
  public static final int DATA_VERSION = 2;
  private static final String FILE = "galvatra_landmarks.properties";
  private static final String VERSION_KEY = "version";
  private static final String GENERATION_KEY = "generation";
  /** Persisted build origins, used by rebuilds and safe zones. */
  private static final String KAME_ORIGIN = "kame_house.origin";

  private static final String KORIN_ORIGIN = "korin_tower.origin";
  private static final String KORIN_TOP = "korin_tower.top";
  private static final String LOOKOUT_CENTER = "kami_lookout.center";
  /** Which landmark the master currently being built belongs to (read by master()). */
  private static @Nullable String spawning;

  private static MinecraftServer resolvedServer;
  private static int generation;

  private Landmarks() {}

  /** key → NPC position for every landmark key. */
  private static final Map<String, BlockPos> SITES = new LinkedHashMap<>();

  /** Snapshot of the resolved landmark positions. */
  public static Map<String, BlockPos> sites() {
    return Map.copyOf(SITES);
  }

  /** Rebuild count of the world currently loaded (live masters compare against it). */
  public static int generation() {
    return generation;
  }

  public static void tick(MinecraftServer server) {
    // The server is compared by identity, so each new server instance resolves its file once.
    if (resolvedServer == server) {
      // Periodic sweep every 40 ticks.
      if (server.getTickCount() % 40 == 0) SafeZones.sweep(server.overworld());
      return;
    }
    // New server: resolve this world's sites file.
    resolvedServer = server;
    SITES.clear();
    SafeZones.set(List.of());

    ServerLevel level = server.overworld();
    Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE);
    Properties props = load(file);
    // Any non-empty file counts as existing. A file that fails to load comes back empty and is
    // handled like a new world.
    boolean existed = !props.isEmpty();

    generation = parseInt(props.getProperty(GENERATION_KEY), 0);
    // A file that exists but has no version key counts as version 1 and gets migrated. A fresh
    // world starts at DATA_VERSION and skips migration.
    int version = parseInt(props.getProperty(VERSION_KEY), existed ? 1 : DATA_VERSION);
    boolean changed = !existed;

    if (version < DATA_VERSION) {
      WorldMigration.migrate(level, props, version);
      changed = true;
    }
    // Generation 1 is the never-rebuilt baseline that isStaleMaster relies on.
    if (generation <= 0) {
      generation = 1;
      changed = true;
    }

    BlockPos spawn = level.getRespawnData().pos();
    // KAME: on an ocean found by biome search from spawn, at sea level.
    if (!props.containsKey(KAME_HOUSE)) {
      BlockPos at = oceanSite(level, spawn);
      BlockPos platform = new BlockPos(at.getX(), level.getSeaLevel(), at.getZ());
      props.setProperty(KAME_ORIGIN, format(platform));
      props.setProperty(
          KAME_HOUSE,
          format(
              withLandmark(KAME_HOUSE, () -> kameHouse(level, platform))));
      changed = true;
    }
    // KORIN: any surface works, so terrain is used as-is.
    if (!props.containsKey(KORIN_TOWER)) {
      BlockPos base = spawn.offset(-170, 0, -150);
      int ground = Structures.ground(level, base.getX(), base.getZ());
      BlockPos site = new BlockPos(base.getX(), ground, base.getZ());
      BlockPos top =
          withLandmark(
              KORIN_TOWER,
              () -> korinTower(level, site, ground, 120, true));
      props.setProperty(KORIN_ORIGIN, format(site));
      // The platform is one above the dome floor, so this stores the floor Y. rebuild() passes it
      // back as the target height.
      props.setProperty(KORIN_TOP, Integer.toString(top.getY() - 1));
      // Kami's Lookout floats 62 blocks above the tower top, kept below the build limit.
      BlockPos island = new BlockPos(top.getX(), Math.min(level.getMaxY() - 12, top.getY() + 62), top.getZ() - 6);
      props.setProperty(LOOKOUT_CENTER, format(island));
      props.setProperty(
          KORIN_TOWER,
          format(top));
      props.setProperty(
          KAMI_LOOKOUT,
          format(
              withLandmark(KAMI_LOOKOUT, () -> lookout(level, island, true))));
      changed = true;
    }

    // Older files: derive the footprint origins we never stored from the NPC positions the
    // file already records, so the safe zones cover the real buildings.
    fillOrigins(level, props);
    collectSites(props);
    SafeZones.set(zones(level, props));
    props.setProperty(VERSION_KEY, Integer.toString(DATA_VERSION));
    props.setProperty(GENERATION_KEY, Integer.toString(generation));
    // Version and generation are always set, but the file is only written when something changed.
    if (changed) {
      save(file, props);
      Tenkaichi.LOG.info(
          "Dragon Ball landmarks ready (data version {}, generation {}): {}",
          DATA_VERSION,
          generation,
          SITES);
    }

    // Sweep once now that the zones are registered.
    SafeZones.sweep(level);
  }

  private static Properties load(Path file) {
    Properties props = new Properties();
    if (Files.exists(file)) {
      try (Reader reader = Files.newBufferedReader(file)) {
        props.load(reader);
      } catch (IOException e) {
        Tenkaichi.LOG.warn("Could not read landmarks file", e);
      }
    }
    return props;
  }

  private static void save(Path file, Properties props) {
    try (Writer writer = Files.newBufferedWriter(file)) {
      props.store(writer, "Dragon Block: Tenkaichi landmarks");
    } catch (IOException e) {
      Tenkaichi.LOG.warn("Could not save landmarks file", e);
    }
  }

  private static void collectSites(Properties props) {
    SITES.clear();
    for (String key : new String[] {KAME_HOUSE, KORIN_TOWER, KAMI_LOOKOUT}) {
      // Missing or malformed entries are left out of the site map.
      BlockPos pos = parse(props.getProperty(key));
      if (pos != null) SITES.put(key, pos);
    }
  }

  /** Masters spawned while the builder runs record this landmark's id. */
  private static BlockPos withLandmark(String key, Supplier<BlockPos> site) {
    // A single static slot, so builders must not nest. The finally block makes masters spawned
    // outside a builder carry no landmark.
    spawning = key;
    try {
      return site.get();
    } finally {
      spawning = null;
    }
  }

  /**
   * Older files: derive the missing build origins from the NPC positions the file already
   * records. Keys that are already present are left alone.
   */
  static void fillOrigins(ServerLevel level, Properties props) {
    BlockPos kame = parse(props.getProperty(KAME_HOUSE));
    if (kame != null && !props.containsKey(KAME_ORIGIN))
      props.setProperty(KAME_ORIGIN, format(new BlockPos(kame.getX() + 1, level.getSeaLevel(), kame.getZ() - 7)));
    BlockPos korin = parse(props.getProperty(KORIN_TOWER));
    if (korin != null && !props.containsKey(KORIN_ORIGIN)) {
      int x = korin.getX();
      // The Korin NPC stands 6 south of the tower axis, so the axis is at z - 6.
      int z = korin.getZ() - 6;
      int terrain =
          level
              .getChunkSource()
              .getGenerator()
              .getBaseHeight(
                  x, z, Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState());
      // The ground is taken from the worldgen heightmap, but never closer than 40 below the NPC.
      props.setProperty(KORIN_ORIGIN, format(new BlockPos(x, Math.min(terrain, korin.getY() - 40), z)));
    }
    if (korin != null && !props.containsKey(KORIN_TOP))
      props.setProperty(KORIN_TOP, Integer.toString(korin.getY() - 1));
    BlockPos kami = parse(props.getProperty(KAMI_LOOKOUT));
    if (kami != null && !props.containsKey(LOOKOUT_CENTER))
      props.setProperty(LOOKOUT_CENTER, format(kami.offset(0, -1, -8)));
  }

  /** Safe-zone cylinders around Kame House and Korin Tower, from the persisted origins. */
  static List<SafeZones.Zone> zones(ServerLevel level, Properties props) {
    int radius = ConfigManager.gameplay().landmarkSafeZoneRadius;
    List<SafeZones.Zone> out = new ArrayList<>();
    BlockPos kame = parse(props.getProperty(KAME_ORIGIN));
    if (kame != null)
      out.add(
          new SafeZones.Zone(
              KAME_HOUSE, level.dimension(), kame.getX(), kame.getZ(), radius, kame.getY() - 16, kame.getY() + 40));
    BlockPos korin = parse(props.getProperty(KORIN_ORIGIN));
    if (korin != null)
      out.add(
          new SafeZones.Zone(
              KORIN_TOWER, level.dimension(), korin.getX(), korin.getZ(), radius, korin.getY() - 12, level.getMaxY()));
    return out;
  }

  /**
   * Clears each settlement's footprint at its persisted origin and rebuilds it there, bumping
   * the generation so masters from the previous build count as stale.
   *
   * @return buildings rebuilt
   */
  static int rebuild(ServerLevel level, Properties props) {
    fillOrigins(level, props);
    // The generation is bumped before any builder runs, so every master spawned during this
    // rebuild is stamped with the new value. A missing or zero generation still becomes 2 on the
    // first rebuild, e.g. max(1, 0) + 1.
    generation = Math.max(1, generation) + 1;
    int built = 0;

    BlockPos kame = parse(props.getProperty(KAME_ORIGIN));
    if (kame != null) {
      // Radius 21 covers the island's 20.5 footprint. Only blocks from the origin up are cleared,
      // because kameHouse rewrites the layers below sea level itself.
      clear(level, kame, 21, kame.getY(), kame.getY() + 28);
      props.setProperty(KAME_HOUSE,
          format(withLandmark(KAME_HOUSE, () -> kameHouse(level, kame))));
      built++;
    }

    BlockPos korin = parse(props.getProperty(KORIN_ORIGIN));
    // MIN_VALUE marks a missing or unparsable top, and the tower is then skipped.
    int top = parseInt(props.getProperty(KORIN_TOP), Integer.MIN_VALUE);
    if (korin != null && top != Integer.MIN_VALUE) {
      BlockPos topPos = new BlockPos(korin.getX(), top, korin.getZ());
      // Clear the space around the tower top before rebuilding it.
      clear(level, topPos, 12, top - 6, top + 12);
      props.setProperty(KORIN_TOWER,
          format(withLandmark(KORIN_TOWER, () -> korinTower(
              level, topPos, korin.getY(), top - korin.getY(), true))));
      built++;
    }

    BlockPos island = parse(props.getProperty(LOOKOUT_CENTER));
    if (island != null) {
      // Radius 24 covers the 22 floor. 16 below reaches the 14 underside layers plus the two
      // cut-sandstone blocks.
      clear(level, island, 24, island.getY() - 16, island.getY() + 18);
      props.setProperty(KAMI_LOOKOUT,
          format(withLandmark(KAMI_LOOKOUT, () -> lookout(level, island, true))));
      built++;
    }

    props.setProperty(GENERATION_KEY, Integer.toString(generation));
    collectSites(props);
    List<SafeZones.Zone> zones = zones(level, props);
    SafeZones.set(zones);
    // Discard dropped items and stale masters left inside the rebuilt zones.
    for (SafeZones.Zone zone : zones) {
      for (ItemEntity item :
          level.getEntitiesOfClass(ItemEntity.class, zone.bounds(),
              e -> zone.contains(e.getX(), e.getY(), e.getZ())))
        item.discard();
      for (MasterEntity stale :
          level.getEntitiesOfClass(MasterEntity.class, zone.bounds(), MasterEntity::isStaleLandmarkMaster))
        stale.discard();
    }
    SafeZones.sweep(level);
    return built;
  }

  /** True when a master predates its landmark's current build generation. */
  public static boolean isStaleMaster(
      @Nullable String landmark, int spawnGeneration, @Nullable BlockPos home) {
    // Before any world has been resolved, nothing counts as stale.
    if (resolvedServer == null || generation <= 0) return false;
    if (landmark != null) {
      // Structured owner: current only while it is the SAME landmark's CURRENT rebuild.
      return SITES.containsKey(landmark) && spawnGeneration < generation;
    }
    // Unowned: stale when its home is a landmark site and the world has been rebuilt. Generation
    // 1 is the unrebuilt baseline, where nothing can be stale yet.
    return home != null && generation > 1 && SITES.containsValue(home);
  }

  /** Rewrite the file and rebuild immediately, for use on a running server. */
  public static int rebuildNow(MinecraftServer server) {
    Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE);
    Properties props = load(file);
    // Marks this server as resolved, so the next tick() only sweeps and does not reload the file.
    resolvedServer = server;
    // Defaults to 1 here, so a file without a generation rebuilds to 2.
    generation = parseInt(props.getProperty(GENERATION_KEY), 1);
    int built = rebuild(server.overworld(), props);
    props.setProperty(VERSION_KEY, Integer.toString(DATA_VERSION));
    save(file, props);
    return built;
  }

  /** Fill a vertical cylinder with air between the given heights. */
  private static void clear(ServerLevel level, BlockPos center, int radius, int minY, int maxY) {
    for (int dx = -radius; dx <= radius; dx++)
      for (int dz = -radius; dz <= radius; dz++) {
        // Keeps columns within radius + 0.5. Example: radius 21 gives a limit of 462.25.
        if (dx * dx + dz * dz > (radius + 0.5) * (radius + 0.5)) continue;
        int x = center.getX() + dx;
        int z = center.getZ() + dz;
        // Loads the chunk before writing. The shift floors negative coordinates correctly.
        level.getChunk(x >> 4, z >> 4);
        for (int y = minY; y <= maxY; y++)
          Structures.set(level, new BlockPos(x, y, z), Blocks.AIR);
      }
  }

  /** Picks a ring block from its angular index. */
  private interface Shell {
    Block at(int angle, int y);
  }

  private static int parseInt(@Nullable String text, int fallback) {
    if (text == null) return fallback;
    try {
      return Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  private static String format(BlockPos pos) {
    return pos.getX() + "," + pos.getY() + "," + pos.getZ();
  }

  private static @Nullable BlockPos parse(@Nullable String text) {
    if (text == null) return null;
    // Fewer than three parts throws and returns null. Extra parts are ignored.
    String[] parts = text.split(",");
    try {
      return new BlockPos(
          Integer.parseInt(parts[0].trim()),
          Integer.parseInt(parts[1].trim()),
          Integer.parseInt(parts[2].trim()));
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static void master(ServerLevel level, BlockPos pos, MasterKind kind) {
    // When spawning fails, the master is not set up at all.
    MasterEntity master = ModEntities.MASTER.get().spawn(level, pos, EntitySpawnReason.STRUCTURE);
    if (master != null) {
      master.setKind(kind);
      // Anchor the master to where it was built.
      master.setHome(pos);
      // Stamp the landmark and its build generation so later rebuilds can retire this master.
      if (spawning != null) master.setLandmark(spawning, generation);
    }
  }

  /**
   * The nearest ocean found from a point near spawn, pushed 40 blocks further out when that is
   * still ocean; the search start itself when no ocean is found.
   */
  private static BlockPos oceanSite(ServerLevel level, BlockPos spawn) {
    BlockPos near = spawn.offset(160, 0, 60);
    BiomeSource source = level.getChunkSource().getGenerator().getBiomeSource();
    RandomState randomState = level.getChunkSource().randomState();
    Predicate<Holder<Biome>> ocean = biome -> biome.is(BiomeTags.IS_OCEAN);
    // The search covers up to 1600 blocks in steps of 16. The random source is seeded from the
    // world seed, so the result repeats for a given world.
    Pair<BlockPos, Holder<Biome>> found =
        source.findBiomeHorizontal(
            near.getX(), level.getSeaLevel(), near.getZ(), 1600, 16, ocean,
            RandomSource.create(level.getSeed()), false, randomState);
    if (found == null) return near;
    BlockPos coast = found.getFirst();
    double dx = coast.getX() - spawn.getX();
    double dz = coast.getZ() - spawn.getZ();
    // The floor of 1 avoids dividing by zero when the coast lies exactly at spawn.
    double dist = Math.max(1, Math.sqrt(dx * dx + dz * dz));
    // Build 40 past the shoreline; fall back to the coast itself if that is not ocean.
    BlockPos deeper = coast.offset((int) Math.round(dx / dist * 40), 0, (int) Math.round(dz / dist * 40));
    boolean deepIsOcean =
        source.findBiomeHorizontal(
                deeper.getX(), level.getSeaLevel(), deeper.getZ(), 0, 1, ocean,
                RandomSource.create(level.getSeed()), false, randomState)
            != null;
    return deepIsOcean ? deeper : coast;
  }

  /**
   * Kame House: a sandy island ringed by shallow water, the house on it, and Roshi by the door.
   * Returns the NPC position.
   */
  static BlockPos kameHouse(ServerLevel level, BlockPos center) {
    int water = level.getSeaLevel();
    BlockPos c = new BlockPos(center.getX(), water, center.getZ());

    // ISLAND: sandstone bed, a grass-and-dirt mound with a sand rim in the middle, shallow
    // water around it.
    for (int dx = -20; dx <= 20; dx++)
      for (int dz = -20; dz <= 20; dz++) {
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > 20.5) continue;
        int x = c.getX() + dx, z = c.getZ() + dz;
        level.getChunk(x >> 4, z >> 4);
        // Clear everything from just below sea level up to the surface first.
        int sinkTop = Math.max(level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), water);
        for (int y = water - 1; y <= sinkTop + 1; y++)
          Structures.set(level, new BlockPos(x, y, z), Blocks.AIR);
        // Seabed below the island.
        for (int y = water - 6; y < water - 3; y++)
          Structures.set(level, new BlockPos(x, y, z), y == water - 4 && d > 9.5 ? Blocks.SAND : Blocks.SANDSTONE);
        if (d <= 9.5) { // ground level
          for (int y = water - 3; y <= water; y++)
            Structures.set(
                level,
                new BlockPos(x, y, z),
                y == water && d <= 7.0
                    ? Blocks.GRASS_BLOCK
                    : y >= water - 1 && d <= 7.0 ? Blocks.DIRT : y == water ? Blocks.SAND : Blocks.SANDSTONE);
        } else // shallow water around the island
        for (int y = water - 3; y < water; y++) Structures.set(level, new BlockPos(x, y, z), Blocks.WATER);
      }

    // BUILDING on the island's surface.
    BlockPos f = c.above();
    kameHouseBuilding(level, f);

    // Roshi waits by the door.
    BlockPos npc = f.offset(-1, 0, 7);
    master(level, npc, MasterKind.ROSHI);
    return npc;
  }

  /**
   * The pink-walled house with its stepped red roof, porch, sign and palms, standing on floor
   * level {@code f}.
   */
  public static void kameHouseBuilding(ServerLevel level, BlockPos f) {
    Block pinkWall = Blocks.CONCRETE.pink();
    Block white = Blocks.CONCRETE.white();
    Block roofRed = Blocks.CONCRETE.red();
    BlockPos c = f.below(); // floor layer under the footprint
    for (int dx = -4; dx <= 4; dx++)
      for (int dz = -3; dz <= 4; dz++) {
        Structures.set(level, c.offset(dx, 0, dz), Blocks.OAK_PLANKS);
        boolean wall = Math.abs(dx) == 4 || dz == -3 || dz == 4;
        boolean corner = Math.abs(dx) == 4 && (dz == -3 || dz == 4);
        for (int y = 0; y < 5; y++) {
          BlockPos pos = f.offset(dx, y, dz);
          // Inside, everything is air except a plank layer at y 2.
          Block wallBlock = wall ? (corner ? white : pinkWall) : (y == 2 ? Blocks.OAK_PLANKS : Blocks.AIR);
          Structures.set(level, pos, wallBlock);
        }
      }
    // Red roof: 6 layers stepping in from both X sides, with pink gable fill front and back.
    for (int k = 0; k <= 5; k++) {
      // Layer k sits at height 5 + k with its edge at ±(5 - k), from x 5 at y 5 up to x 0 at y 10.
      // At k 5 the gable fill range is empty.
      int x = 5 - k;
      for (int dz = -4; dz <= 5; dz++) {
        Structures.set(level, f.offset(x, 5 + k, dz), roofRed);
        Structures.set(level, f.offset(-x, 5 + k, dz), roofRed);
      }
      for (int dx = -x + 1; dx <= x - 1; dx++) {
        Structures.set(level, f.offset(dx, 5 + k, 4), pinkWall);
        Structures.set(level, f.offset(dx, 5 + k, -3), pinkWall);
      }
    }

    // Windows on the front, the gable and both side walls.
    window(level, f.offset(-2, 1, 4), white);
    window(level, f.offset(-1, 1, 4), white);
    window(level, f.offset(-2, 5, 4), white); // in the front gable
    window(level, f.offset(4, 1, 0), white);
    window(level, f.offset(-4, 1, 0), white);
    window(level, f.offset(-4, 1, 1), white);

    // Doorway in the front wall.
    Structures.set(level, f.offset(2, 0, 4), Blocks.AIR);
    Structures.set(level, f.offset(2, 1, 4), Blocks.AIR);

    // Porch roof on two fence posts.
    for (int dx = 1; dx <= 4; dx++)
      for (int dz = 5; dz <= 6; dz++) Structures.set(level, f.offset(dx, 3, dz), roofRed);
    for (int y = 0; y < 3; y++) {
      Structures.set(level, f.offset(1, y, 6), Blocks.BIRCH_FENCE);
      Structures.set(level, f.offset(4, y, 6), Blocks.BIRCH_FENCE);
    }

    // Dormer on the east roof slope.
    for (int dz = 0; dz <= 1; dz++) {
      Structures.set(level, f.offset(4, 6, dz), Blocks.GLASS);
      Structures.set(level, f.offset(4, 7, dz), white);
    }
    for (int dz = -1; dz <= 2; dz++)
      for (int dx = 3; dx <= 5; dx++) Structures.set(level, f.offset(dx, 8, dz), roofRed);

    sign(level, f.offset(0, 6, 5), "KAME", "HOUSE");

    // Three palms around the house.
    Structures.palm(level, f.offset(5, 0, -5), 7);
    Structures.palm(level, f.offset(7, 0, 1), 6);
    Structures.palm(level, f.offset(-6, 0, -4), 5);
  }

  private static void window(ServerLevel level, BlockPos pos, Block wallBlock) {
    Structures.set(level, pos, Blocks.GLASS);
    Structures.set(level, pos.above(), Blocks.GLASS);
    // The block below is set back to the wall material.
    Structures.set(level, pos.below(), wallBlock);
  }

  /** A south-facing oak wall sign with two lines of red glowing text. */
  private static void sign(ServerLevel level, BlockPos pos, String first, String second) {
    BlockState state = Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(WallSignBlock.FACING, Direction.SOUTH);
    // UPDATE_CLIENTS sends the change to clients without notifying neighbours.
    level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
      List<Component> lines =
          List.of(Component.empty(), Component.literal(first), Component.literal(second), Component.empty());
      // The same lines are used for both the plain and filtered text. The true makes the text
      // glow.
      sign.setText(new SignText(lines, lines, DyeColor.RED, true), SignTextSlot.FRONT);
      sign.setChanged();
      level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }
  }

  /** The Korin Tower on the terrain at origin, 120 blocks tall. */
  static BlockPos korinTower(ServerLevel level, BlockPos origin) {
    return korinTower(
        level, origin, Structures.ground(level, origin.getX(), origin.getZ()), 120, true);
  }

  /** The layered-hull tower at an explicit ground and roof height, for migration rebuilds. */
  public static BlockPos korinTower(
      ServerLevel level, BlockPos origin, int ground, int height, boolean spawnNpc) {
    // Capped 100 below the top of the world to leave room for the lookout above. Example: ground
    // 70 and height 120 give 190.
    int topYTarget = Math.min(level.getMaxY() - 100, ground + height);
    Block wall = Blocks.CONCRETE.white();
    Block wallShade = Blocks.CONCRETE.lightGray();

    // FOOTING: round stone, sunk 3 into the terrain.
    BlockPos footing = new BlockPos(origin.getX(), ground - 3, origin.getZ());
    // The disc sits at ground level. Only the shaft continues 3 below it.
    Structures.disc(level, footing.above(3), 4.5, Blocks.STONE_BRICKS);

    // TOWER: a round quartz shaft with spiralling grey ribs every 90 degrees and a chiselled
    // band every 12 blocks.
    // The shaft ends 5 below the floor, right under the lowest hull layer.
    for (int y = 0; y <= topYTarget - footing.getY() - 5; y++) {
      double twist = y * 0.35;
      for (int dx = -2; dx <= 2; dx++)
        for (int dz = -2; dz <= 2; dz++) {
          double d2 = dx * dx + dz * dz;
          if (d2 > 5.5) continue;
          double theta = Math.atan2(dz, dx);
          // The signed remainder lies in ±π/4, so ribs fall every 90 degrees. The twist turns them
          // by 0.35 rad per layer.
          double spoke = Math.IEEEremainder(theta - twist, Math.PI / 2);
          boolean rib = d2 > 2.5 && Math.abs(spoke) < 0.35;
          // Bands fall at y = 0, 12, 24 and so on, counted from the footing.
          boolean band = y % 12 == 0;
          BlockPos pos = footing.offset(dx, y, dz);
          Structures.set(level, pos, band ? Blocks.CHISELED_QUARTZ_BLOCK : (rib ? wallShade : Blocks.QUARTZ_BLOCK));
        }
    }

    // HULL: stacked discs widening up to the platform.
    BlockPos domeBase = new BlockPos(origin.getX(), topYTarget, origin.getZ());
    double[] hull = {3.0, 5.5, 7.3, 8.3};
    for (int i = 0; i < hull.length; i++) {
      // Hull layers run from 4 below the floor to 1 below it. The two lowest use the shade colour.
      int y = i - hull.length;
      Structures.disc(level, domeBase.above(y), hull[i], i < 2 ? wallShade : wall);
      if (y == -2) // window band of black glass
        ring(
            level,
            domeBase.above(y),
            hull[i],
            (angle, y2) ->
                angle % 4 == 1 || angle % 4 == 2
                    ? Blocks.STAINED_GLASS.black()
                    : wall);
    }
    // Floor, parapet, open colonnade.
    Structures.disc(level, domeBase, 8.6, wall);
    Structures.ring(level, domeBase.above(1), 7.7, 8.6, wall);
    for (int i = 0; i < 12; i++) {
      double angle = 2 * Math.PI * i / 12;
      BlockPos support =
          domeBase.offset(
              (int) Math.round(Math.cos(angle) * 8), 0, (int) Math.round(Math.sin(angle) * 8));
      Structures.set(level, support.above(2), wall);
      Structures.set(level, support.above(3), wall);
    }
    Structures.disc(level, domeBase.above(4), 8.8, wall);
    Structures.ring(level, domeBase.above(4), 7.8, 8.8, wallShade);
    // Shallow dome cap.
    Structures.flatDome(level, domeBase.above(5), 7, 2, wall);
    Structures.disc(level, domeBase.above(5), 7.2, wall);
    // Yellow finial topped with an end rod.
    Structures.set(level, domeBase.above(8), Blocks.CONCRETE.yellow());
    Structures.set(level, domeBase.above(9), Blocks.CONCRETE.yellow());
    Structures.set(level, domeBase.above(10), Blocks.END_ROD);
    // Sea lanterns in the floor and a water cauldron.
    for (int i = 0; i < 6; i++) {
      double angle = 2 * Math.PI * i / 6;
      Structures.set(
          level,
          domeBase.offset(
              (int) Math.round(Math.cos(angle) * 5), 0, (int) Math.round(Math.sin(angle) * 5)),
          Blocks.SEA_LANTERN);
    }
    Structures.set(level, domeBase.offset(-3, 1, -3), Blocks.WATER_CAULDRON);
    // Invisible light blocks at three heights around the top.
    {
      int[][] rings = {{11, -3}, {11, 2}, {10, 7}};
      for (int i = 0; i < 8; i++) {
        double a = 2 * Math.PI * i / 8;
        for (int[] ring : rings) {
          int rx = (int) Math.round(Math.cos(a) * ring[0]);
          int rz = (int) Math.round(Math.sin(a) * ring[0]);
          Structures.set(level, domeBase.offset(rx, ring[1], rz), Blocks.LIGHT);
        }
      }
    }

    // The NPC is one above the floor and 6 south of the axis. tick() and fillOrigins both rely on
    // this offset.
    BlockPos platform = domeBase.offset(0, 1, 6);
    if (spawnNpc) master(level, platform, MasterKind.KARIN);
    return platform;
  }

  /** A one-block-wide ring, each block chosen by its angular index. */
  private static void ring(
      ServerLevel level, BlockPos center, double radius, Shell block) {
    int r = (int) Math.ceil(radius);
    for (int dx = -r; dx <= r; dx++)
      for (int dz = -r; dz <= r; dz++) {
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Keeps a band of distance (radius - 1, radius + 0.5], one block wide.
        if (dist > radius + 0.5 || dist <= radius - 1) continue;
        // The angle is scaled by the radius, so indices follow the arc length. Example: atan2 =
        // -π/2 at radius 7.3 rounds to -11, which floorMod turns into 49.
        int angle = (int) Math.round(Math.atan2(dz, dx) * radius);
        Structures.set(level, center.offset(dx, 0, dz), block.at(Math.floorMod(angle, 60), 0));
      }
  }

  /**
   * Kami's Lookout: a round floor over a narrowing underside, gardens and trees on top, a temple
   * with a yellow dome and two side towers. Returns the NPC position.
   */
  static BlockPos lookout(ServerLevel level, BlockPos center) {
    return lookout(level, center, true);
  }

  public static BlockPos lookout(ServerLevel level, BlockPos center, boolean spawnNpc) {
    int r = 22;
    int depth = 14; // layers of the underside below the floor
    Block white = Blocks.CONCRETE.white();
    Block red = Blocks.CONCRETE.red();
    Block stone = Blocks.SMOOTH_SANDSTONE;

    // FLOOR and the underside: straight for 3 layers, then curving in to a point.
    for (int dx = -r; dx <= r; dx++)
      for (int dz = -r; dz <= r; dz++) {
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > r + 0.5) continue;
        boolean grid = Math.floorMod(dx, 4) == 0 || Math.floorMod(dz, 4) == 0;
        Structures.set(level, center.offset(dx, 0, dz),
            d > r - 1.5 ? white : grid ? Blocks.QUARTZ_BRICKS : Blocks.SMOOTH_QUARTZ);
        int idx = Math.floorMod((int) Math.round(Math.atan2(dz, dx) * r), 60);
        for (int k = 1; k <= depth; k++) {
          // The first 3 layers use the full radius, then an elliptic taper. Example: k 8 gives 22
          // × sqrt(1 - (5/13)²) ≈ 20.3.
          double rk = k <= 3 ? r
              : r * Math.sqrt(Math.max(0.0, 1.0 - Math.pow((double) (k - 3) / (depth - 1), 2.0)));
          // rk never grows with k, so once this column is outside it stays outside.
          if (d > rk + 0.5) break;
          boolean shell = d > rk - 1.6;
          Block block;
          if (!shell) block = stone;
          else if (k <= 3) {
            // Red and white zigzag trim under the rim.
            int m = Math.floorMod(idx + 3, 6) - 3;
            block = Math.abs(m) < k ? red : white;
          } else if (k == 4 || k == 8) block = red;
          else if (k == 6) block = Math.floorMod(idx, 5) != 0 ? Blocks.STAINED_GLASS.black() : stone;
          else block = k >= depth - 1 ? Blocks.CUT_SANDSTONE : stone;
          Structures.set(level, center.offset(dx, -k, dz), block);
        }
      }
    // Two cut-sandstone blocks hang below the deepest layer.
    Structures.set(level, center.below(depth + 1), Blocks.CUT_SANDSTONE);
    Structures.set(level, center.below(depth + 2), Blocks.CUT_SANDSTONE);

    // Four grass patches.
    for (int[] g : new int[][] {{-14, 3}, {10, 3}, {-14, -12}, {10, -12}})
      for (int dx = 0; dx < 5; dx++)
        for (int dz = 0; dz < 4; dz++)
          Structures.set(level, center.offset(g[0] + dx, 0, g[1] + dz), Blocks.GRASS_BLOCK);

    // Ring of conifers, leaving a gap at the front.
    for (int i = 0; i < 28; i++) {
      double a = 2 * Math.PI * i / 28;
      // Skips trees within 0.45 rad of +Z, where the temple door and NPC are. With a step of 2π/28
      // ≈ 0.224, trees 6, 7 and 8 are left out.
      if (Math.abs(Math.IEEEremainder(a - Math.PI / 2, 2 * Math.PI)) < 0.45) continue;
      Structures.conifer(level,
          center.offset((int) Math.round(Math.cos(a) * 19), 1, (int) Math.round(Math.sin(a) * 19)));
    }
    for (int dz = 10; dz <= 16; dz += 6) {
      Structures.palm(level, center.offset(-4, 1, dz), 6);
      Structures.palm(level, center.offset(4, 1, dz), 6);
    }

    // TEMPLE: white walls with a checkered purple glass band.
    BlockPos p = center.offset(0, 1, -3);
    for (int dx = -6; dx <= 6; dx++)
      for (int dz = -5; dz <= 3; dz++) {
        boolean edge = Math.abs(dx) == 6 || dz == -5 || dz == 3;
        for (int y = 0; y <= 6; y++) {
          Block block = y == 6 ? white
              : !edge ? Blocks.AIR
              : y != 2 && y != 3 || Math.floorMod(dx + dz, 2) != 0 ? white
              : Blocks.STAINED_GLASS.purple();
          Structures.set(level, p.offset(dx, y, dz), block);
        }
      }
    // Front portico on quartz pillars, and the doorway.
    for (int dx = -6; dx <= 6; dx++)
      for (int dz = 4; dz <= 6; dz++) Structures.set(level, p.offset(dx, 5, dz), white);
    for (int x : new int[] {-6, -3, 3, 6})
      for (int y = 0; y < 5; y++) Structures.set(level, p.offset(x, y, 6), Blocks.QUARTZ_PILLAR);
    // Opens a doorway 5 wide and 4 high in the temple's front wall at dz 3.
    for (int dx = -2; dx <= 2; dx++)
      for (int y = 0; y < 4; y++) Structures.set(level, p.offset(dx, y, 3), Blocks.AIR);
    Structures.dome(level, p.above(7), 4, Blocks.CONCRETE.yellow());
    Structures.disc(level, p.above(7), 4.2, Blocks.CONCRETE.yellow());
    Structures.set(level, p.above(12), Blocks.CONCRETE.yellow());
    Structures.set(level, p.above(13), Blocks.END_ROD);

    // Side towers with pink domes.
    for (int side : new int[] {-1, 1}) {
      BlockPos tower = center.offset(side * 12, 1, -6);
      for (int y = 0; y < 11; y++) Structures.set(level, tower.above(y), Blocks.QUARTZ_PILLAR);
      Structures.disc(level, tower.above(11), 2.6, white);
      Structures.dome(level, tower.above(12), 2, Blocks.CONCRETE.pink());
      Structures.set(level, tower.above(15), Blocks.CONCRETE.yellow());
    }

    // fillOrigins relies on this offset to recover the lookout center.
    BlockPos npc = center.offset(0, 1, 8);
    if (spawnNpc) master(level, npc, MasterKind.KAMI);
    return npc;
  }
}
