// Stand-in for Minecraft's RegistryAccess: finds registries by their key (data-driven ones, then built-in).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    /** The registry for the key; throws IllegalStateException when there is none. */
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }

    Stream<Registry<?>> registries();

    /** Only the built-in registries. */
    RegistryAccess BUILT_IN = of(List.of());

    /**
     * An access over the given (data-driven) registries, which the host fills from the data pack;
     * any other key falls back to {@link BuiltInRegistries}.
     */
    static RegistryAccess of(List<? extends Registry<?>> registries) {
        Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
        for (Registry<?> r : registries) map.put(r.key(), r);
        return new RegistryAccess() {
            @SuppressWarnings("unchecked")
            @Override public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                Registry<?> r = map.get(key);
                if (r == null) r = BuiltInRegistries.REGISTRY.getValue(key.identifier());
                return Optional.ofNullable((Registry<E>) r);
            }
            @Override public Stream<Registry<?>> registries() {
                return Stream.concat(map.values().stream(), BuiltInRegistries.REGISTRY.stream());
            }
        };
    }
}
