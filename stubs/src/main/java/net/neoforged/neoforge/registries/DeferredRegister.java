// Stand-in for NeoForge's DeferredRegister: collects entries, then registers each under <namespace>:<name> when RegisterEvent is posted on the bus it was given.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final Registry<T> registry;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(Registry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
        return new DeferredRegister<>(registry, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        if (registered) throw new IllegalStateException("Cannot register " + name + " after RegisterEvent has been fired");
        DeferredHolder<T, I> holder = new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name));
        if (entries.keySet().stream().anyMatch(h -> h.getId().equals(holder.getId()))) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put(holder, factory);
        return holder;
    }

    /** Registers every entry, in order, when the bus sees RegisterEvent. */
    public void register(IEventBus bus) {
        // Unlike NeoForge, which refuses a second bus and acts only on its own registry's
        // RegisterEvent, each call adds a listener registering every entry on any RegisterEvent.
        bus.addListener(RegisterEvent.class, event -> {
            registered = true;
            entries.forEach((holder, factory) -> holder.bind(Registry.register(registry, holder.getId(), factory.get())));
        });
    }
}
