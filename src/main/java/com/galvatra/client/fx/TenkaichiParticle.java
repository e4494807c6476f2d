/*
 * Implements a family of camera-facing particles whose behaviour comes from one Style entry. The
 * constructor rolls lifetime and size within the style's ranges, copies its gravity and friction,
 * and takes colour from the spawn option. Each tick then recomputes size and alpha from the life
 * fraction age/lifetime. provider binds a sprite set and style into the factory the particle
 * engine calls. Rocks draw on the opaque layer, and glowing styles render at full brightness.
 */
package com.galvatra.client.fx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * One generic textured-quad particle configured by a {@link Style}: size range,
 * lifetime range, gravity, drag, growth, fade curve, spin behaviour, glow and a flat
 * sprite or an animated age-sprite run.
 */
public class TenkaichiParticle extends SingleQuadParticle {
    private final SpriteSet sprites;
    private final Style style;
    private float baseSize;
    private final float spin;

    protected TenkaichiParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
            ColorParticleOption options, SpriteSet sprites, Style style) {
        super(level, x, y, z, sprites.first());
        this.sprites = sprites;
        this.style = style;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        // Only dust puffs collide with blocks; every other style passes through geometry.
        this.hasPhysics = style == Style.DUST_PUFF;
        this.friction = style.friction;
        this.gravity = style.gravity;
        // Lifetime is uniform over minLife..maxLife inclusive; e.g. KI_SPARK draws nextInt(9) for
        // 8 to 16 ticks, and Math.max keeps the bound positive.
        this.lifetime = style.minLife + random.nextInt(Math.max(1, style.maxLife - style.minLife + 1));
        this.baseSize = style.minSize + random.nextFloat() * (style.maxSize - style.minSize);
        this.quadSize = baseSize;
        this.rCol = options.getRed();
        this.gCol = options.getGreen();
        this.bCol = options.getBlue();
        this.alpha = style.startAlpha;
        this.roll = random.nextFloat() * (float) (Math.PI * 2);
        this.oRoll = roll;
        // Rings and speed lines keep a fixed orientation, rocks tumble up to 0.06 rad per tick
        // either way, and the other styles up to 0.15.
        this.spin = style == Style.SHOCK_RING || style == Style.SPEED_LINE ? 0.0F
                : (random.nextFloat() - 0.5F) * (style == Style.ROCK ? 0.12F : 0.3F);
        if (style == Style.SPEED_LINE) {
            // Roll follows the velocity's angle above the horizontal plus a quarter turn, so the
            // streak's tilt tracks how steeply it travels.
            this.roll = (float) Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) + (float) (Math.PI / 2);
            this.oRoll = roll;
        }
        // Animated styles choose their frame by age; the others keep one random sprite for life.
        if (style.animated) {
            this.setSpriteFromAge(sprites);
        } else {
            this.setSprite(sprites.get(random));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick advances age and motion and can remove the particle once its life ends, so no
        // further updates run then.
        if (removed) {
            return;
        }
        // Math.max avoids dividing by zero for a zero lifetime.
        float t = (float) age / Math.max(1, lifetime);
        this.oRoll = roll;
        this.roll += spin;
        // Growth follows an ease-out curve; e.g. SHOCK_RING with growth 6 at t = 0.5 gives easeOut
        // 0.75 and a size of base × 5.5.
        this.quadSize = baseSize * (1.0F + style.growth * easeOut(t));
        // Sparks and lightning override growth and shrink linearly to 20% of base size.
        if (style == Style.KI_SPARK || style == Style.LIGHTNING) {
            this.quadSize = baseSize * (1.0F - t * 0.8F);
        }
        // Rocks stay opaque until the last fifth of life, flames and orbs start fading at 37.5% of
        // life, and the others fade as 1 − t², reaching half alpha near t = 0.71.
        float fade = style == Style.ROCK ? Mth.clamp((1.0F - t) * 5.0F, 0.0F, 1.0F)
                : style == Style.AURA_FLAME || style == Style.ENERGY_ORB
                ? Mth.clamp((1.0F - t) * 1.6F, 0.0F, 1.0F)
                : (1.0F - t * t);
        this.alpha = style.startAlpha * fade;
        // Lightning jumps to a random sprite on about half its ticks, which makes it flicker.
        if (style == Style.LIGHTNING && random.nextInt(2) == 0) {
            this.setSprite(sprites.get(random));
        }
        if (style.animated) {
            this.setSpriteFromAge(sprites);
        }
    }

    @Override
    public Particle scale(float factor) {
        // Scaling baseSize rather than only quadSize keeps the factor in effect after tick
        // recomputes size.
        this.baseSize *= factor;
        this.quadSize = baseSize;
        return this;
    }

    private static float easeOut(float t) {
        return 1.0F - (1.0F - t) * (1.0F - t);
    }

    @Override
    protected Layer getLayer() {
        return style == Style.ROCK ? Layer.OPAQUE : Layer.TRANSLUCENT;
    }

    @Override
    protected int getLightCoords(float partialTick) {
        // 0xF000F0 packs maximum block and sky light, so glowing styles ignore surrounding
        // darkness.
        return style.glow ? 0xF000F0 : super.getLightCoords(partialTick);
    }

    public static ParticleProvider<ColorParticleOption> provider(SpriteSet sprites, Style style) {
        return (options, level, x, y, z, dx, dy, dz, random) ->
                create(options, level, x, y, z, dx, dy, dz, random, sprites, style);
    }

    private static Particle create(ColorParticleOption options, ClientLevel level, double x, double y, double z,
            double dx, double dy, double dz, RandomSource random, SpriteSet sprites, Style style) {
        return new TenkaichiParticle(level, x, y, z, dx, dy, dz, options, sprites, style);
    }

    /**
     * Each entry lists size range, lifetime range in ticks, gravity (negative drifts upward),
     * per-tick friction, growth factor, starting alpha, glow and animated frames.
     */
    public enum Style {
        /** Small glowing sparks that shrink over their life. */
        KI_SPARK(0.07F, 0.13F, 8, 16, 0.0F, 0.86F, 0.0F, 1.0F, true, true),
        /** Glowing flame puffs that grow and drift upward. */
        AURA_FLAME(0.22F, 0.38F, 12, 20, -0.004F, 0.9F, 1.5F, 0.9F, true, true),
        /** Glowing orbs that grow as they age. */
        ENERGY_ORB(0.12F, 0.24F, 16, 28, 0.0F, 0.92F, 1.2F, 0.85F, true, true),
        /** Quick glowing impact flares. */
        IMPACT_STAR(0.7F, 1.0F, 5, 7, 0.0F, 0.5F, 1.8F, 1.0F, true, false),
        /** Fast expanding ring segments without spin. */
        SHOCK_RING(0.4F, 0.6F, 9, 12, 0.0F, 0.5F, 6.0F, 0.9F, true, false),
        /** Large dust clouds that collide with blocks. */
        DUST_PUFF(0.35F, 0.6F, 20, 34, -0.002F, 0.9F, 2.2F, 0.7F, false, true),
        /** Lightning segments that flicker between sprites. */
        LIGHTNING(0.35F, 0.6F, 5, 9, 0.0F, 0.5F, 1.0F, 1.0F, true, false),
        /** Streaks aligned with their direction of motion. */
        SPEED_LINE(0.25F, 0.4F, 5, 8, 0.0F, 0.95F, 0.6F, 0.8F, true, false),
        /** Falling opaque rock chunks. */
        ROCK(0.09F, 0.16F, 50, 80, 0.12F, 0.97F, 0.0F, 1.0F, false, false);

        final float minSize;
        final float maxSize;
        final int minLife;
        final int maxLife;
        final float gravity;
        final float friction;
        final float growth;
        final float startAlpha;
        final boolean glow;
        final boolean animated;

        Style(float minSize, float maxSize, int minLife, int maxLife, float gravity, float friction,
                float growth, float startAlpha, boolean glow, boolean animated) {
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.minLife = minLife;
            this.maxLife = maxLife;
            this.gravity = gravity;
            this.friction = friction;
            this.growth = growth;
            this.startAlpha = startAlpha;
            this.glow = glow;
            this.animated = animated;
        }
    }
}
