// Stand-in for Minecraft's MappedRegistry: the plain Registry implementation (insertion-ordered maps).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byNumber = new ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration never closes in this stub, unlike the game, whose registries are frozen after
     * loading and then throw on any further register call.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (value == null) throw new IllegalArgumentException("Null value for " + entryKey);
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Duplicate registration " + entryKey.identifier() + " in " + key.identifier());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), ref);
        byValue.put(value, ref);
        byNumber.add(ref);
        return ref;
    }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return get(k.identifier()); }
    @Override public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    @Override public Holder.Reference<T> getOrThrow(ResourceKey<T> k) {
        return get(k).orElseThrow(() -> new IllegalStateException("Missing key in " + key.identifier() + ": " + k.identifier()));
    }

    @Override public T getValue(Identifier id) { Holder.Reference<T> r = byId.get(id); return r == null ? null : r.value(); }
    @Override public T getValue(ResourceKey<T> k) { return getValue(k.identifier()); }
    @Override public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(getValue(id)); }
    @Override public Optional<T> getOptional(ResourceKey<T> k) { return getOptional(k.identifier()); }
    @Override public T getValueOrThrow(ResourceKey<T> k) { return getOrThrow(k).value(); }

    @Override public Identifier getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.key().identifier(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.direct(value); }

    @Override public boolean containsKey(Identifier id) { return byId.containsKey(id); }
    @Override public boolean containsKey(ResourceKey<T> k) { return byId.containsKey(k.identifier()); }
    @Override public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Set<ResourceKey<T>> registryKeySet() {
        return byNumber.stream().map(Holder.Reference::key).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        for (Holder.Reference<T> r : byNumber) m.put(r.key(), r.value());
        return m.entrySet();
    }
    @Override public Stream<Holder.Reference<T>> listElements() { return List.copyOf(byNumber).stream(); }
    @Override public Stream<T> stream() { return listElements().map(Holder.Reference::value); }
    @Override public int size() { return byNumber.size(); }
    @Override public Iterator<T> iterator() { return stream().iterator(); }

    @Override public int getId(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? -1 : byNumber.indexOf(r); }
    @Override public T byId(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id).value() : null; }

    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
}
