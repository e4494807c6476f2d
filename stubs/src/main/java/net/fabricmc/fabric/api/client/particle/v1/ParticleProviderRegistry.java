// Stand-in for Fabric API's ParticleProviderRegistry: keeps a provider factory per particle type for the host's particle engine.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new LinkedHashMap<>();

    private ParticleProviderRegistry() {}

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        if (factories.putIfAbsent(type, factory) != null) throw new IllegalArgumentException("Particle provider for " + type + " is already registered");
    }

    /** The factories in registration order. */
    public synchronized Map<ParticleType<?>, PendingParticleFactory<?>> factories() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(factories));
    }

    /** Builds the provider once the type's sprites are loaded. */
    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
