package com.galvatra.client.anim;

import com.galvatra.anim.AnimClip;

/**
 * Per-entity animation state (client only). Holds:
 * <ul>
 *   <li>one-shot {@link AnimClip} playback (start tick, duration, normalized progress);</li>
 *   <li>smoothed weights for each looping base state (stance, hover, fly, charge, guard, …) that
 *       ease toward 1/0 every tick so transitions never pop.</li>
 * </ul>
 * Keeping this separate from the render layer lets {@link PoseApplier} blend everything into a
 * {@link net.minecraft.client.model.HumanoidModel} with pure math.
 */
public final class AnimPlayer {

    /** Looping state channels blended from their {@link Clips#base} poses. */
    public enum BaseState { STANCE, HOVER, FLY, FLY_FAST, CHARGE, GUARD, SKILL_CHARGE, BEAM_FIRE, STUNNED, TRANSFORM, MEDITATE }

    public static final int BASE_STATES = BaseState.values().length;

    /** One-shot playback. */
    public AnimClip clip = AnimClip.NONE;
    public float start;
    public int duration = 1;
    public int variant;

    /** Smoothed 0..1 weights per {@link BaseState}. */
    public final float[] weights = new float[BASE_STATES];
    public final float[] weightsO = new float[BASE_STATES];

    /** Time freeze ("hit-stop"): while active, effective animation time holds at {@link #frozenAt}. */
    public float frozenUntil;
    public float frozenAt;
    private float offset;

    /**
     * Start is stored in effective time, the same clock progress() and active() read, so a clip
     * started during or after a hit-stop lines up. Duration is clamped to at least 1 so progress()
     * never divides by zero.
     */
    public void play(AnimClip clip, int durationTicks, int variant, float nowTicks) {
        this.clip = clip;
        this.start = effectiveTime(nowTicks);
        this.duration = Math.max(1, durationTicks);
        this.variant = variant;
    }

    /** Normalized progress of the active one-shot, clamped to [0,1]. */
    public float progress(float now) {
        float t = effectiveTime(now);
        return Math.max(0f, Math.min(1f, (t - start) / duration));
    }

    public boolean active(float now) {
        return clip != AnimClip.NONE && effectiveTime(now) - start < duration;
    }

    /**
     * Effective (possibly hit-stopped) time: while frozen it sits flat at the freeze instant; after
     * release it resumes from there, shifted back by all frozen ticks so far.
     */
    public float effectiveTime(float now) {
        // The offset already holds the whole freeze, so time resumes without a jump. Example:
        // freeze(100, 5) sets frozenAt=100, frozenUntil=105, offset=5, and at now=105 this returns
        // 100.
        if (now < frozenUntil) return frozenAt;
        return now - offset;
    }

    /** Hit-stop: hold the local animation for {@code ticks}; ignored while already frozen. */
    public void freeze(float now, float ticks) {
        // Overlapping freezes are ignored so offset never counts the same ticks twice.
        if (now < frozenUntil) return; // already stopped
        frozenAt = effectiveTime(now);
        frozenUntil = now + ticks;
        offset += ticks;
    }

    /** 0..1 amount a one-shot fades its blend in/out at the edges (only meaningful while active). */
    public float envelope(float now) {
        if (!active(now)) return 0f;
        float t = effectiveTime(now) - start;
        // Fades in over 1.5 ticks and out over the last 3. A 2-tick clip peaks at about 0.33 (t=1:
        // in 0.67, out 0.33), so short clips never reach full weight.
        float in = Math.min(1f, t / 1.5f);
        float out = Math.min(1f, (duration - t) / 3f);
        return Math.max(0f, Math.min(in, out));
    }

    /** Eases each {@link BaseState} weight toward its target ({@code true}=1, {@code false}=0). */
    public void tickWeights(boolean[] active) {
        // `active` must have at least BASE_STATES entries, indexed by BaseState ordinal.
        for (int i = 0; i < BASE_STATES; i++) {
            // The previous value is saved first so weight() can interpolate between the last two
            // ticks.
            weightsO[i] = weights[i];
            float target = active[i] ? 1f : 0f;
            // Closes 35% of the gap each tick: from 0 it goes 0.35, 0.58, 0.73. The snap below
            // lands weights on exactly 0 or 1.
            weights[i] += (target - weights[i]) * 0.35f;
            if (Math.abs(weights[i] - target) < 0.01f) weights[i] = target;
        }
    }

    public float weight(BaseState s, float partialTick) {
        int i = s.ordinal();
        return weightsO[i] + (weights[i] - weightsO[i]) * partialTick;
    }
}
