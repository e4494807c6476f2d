// Stand-in for Minecraft's ColorParticleOption: particle options carrying an ARGB colour.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, float r, float g, float b) {
        return create(type, 0xFF000000 | channel(r) << 16 | channel(g) << 8 | channel(b));
    }

    private static int channel(float f) { return Math.round(Math.max(0f, Math.min(1f, f)) * 255f); }

    /** Stores the colour as the "color" field (ARGB int). */
    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        return MapCodec.of((o, out) -> out.put("color", o.color),
                in -> create(type, ((Number) in.get("color")).intValue()));
    }

    public static StreamCodec<RegistryFriendlyByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return StreamCodec.ofMember((o, buf) -> buf.writeInt(o.color), buf -> create(type, buf.readInt()));
    }

    @Override public ParticleType<ColorParticleOption> getType() { return type; }

    public int getColor() { return color; }
    public float getAlpha() { return (color >>> 24) / 255f; }
    public float getRed() { return (color >> 16 & 0xFF) / 255f; }
    public float getGreen() { return (color >> 8 & 0xFF) / 255f; }
    public float getBlue() { return (color & 0xFF) / 255f; }
}
