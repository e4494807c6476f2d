// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads every JSON file its converter lists, decodes it with the codec, then calls apply.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener<T> implements PreparableReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);

    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this.codec = codec;
        this.lister = lister;
    }

    /** Parses each listed file; a file that fails to read or decode is logged and skipped. */
    protected Map<Identifier, T> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, T> out = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Resource> entry : lister.listMatchingResources(manager).entrySet()) {
            Identifier id = lister.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                out.put(id, codec.parse(JsonOps.INSTANCE, json).getOrThrow());
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't parse data file '{}' from '{}'", id, entry.getKey(), e);
            }
        }
        return out;
    }

    protected abstract void apply(Map<Identifier, T> preparations, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        ProfilerFiller profiler = ProfilerFiller.EMPTY;
        apply(prepare(manager, profiler), manager, profiler);
    }
}
