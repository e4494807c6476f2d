// Stand-in for NeoForge's AddServerReloadListenersEvent: posted on NeoForge.EVENT_BUS by the host before it loads the data packs; keeps the listeners for the host to run on each (re)load.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Duplicate reload listener " + id);
    }

    /** The listeners in the order they were added. */
    public Map<Identifier, PreparableReloadListener> getListeners() { return listeners; }
}
