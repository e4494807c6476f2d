// Stand-in for Minecraft's Level: blocks (flat generated ground plus placed blocks), block entities, entities, game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the whole world in memory: block reads fall back to the generator's block for that height,
 * setBlock stores only blocks that differ from it, and entities live in one list that tickEntities
 * walks. Unlike Minecraft's Level, there are no stored chunks or heightmaps and no neighbour or
 * client updates.
 */
public abstract class Level implements BlockGetter, LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;
    public static final int SEA_LEVEL = 63;

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final boolean clientSide;
    private final int minY;
    private final int height;
    private DamageSources damageSources;
    protected final ChunkGenerator generator;
    protected long gameTime;
    /** Time of day in ticks (0 = sunrise, 6000 = noon; a day is 24000), and the weather; set by the server level. */
    protected long dayTime;
    protected boolean raining, thundering;
    protected LevelData.RespawnData respawnData;

    /** Blocks that differ from the generated terrain, by BlockPos.asLong. */
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    protected final List<Entity> entities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide, ChunkGenerator generator) {
        this(dimension, registryAccess, clientSide, generator, MIN_Y, HEIGHT);
    }

    /** A level whose blocks span minY .. minY + height - 1 (from its dimension type). */
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide, ChunkGenerator generator,
            int minY, int height) {
        this.minY = minY;
        this.height = height;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
        this.generator = generator;
        int top = generator.getBaseHeight(0, 0, Heightmap.Types.MOTION_BLOCKING, this, null);
        this.respawnData = new LevelData.RespawnData(dimension, new BlockPos(0, top, 0), 0f, 0f);
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    public RegistryAccess registryAccess() { return registryAccess; }

    /** The server running this level; null on the client. */
    public MinecraftServer getServer() { return null; }

    public RandomSource getRandom() { return random; }

    /** Ready-made damage sources backed by this level's damage type registry. */
    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess);
        return damageSources;
    }

    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    /**
     * Weather is two plain flags here, whereas Minecraft derives raining and thundering from
     * gradual rain and thunder levels.
     */
    public boolean isRaining() { return raining; }

    public boolean isThundering() { return raining && thundering; }

    public LevelData.RespawnData getRespawnData() { return respawnData; }

    public ChunkGenerator generator() { return generator; }

    // ---- height ----

    @Override public int getMinY() { return minY; }

    @Override public int getMaxY() { return minY + height - 1; }

    /** Number of block layers from getMinY() to getMaxY(). */
    public int getHeight() { return height; }

    /**
     * Fixed at 63 for every dimension, while Minecraft reads the sea level from the dimension's
     * generator.
     */
    public int getSeaLevel() { return SEA_LEVEL; }

    public boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }

    /** Every chunk generates on demand, so a position is loaded when it lies inside the world. */
    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos); }

    /**
     * Builds a fresh LevelChunk on every call, where Minecraft returns the same loaded chunk; the
     * recorded key packs chunkX into the high 32 bits and chunkZ into the low 32.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        loadedChunks.add(((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL));
        return new LevelChunk(this, chunkX, chunkZ);
    }

    /** One above the highest block of the column that the heightmap counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans the column downward from getMaxY on each call instead of reading a stored
        // heightmap, so it costs up to one block lookup per layer.
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (type.matches(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Above or below the build range this gives plain air, where Minecraft gives void air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState placed = blocks.get(pos.asLong());
        return placed != null ? placed : generator.generatedBlock(pos.getY(), getMinY());
    }

    /** Sets a block; flags are the Block.UPDATE_* bits (no neighbour logic here). Returns false when nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isInWorldBounds(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        long key = pos.asLong();
        if (generator.generatedBlock(pos.getY(), getMinY()) == state) blocks.remove(key);
        else blocks.put(key, state);
        if (old.getBlock() != state.getBlock()) blockEntities.remove(key);
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(key);
            if (be == null) {
                be = state.getBlock().newBlockEntity(pos.immutable(), state);
                be.setLevel(this);
                blockEntities.put(key, be);
            } else {
                be.setBlockState(state);
            }
        }
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /** Clients share this level's blocks, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** True when no block with collision intersects the box. */
    public boolean noCollision(AABB box) {
        // Every block whose state blocksMotion counts as a full cube, so slabs, fences and other
        // partial shapes collide differently than in Minecraft.
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX - 1.0E-7);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY - 1.0E-7);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ - 1.0E-7);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (getBlockState(new BlockPos(x, y, z)).blocksMotion()) return false;
        return true;
    }

    /**
     * The entity argument is ignored: unlike Minecraft, other entities' collision boxes and the
     * world border are not checked.
     */
    public boolean noCollision(Entity entity, AABB box) { return noCollision(box); }

    /** Walks the blocks along the ray (voxel by voxel) and stops at the first one the context picks. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        BlockPos start = new BlockPos(x, y, z);
        if (context.stopsAt(getBlockState(start))) return new BlockHitResult(from, nearest(-dx, -dy, -dz), start, true);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = dx == 0 ? Double.MAX_VALUE : tDeltaX * (dx > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = dy == 0 ? Double.MAX_VALUE : tDeltaY * (dy > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = dz == 0 ? Double.MAX_VALUE : tDeltaZ * (dz > 0 ? z + 1 - from.z : from.z - z);
        Direction lastFace = Direction.UP;
        int guard = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z) + 1;
        for (int i = 0; i < guard; i++) {
            double t;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                t = tMaxX; x += stepX; tMaxX += tDeltaX; lastFace = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                t = tMaxY; y += stepY; tMaxY += tDeltaY; lastFace = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ; z += stepZ; tMaxZ += tDeltaZ; lastFace = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) break;
            BlockPos pos = new BlockPos(x, y, z);
            // Stopping blocks are treated as full cubes, so the hit point is where the ray enters
            // the cell, not where it meets the block's actual shape as in Minecraft.
            if (context.stopsAt(getBlockState(pos))) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), lastFace, pos, false);
            }
        }
        return BlockHitResult.miss(to, nearest(dx, dy, dz), BlockPos.containing(to.x, to.y, to.z));
    }

    /** The axis direction closest to a vector. */
    private static Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ay >= ax && ay >= az) return dy > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    /** The entities this level holds (the client level may show another list). */
    public List<Entity> allEntities() { return entities; }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Takes an entity out of this level without marking it removed (dimension change, logout). */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    public Entity getEntity(int id) {
        for (Entity e : allEntities()) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : allEntities()) if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(allEntities())) {
            if (e.isRemoved() || !type.isInstance(e) || !e.getBoundingBox().intersects(box)) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(allEntities())) {
            if (e == except || e.isRemoved() || !e.getBoundingBox().intersects(box)) continue;
            if (filter.test(e)) out.add(e);
        }
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }

    /** Nearest non-spectator player within distance of the entity, or null. */
    public Player getNearestPlayer(Entity from, double distance) {
        return getNearestPlayer(from.getX(), from.getY(), from.getZ(), distance, true);
    }

    public Player getNearestPlayer(double x, double y, double z, double distance, boolean skipSpectators) {
        Player best = null;
        double bestDist = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            if (skipSpectators && p.isSpectator()) continue;
            double d = p.distanceToSqr(x, y, z);
            if (d <= bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Ticks every entity once (entities added meanwhile wait for the next tick), then drops removed ones and
     * ones that moved to another level.
     */
    protected void tickEntities() {
        for (Entity e : List.copyOf(entities)) {
            if (!e.isRemoved() && e.level() == this) e.tick();
        }
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
    }

    // ---- effects (no sound engine or particles here) ----

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    // ---- explosions ----

    /** Explosions only change the world on the server (see ServerLevel). */
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
