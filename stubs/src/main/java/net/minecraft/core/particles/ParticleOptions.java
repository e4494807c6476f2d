// Stand-in for Minecraft's ParticleOptions: the data of one particle spawn (its type plus parameters).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
