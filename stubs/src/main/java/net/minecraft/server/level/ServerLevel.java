// Stand-in for Minecraft's ServerLevel: a server dimension; tick() advances game time and ticks its entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.phys.Vec3;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /**
     * Checks run before an entity joins a server level (loaders hook entity-join events here); any false
     * keeps the entity out.
     */
    public static final List<BiPredicate<ServerLevel, Entity>> JOIN_CHECKS = new CopyOnWriteArrayList<>();

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator) {
        this(server, dimension, generator, MIN_Y, HEIGHT);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, int minY, int height) {
        super(dimension, server.registryAccess(), false, generator, minY, height);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator, new RandomState(server.getWorldSeed()));
    }

    @Override public MinecraftServer getServer() { return server; }

    @Override public ServerLevel getLevel() { return this; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public GameRules getGameRules() { return server.getGameRules(); }

    public long getSeed() { return server.getWorldSeed(); }

    public boolean isPvpAllowed() { return server.isPvpAllowed(); }

    private static final float[] MOON_BRIGHTNESS = {1.0f, 0.75f, 0.5f, 0.25f, 0.0f, 0.25f, 0.5f, 0.75f};

    /** The local difficulty: the server difficulty, the time (the whole world counts as inhabited since start), the moon. */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        float moon = MOON_BRIGHTNESS[(int) ((gameTime / 24000L) % 8)];
        return new DifficultyInstance(server.getDifficulty(), gameTime, gameTime, moon);
    }

    /** Ticks of forced clear weather left, and of the current rain (0 = until changed). */
    private int clearWeatherTime, rainTime;

    /** One game tick: time moves on (the time of day and weather only while their game rules allow) and every entity ticks. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().get(GameRules.ADVANCE_TIME)) dayTime++;
        if (getGameRules().get(GameRules.ADVANCE_WEATHER)) {
            if (clearWeatherTime > 0) clearWeatherTime--;
            else if (rainTime > 0 && --rainTime == 0) raining = thundering = false;
        }
        tickEntities();
    }

    public void setDayTime(long time) { this.dayTime = time; }

    /** Clear for clearTime ticks, or rain (and thunder) for weatherTime ticks, as the weather command sets it. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved() && p.level() == this) out.add(p);
        return out;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        for (BiPredicate<ServerLevel, Entity> check : JOIN_CHECKS) if (!check.test(this, entity)) return false;
        return super.addFreshEntity(entity);
    }

    /** Puts a joining or teleported player into this level. */
    public void addNewPlayer(ServerPlayer player) {
        if (!entities.contains(player)) entities.add(player);
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        if (forced) getChunk(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** No particles are drawn here; returns how many players would have been sent them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players()) if (p.distanceToSqr(x, y, z) < 512 * 512) sent++;
        return sent;
    }

    @Override
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        new ServerExplosion(this, source, new Vec3(x, y, z), radius, interaction).explode();
    }

    @Override public String toString() { return "ServerLevel[" + dimension().identifier() + "]"; }
}
