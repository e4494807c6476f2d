// Stand-in for Minecraft's FileToIdConverter: maps resource ids to file paths under a directory with an extension and back.
package net.minecraft.resources;

import java.util.Map;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    /** Files "<dir>/<path>.json", e.g. data/ns/tenkaichi_forms/ssj.json <-> ns:ssj. */
    public static FileToIdConverter json(String directory) { return new FileToIdConverter(directory, ".json"); }

    public String prefix() { return prefix; }
    public String extension() { return extension; }

    /** ns:path -> ns:<prefix>/path<extension>. */
    public Identifier idToFile(Identifier id) { return id.withPath(prefix + "/" + id.getPath() + extension); }

    /** ns:<prefix>/path<extension> -> ns:path. */
    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return file.withPath(path.substring(prefix.length() + 1, path.length() - extension.length()));
    }

    /** Whether a file id lies under the directory and has the extension. */
    public boolean matches(Identifier file) {
        String path = file.getPath();
        return path.startsWith(prefix + "/") && path.endsWith(extension) && path.length() > prefix.length() + 1 + extension.length();
    }

    /** Every file of the manager under the directory with the extension, keyed by file id. */
    public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, this::matches);
    }
}
