/*
 * Registers nine colour-carrying particle types through the platform registry service and keeps a
 * name-keyed map of them. Each type is built by one factory whose codecs serialise a
 * ColorParticleOption bound to that type. Spawning code calls of() to pair a type with an opaque
 * RGB tint.
 */
package com.galvatra.registry;

import com.galvatra.platform.Services;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Custom particle types. They carry a colour (ARGB), so each spawn can be tinted. */
public final class ModParticles {

    /**
     * Insertion-ordered, so iteration follows declaration order. It must stay above the register
     * calls because of static initialisation order. Reusing a name would replace the earlier map
     * entry.
     */
    public static final Map<String, Supplier<ParticleType<ColorParticleOption>>> ALL = new LinkedHashMap<>();

    public static final Supplier<ParticleType<ColorParticleOption>> KI_SPARK     = register("ki_spark");
    public static final Supplier<ParticleType<ColorParticleOption>> AURA_FLAME   = register("aura_flame");
    public static final Supplier<ParticleType<ColorParticleOption>> ENERGY_ORB   = register("energy_orb");
    public static final Supplier<ParticleType<ColorParticleOption>> IMPACT_STAR  = register("impact_star");
    public static final Supplier<ParticleType<ColorParticleOption>> SHOCK_RING   = register("shock_ring");
    public static final Supplier<ParticleType<ColorParticleOption>> DUST_PUFF    = register("dust_puff");
    public static final Supplier<ParticleType<ColorParticleOption>> LIGHTNING    = register("lightning");
    public static final Supplier<ParticleType<ColorParticleOption>> SPEED_LINE   = register("speed_line");
    public static final Supplier<ParticleType<ColorParticleOption>> ROCK         = register("rock");

    private ModParticles() {}

    private static Supplier<ParticleType<ColorParticleOption>> register(String name) {
        Supplier<ParticleType<ColorParticleOption>> type = Services.REGISTRY.register(
                BuiltInRegistries.PARTICLE_TYPE, name,
                ModParticles::colored);
        // Stores the supplier, not the type, so the map can be filled before the registry has
        // built anything.
        ALL.put(name, type);
        return type;
    }

    /**
     * Each call returns a new anonymous type whose codecs are tied to that instance, which makes
     * decoded options come back with the right type.
     */
    private static ParticleType<ColorParticleOption> colored() {
        return new ParticleType<>(false) {
            @Override
            public MapCodec<ColorParticleOption> codec() {
                return ColorParticleOption.codec(this);
            }
            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                return ColorParticleOption.streamCodec(this);
            }
        };
    }

    public static ColorParticleOption of(Supplier<ParticleType<ColorParticleOption>> type, int rgb) {
        // Drops any alpha bits from the input and forces full alpha: 0x3366CC becomes 0xFF3366CC,
        // and 0x80123456 also becomes 0xFF123456.
        return ColorParticleOption.create(type.get(), 0xFF000000 | (rgb & 0xFFFFFF));
    }

    /**
     * Empty; calling it loads the class, which runs the register calls above in declaration order.
     */
    public static void init() { }
}
