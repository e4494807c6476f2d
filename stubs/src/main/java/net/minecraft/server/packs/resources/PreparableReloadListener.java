// Stand-in for Minecraft's PreparableReloadListener: something that (re)loads its data from a resource manager.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads everything this listener needs from the resources and applies it. */
    void reload(ResourceManager manager);
}
