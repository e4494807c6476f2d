// Stand-in for Fabric API's ResourceLoader: keeps the reload listeners per pack type for the host to run on each (re)load.
package net.fabricmc.fabric.api.resource.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new HashMap<>();

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {}

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    public synchronized void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Reload listener " + id + " is already registered");
        }
    }

    /** The listeners in registration order. */
    public synchronized Map<Identifier, PreparableReloadListener> listeners() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(listeners));
    }
}
