// Stand-in for Minecraft's RandomSource: a real seeded random (java.util.Random behind it).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** Unseeded randoms take their seeds from one fixed sequence, so a run of the stand-in repeats. */
    Random SEEDS = new Random(0);

    /**
     * Each call takes the next value of the shared SEEDS sequence, as Entity's UUID field also
     * does, so creating one more source or entity earlier in a run shifts the seeds of every later
     * one.
     */
    static RandomSource create() { return new Impl(new Random(SEEDS.nextLong())); }

    static RandomSource create(long seed) { return new Impl(new Random(seed)); }

    RandomSource fork();
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();

    /** A value in [origin, bound). */
    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    /** A value in [min, max] inclusive. */
    default int nextIntBetweenInclusive(int min, int max) { return nextInt(max - min + 1) + min; }

    default double triangle(double mean, double spread) { return mean + spread * (nextDouble() - nextDouble()); }

    default float triangle(float mean, float spread) { return mean + spread * (nextFloat() - nextFloat()); }

    default void consumeCount(int count) { for (int i = 0; i < count; i++) nextInt(); }

    final class Impl implements RandomSource {
        private final Random random;

        Impl(Random random) { this.random = random; }

        @Override public RandomSource fork() { return new Impl(new Random(random.nextLong())); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
