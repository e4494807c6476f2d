// Stand-in for NeoForge's DeferredHolder: the supplier a DeferredRegister hands out, bound to its entry at registration.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    private R value;

    DeferredHolder(Identifier id) { this.id = id; }

    void bind(R value) { this.value = value; }

    public Identifier getId() { return id; }

    public boolean isBound() { return value != null; }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + id);
        return (T) value;
    }
}
