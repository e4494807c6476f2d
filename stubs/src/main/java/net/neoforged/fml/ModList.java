// Stand-in for FML's ModList: the ids of the loaded mods (the game, the loader, and every ModContainer made).
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    synchronized void add(ModContainer container) { ids.add(container.getModId()); }

    public synchronized boolean isLoaded(String modId) { return ids.contains(modId); }
}
