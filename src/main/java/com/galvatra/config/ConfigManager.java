/*
 * Loads, migrates, validates and saves two JSON config files, and serves the active gameplay
 * config to the rest of the program. init sets the directory and loads the common file;
 * reloadClient must be called separately for the client file, and every reload or save does
 * nothing until init has run. Reads go through read, which backs up and migrates older files, then
 * the result is validated and rewritten atomically by write. While connected to a server,
 * applyServerConfig installs an override that get, balance and gameplay return in place of the
 * local file until clearServerConfig runs.
 */
package com.galvatra.config;

import com.galvatra.Tenkaichi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Two atomic JSON files:
 * <ul>
 *   <li>{@code galvatra-common.json} — gameplay + balance, shared with clients on a server</li>
 *   <li>{@code galvatra-client.json} — purely visual / per-player comfort settings</li>
 * </ul>
 * The common config can be overridden on the client while connected to a server.
 */
public final class ConfigManager {

    /**
     * read migrates any file whose schemaVersion is lower than this, and reloadCommon stamps the
     * saved file with it.
     */
    public static final int COMMON_SCHEMA = 4;
    public static final int CLIENT_SCHEMA = 1;

    /**
     * Gson throws on NaN or infinite doubles unless special floating point values are enabled, so
     * this keeps a bad value from stopping a save.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
            .serializeSpecialFloatingPointValues().create();

    /**
     * These three are volatile because getters read them without locking while reloads replace
     * them from other threads; each holds a whole object that is swapped in one assignment.
     */
    private static volatile TenkaichiConfig common = new TenkaichiConfig();
    private static volatile TenkaichiConfig serverOverride = null;
    private static volatile ClientConfig client = new ClientConfig();
    /**
     * Stays null until init, which makes the reload and save methods return without touching disk.
     */
    private static Path directory;

    private ConfigManager() {}

    public static void init(Path configDirectory) {
        directory = configDirectory;
        reloadCommon();
    }

    public static TenkaichiConfig get() {
        // Reading the field once means the null check and the return use the same object even if
        // clearServerConfig runs in between.
        TenkaichiConfig override = serverOverride;
        return override != null ? override : common;
    }

    /**
     * Returns the file-backed config even while a server override is active.
     */
    public static TenkaichiConfig local() {
        return common;
    }

    public static BalanceConfig balance() {
        return get().balance;
    }

    public static GameplayConfig gameplay() {
        return get().gameplay;
    }

    public static ClientConfig client() {
        return client;
    }

    /**
     * A parse or validation failure is logged and leaves the previous override in place; a null
     * parse result, as Gson gives for empty input, is also ignored.
     */
    public static void applyServerConfig(String json) {
        try {
            TenkaichiConfig parsed = GSON.fromJson(json, TenkaichiConfig.class);
            if (parsed != null) {
                parsed.validate();
                serverOverride = parsed;
            }
        } catch (RuntimeException e) {
            Tenkaichi.LOG.warn("Ignoring malformed server configuration", e);
        }
    }

    public static void clearServerConfig() {
        serverOverride = null;
    }

    /**
     * Serializes the local file config, never the server override.
     */
    public static String serializeCommon() {
        return GSON.toJson(common);
    }

    /**
     * Validation runs before the schema stamp and the write, so the file on disk ends up holding
     * the clamped values; a missing or unreadable file yields defaults, which are then written
     * out.
     */
    public static synchronized void reloadCommon() {
        if (directory == null) return;
        Path file = directory.resolve("galvatra-common.json");
        TenkaichiConfig loaded = read(file, TenkaichiConfig.class, COMMON_SCHEMA, ConfigManager::migrateCommon);
        if (loaded == null) loaded = new TenkaichiConfig();
        loaded.validate();
        loaded.schemaVersion = COMMON_SCHEMA;
        common = loaded;
        write(file, loaded); // (re)writes with current schema + clamped values
    }

    public static synchronized void reloadClient() {
        if (directory == null) return;
        Path file = directory.resolve("galvatra-client.json");
        // The client schema is still 1, so the migration returns the tree unchanged.
        ClientConfig loaded = read(file, ClientConfig.class, CLIENT_SCHEMA, (obj, version) -> obj);
        if (loaded == null) loaded = new ClientConfig();
        loaded.schemaVersion = CLIENT_SCHEMA;
        client = loaded;
        write(file, loaded);
    }

    public static synchronized void saveClient() {
        if (directory != null) {
            write(directory.resolve("galvatra-client.json"), client);
        }
    }

