// Stand-in for Minecraft's MinecraftServer: levels (overworld + every data-pack dimension), players, commands, tick loop; tasks run on the calling thread.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Path worldDir;
    private final RegistryAccess registryAccess;
    private final ResourceManager resourceManager;
    private final long seed;
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    private int tickCount;
    private boolean running = true;
    private int spawnProtectionRadius;
    private boolean pvp = true;
    private Difficulty difficulty = Difficulty.NORMAL;

    /**
     * Builds the levels: the overworld (a flat grass world unless the data names minecraft:overworld) and one level
     * for every data/<ns>/dimension/<name>.json the resources hold.
     */
    public MinecraftServer(Path worldDir, RegistryAccess registryAccess, ResourceManager resourceManager, long seed) {
        this.worldDir = worldDir;
        this.registryAccess = registryAccess;
        this.resourceManager = resourceManager;
        this.seed = seed;
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.playerList = new PlayerList(this);
        this.commands = new Commands();
        Map<Identifier, Resource> dimensions = resourceManager.listResources("dimension", id -> id.getPath().endsWith(".json"));
        Identifier overworldFile = Identifier.withDefaultNamespace("dimension/overworld.json");
        levels.put(Level.OVERWORLD, dimensions.containsKey(overworldFile)
                ? levelFrom(Level.OVERWORLD, dimensions.get(overworldFile))
                : new ServerLevel(this, Level.OVERWORLD, defaultGenerator()));
        dimensions.forEach((file, resource) -> {
            String path = file.getPath().substring("dimension/".length(), file.getPath().length() - ".json".length());
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(file.getNamespace(), path));
            if (!levels.containsKey(key)) levels.put(key, levelFrom(key, resource));
        });
    }

    private static JsonObject readJson(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A level for a dimension file: its generator, and min_y/height from its dimension type when the data has it. */
    private ServerLevel levelFrom(ResourceKey<Level> key, Resource dimensionFile) {
        JsonObject root = readJson(dimensionFile);
        int minY = Level.MIN_Y, height = Level.HEIGHT;
        if (root.has("type") && root.get("type").isJsonPrimitive()) {
            Identifier type = Identifier.parse(root.get("type").getAsString());
            Optional<Resource> typeFile = resourceManager.getResource(type.withPath("dimension_type/" + type.getPath() + ".json"));
            if (typeFile.isPresent()) {
                JsonObject dimensionType = readJson(typeFile.get());
                if (dimensionType.has("min_y")) minY = dimensionType.get("min_y").getAsInt();
                if (dimensionType.has("height")) height = dimensionType.get("height").getAsInt();
            }
        }
        return new ServerLevel(this, key, generatorFrom(root), minY, height);
    }

    private static BiomeSource plains() {
        return new BiomeSource(Holder.direct(new Biome("minecraft:plains")));
    }

    /** Bedrock, stone up to y 59, three dirt, grass on top at y 63 (sea level). */
    public static ChunkGenerator defaultGenerator() {
        List<BlockState> layers = new ArrayList<>();
        layers.add(Blocks.BEDROCK.defaultBlockState());
        for (int y = Level.MIN_Y + 1; y <= 59; y++) layers.add(Blocks.STONE.defaultBlockState());
        for (int i = 0; i < 3; i++) layers.add(Blocks.DIRT.defaultBlockState());
        layers.add(Blocks.GRASS_BLOCK.defaultBlockState());
        return new ChunkGenerator(plains(), layers);
    }

    /**
     * A dimension file's generator: "minecraft:flat" uses its settings.layers ({block, height} from the bottom;
     * none means an empty void world); any other generator gets the default flat ground.
     */
    private static ChunkGenerator generatorFrom(JsonObject root) {
        JsonObject generator = root.has("generator") ? root.getAsJsonObject("generator") : new JsonObject();
        String type = generator.has("type") ? generator.get("type").getAsString() : "";
        if (!type.equals("minecraft:flat") && !type.equals("flat")) return defaultGenerator();
        JsonObject settings = generator.has("settings") ? generator.getAsJsonObject("settings") : new JsonObject();
        List<BlockState> layers = new ArrayList<>();
        JsonArray array = settings.has("layers") ? settings.getAsJsonArray("layers") : new JsonArray();
        for (JsonElement element : array) {
            JsonObject layer = element.getAsJsonObject();
            Block block = Blocks.byName(layer.get("block").getAsString());
            int height = layer.has("height") ? layer.get("height").getAsInt() : 1;
            for (int i = 0; i < height; i++) layers.add(block.defaultBlockState());
        }
        String biome = settings.has("biome") ? settings.get("biome").getAsString() : "minecraft:plains";
        return new ChunkGenerator(new BiomeSource(Holder.direct(new Biome(biome))), layers);
    }

    // ---- levels ----

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    /**
     * Returns a copy here, where the game returns a live view of its level map.
     */
    public Iterable<ServerLevel> getAllLevels() { return List.copyOf(levels.values()); }

    public long getWorldSeed() { return seed; }

    public GameRules getGameRules() { return gameRules; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    // ---- players and commands ----

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    /** The server console as a command source (permission level 4). */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        BlockPos spawn = level.getRespawnData().pos();
        return new CommandSourceStack(null, Vec3.atBottomCenterOf(spawn), level, 4, "Server", Component.literal("Server"), this);
    }

    public Difficulty getDifficulty() { return difficulty; }

    /**
     * Only stores the value here; the game's setter also skips the change on hardcore worlds
     * unless forced, updates mob-spawning flags and sends the new difficulty to each player.
     */
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public boolean isPvpAllowed() { return pvp; }

    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }

    public int getSpawnProtectionRadius() { return spawnProtectionRadius; }

    public void setSpawnProtectionRadius(int radius) { this.spawnProtectionRadius = radius; }

    /** Inside the square of the spawn-protection radius around the overworld spawn (0 = no protection). */
    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        // The player argument is ignored, so operators are not exempt here; the game's dedicated
        // server also skips protection when no operators exist or when the player is one.
        if (level != overworld() || spawnProtectionRadius <= 0) return false;
        BlockPos spawn = level.getRespawnData().pos();
        int dist = Math.max(Math.abs(pos.getX() - spawn.getX()), Math.abs(pos.getZ() - spawn.getZ()));
        return dist <= spawnProtectionRadius;
    }

    // ---- ticking and tasks ----

    /** One server tick: the tick counter moves on and every level ticks (game time, entities). */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only the counter and the levels advance here; the game's tick also runs queued tasks,
        // autosaves, and ticks connections and the player list.
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) level.tick(hasTimeLeft);
    }

    public int getTickCount() { return tickCount; }

    public boolean isRunning() { return running; }

    /** Stops the server: isRunning() turns false and the host's loop ends. */
    public void halt(boolean waitForShutdown) { running = false; }

    /**
     * Always true in this stub; the game compares the current thread with its server thread.
     */
    public boolean isSameThread() { return true; }

    /** Everything runs on the one host thread, so tasks run at once. */
    public void execute(Runnable task) { task.run(); }

    /**
     * Runs at once on whatever thread calls, while the game queues the task when it is called off
     * the server thread.
     */
    public CompletableFuture<Void> submit(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }

    public <T> CompletableFuture<T> submit(Supplier<T> task) {
        return CompletableFuture.completedFuture(task.get());
    }
}
