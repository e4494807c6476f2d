// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod uses.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Declares only the block particle type; vanilla's class registers every particle type.
 */
public final class ParticleTypes {
    private ParticleTypes() {}

    /** Block debris tinted/textured by a block state. */
    public static final ParticleType<BlockParticleOption> BLOCK = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "block",
            new ParticleType<BlockParticleOption>(false) {
                @Override public MapCodec<BlockParticleOption> codec() { return BlockParticleOption.codec(this); }
                @Override public StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec() {
                    return BlockParticleOption.streamCodec(this);
                }
            });
}
