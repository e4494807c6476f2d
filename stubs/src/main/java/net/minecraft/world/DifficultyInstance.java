// Stand-in for Minecraft's DifficultyInstance: the local (regional) difficulty at a spot.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    /**
     * Grows with the world's day time and the time players spent in the chunk, from 0.75x to
     * 1.5x the base difficulty (plainly linear), scaled by the moon brightness.
     */
    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        if (base == Difficulty.PEACEFUL) {
            this.effectiveDifficulty = 0f;
        } else {
            float world = Math.max(0f, Math.min(1f, (dayTime - 72000f) / 1440000f));
            float chunk = Math.max(0f, Math.min(1f, chunkInhabitedTime / 3600000f)) * (base == Difficulty.HARD ? 1f : 0.75f);
            float local = Math.min(world * 0.25f + chunk + moonBrightness * 0.25f, world * 0.25f + 0.5f);
            this.effectiveDifficulty = base.getId() * (0.75f + world * 0.25f + (base == Difficulty.EASY ? local * 0.5f : local));
        }
    }

    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return effectiveDifficulty; }
    public boolean isHarderThan(float v) { return effectiveDifficulty > v; }
    /** 0 below effective 2, 1 above 4, linear between. */
    public float getSpecialMultiplier() {
        return effectiveDifficulty < 2f ? 0f : effectiveDifficulty > 4f ? 1f : (effectiveDifficulty - 2f) / 2f;
    }
}