    /** v1 -> v2: a race list of exactly saiyan + human is treated as the old default and
     *  replaced by all races; any other list is kept. */
    static JsonObject migrateCommon(JsonObject obj, int fromVersion) {
        // Each step checks fromVersion on its own, so a v1 file passes through all three steps in
        // order.
        if (fromVersion < 2 && obj.has("gameplay") && obj.get("gameplay").isJsonObject()) {
            JsonObject gameplay = obj.getAsJsonObject("gameplay");
            if (gameplay.has("enabledRaces") && gameplay.get("enabledRaces").isJsonArray()) {
                JsonArray races = gameplay.getAsJsonArray("enabledRaces");
                // For example ["human","saiyan"] is replaced by every race in ALL_RACES, while
                // ["saiyan","human","majin"] or ["saiyan"] is kept.
                boolean oldDefault = races.size() == 2
                        && races.contains(new JsonPrimitive("saiyan"))
                        && races.contains(new JsonPrimitive("human"));
                if (oldDefault) {
                    JsonArray all = new JsonArray();
                    GameplayConfig.ALL_RACES.forEach(all::add);
                    gameplay.add("enabledRaces", all);
                }
            }
        }
        // v2 -> v3: the old default of 70 ticks (3.5 s) is promoted to the new default.
        if (fromVersion < 3 && obj.has("gameplay") && obj.get("gameplay").isJsonObject()) {
            JsonObject gameplay = obj.getAsJsonObject("gameplay");
            // getAsInt throws on a non-numeric value; read catches that, so such a file falls back
            // to defaults with a broken backup.
            if (gameplay.has("cinematicTicks")
                    && gameplay.get("cinematicTicks").getAsInt() == 70) {
                gameplay.addProperty("cinematicTicks", 200);
            }
        }
        // v3 -> v4: the old destruction defaults are promoted to the new defaults.
        // Anything custom is kept.
        if (fromVersion < 4 && obj.has("gameplay") && obj.get("gameplay").isJsonObject()) {
            JsonObject gameplay = obj.getAsJsonObject("gameplay");
            if (gameplay.has("maxExplosionRadius")
                    && gameplay.get("maxExplosionRadius").getAsInt() == 6) {
                gameplay.addProperty("maxExplosionRadius", 14);
            }
            if (gameplay.has("maxBlocksPerExplosion")
                    && gameplay.get("maxBlocksPerExplosion").getAsInt() == 220) {
                gameplay.addProperty("maxBlocksPerExplosion", 3000);
            }
        }
        // Stamped here as well, though reloadCommon also sets the version before writing.
        obj.addProperty("schemaVersion", COMMON_SCHEMA);
        return obj;
    }

    /**
     * Returns null when the file is missing or cannot be read, and callers substitute defaults in
     * both cases.
     */
    private static <T> T read(Path file, Class<T> type, int currentSchema, Migration migration) {
        if (!Files.exists(file)) return null;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonElement element = JsonParser.parseReader(reader);
            // An empty file parses to JSON null, so it also ends up here and is treated as broken.
            if (!element.isJsonObject()) throw new IOException("Root is not an object");
            JsonObject obj = element.getAsJsonObject();
            // A file without schemaVersion counts as version 0 and runs through every migration
            // step.
            int version = obj.has("schemaVersion") ? obj.get("schemaVersion").getAsInt() : 0;
            // A newer file is loaded as is; fields this code does not know are dropped by Gson,
            // and reloadCommon rewrites the file with the current schema.
            if (version > currentSchema) {
                Tenkaichi.LOG.warn("{} was written by a newer version (schema {}), loading what is understood",
                        file.getFileName(), version);
            }
            if (version < currentSchema) {
                // Copies the untouched file first, e.g. galvatra-common.json.v2.bak. Migration
                // only changes the in-memory tree.
                backup(file, version);
                obj = migration.migrate(obj, version);
            }
            // Gson builds the object through its no-argument constructor, so fields missing from
            // the file keep their declared defaults.
            return GSON.fromJson(obj, type);
        } catch (IOException | RuntimeException e) {
            Tenkaichi.LOG.error("Failed to read {}, keeping a backup and using defaults", file, e);
            // Saved as e.g. galvatra-common.json.broken.bak, replacing any earlier broken
            // backup.
            backup(file, -1);
            return null;
        }
    }

    private static void backup(Path file, int version) {
        try {
            // Version 2 gives galvatra-common.json.v2.bak and -1 gives
            // galvatra-common.json.broken.bak; a failed copy is only logged.
            Path target = file.resolveSibling(
                    file.getFileName() + (version < 0 ? ".broken" : ".v" + version) + ".bak");
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Tenkaichi.LOG.warn("Could not back up {}", file, e);
        }
    }

    /**
     * The JSON goes to a .tmp sibling first and is then moved over the target, so an interrupted
     * write leaves the previous file whole; any failure is logged and not rethrown.
     */
    private static void write(Path file, Object value) {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
                GSON.toJson(value, writer);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Tenkaichi.LOG.error("Failed to write {}", file, e);
        }
    }

    @FunctionalInterface
    interface Migration {
        JsonObject migrate(JsonObject obj, int fromVersion);
    }
}
