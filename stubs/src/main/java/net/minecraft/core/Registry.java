// Stand-in for Minecraft's Registry: entries by Identifier in insertion order (implemented by MappedRegistry).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds an entry; throws IllegalStateException when the id is taken. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    Optional<Holder.Reference<T>> get(Identifier id);
    /** The entry's holder; throws IllegalStateException when absent. */
    Holder.Reference<T> getOrThrow(ResourceKey<T> key);

    /** The value, or null when absent. */
    T getValue(Identifier id);
    T getValue(ResourceKey<T> key);
    Optional<T> getOptional(Identifier id);
    Optional<T> getOptional(ResourceKey<T> key);
    T getValueOrThrow(ResourceKey<T> key);

    /** The value's id, or null when it is not registered here. */
    Identifier getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    /** The registered holder for the value, or a direct holder when it is not registered here. */
    Holder<T> wrapAsHolder(T value);

    boolean containsKey(Identifier id);
    boolean containsKey(ResourceKey<T> key);
    Set<Identifier> keySet();
    Set<ResourceKey<T>> registryKeySet();
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    Stream<Holder.Reference<T>> listElements();
    Stream<T> stream();
    int size();

    /** Numeric id in registration order (for the network), or -1. */
    int getId(T value);
    T byId(int id);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.register(ResourceKey.create(registry.key(), id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.register(key, value);
    }
}
