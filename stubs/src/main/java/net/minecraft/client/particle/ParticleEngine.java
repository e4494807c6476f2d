// Stand-in for Minecraft's ParticleEngine: plain working replacement for the members this mod uses.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the particle providers by type and the live particles; {@link #createParticle} makes one
 * through its provider and {@link #tick} ages them.
 */
public class ParticleEngine {
    /** Live particles are capped like the game's per-frame budget. */
    public static final int MAX_PARTICLES = 16384;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleType<?>, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private @Nullable ClientLevel level;

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers a provider made from the type's sprite set. */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet sprites = spriteSets.computeIfAbsent(type, t -> new MutableSpriteSet());
        providers.put(type, registration.create(sprites));
    }

    /** The sprite set of a type, for the host to fill from the particle json. */
    public @Nullable MutableSpriteSet spriteSet(ParticleType<?> type) {
        return spriteSets.get(type);
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public RandomSource getRandom() {
        return random;
    }

    /** Makes and adds the particle; null when the type has no provider or there is no level. */
    @SuppressWarnings("unchecked")
    public @Nullable Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ClientLevel at = level != null ? level : Minecraft.getInstance().level;
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || at == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, at, x, y, z, xd, yd, zd, random);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        if (particles.size() >= MAX_PARTICLES) {
            particles.removeFirst();
        }
        particles.add(particle);
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public List<Particle> particles() {
        return Collections.unmodifiableList(particles);
    }

    public void clearParticles() {
        particles.clear();
    }

    /** Makes a type's provider from its sprite set. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** A sprite set filled after registration; it holds one "missingno" sprite until then. */
    public static final class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of(new TextureAtlasSprite(Identifier.withDefaultNamespace("missingno")));

        public void rebind(List<TextureAtlasSprite> sprites) {
            if (!sprites.isEmpty()) {
                this.sprites = List.copyOf(sprites);
            }
        }

        public List<TextureAtlasSprite> sprites() {
            return sprites;
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(Math.min(sprites.size() - 1, Math.max(0, age) * (sprites.size() - 1) / Math.max(1, lifetime)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }

        @Override
        public TextureAtlasSprite first() {
            return sprites.getFirst();
        }
    }
}
