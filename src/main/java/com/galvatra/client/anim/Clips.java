/*
 * Holds a fixed animation library that is built once when the class loads and then only read. The
 * static block fills four enum-keyed tables: keyframe arrays per clip, one pose per base state,
 * and per-style overrides for the skill-charge and beam-fire states. sample finds the two
 * keyframes around a progress value, eases the local fraction with smoothstep and blends them with
 * LimbPose.lerp. The two base accessors read the base-state table, and the two-argument one first
 * checks the style tables for those two states. The style tables copy entries out of the base
 * table, so they must be filled after it.
 */
package com.galvatra.client.anim;

import com.galvatra.anim.AnimClip;
import com.galvatra.ki.SkillStyle;

import java.util.EnumMap;
import java.util.Map;

/**
 * The full animation library as data: fighter clips as keyframes over a
 * 0..1 progress, the readied/resting base states, and the per-style
 * charge/discharge poses for projectile casts.
 */
public final class Clips {

    /**
     * Keyframes per clip. Each array is listed in ascending t, starting at 0.0 and ending at 1.0,
     * and sample's forward scan depends on that order.
     */
    private static final Map<AnimClip, Frame[]> CLIPS = new EnumMap<>(AnimClip.class);
    /**
     * One pose per base state. base(state) reads it directly, and base(state, style) uses it as
     * the fallback.
     */
    private static final Map<AnimPlayer.BaseState, LimbPose> BASE = new EnumMap<>(AnimPlayer.BaseState.class);
    /**
     * Per-style replacements for the SKILL_CHARGE base pose, read only by base(state, style).
     */
    private static final Map<SkillStyle, LimbPose> CHARGE = new EnumMap<>(SkillStyle.class);
    /**
     * Per-style replacements for the BEAM_FIRE base pose, read only by base(state, style).
     */
    private static final Map<SkillStyle, LimbPose> FIRE = new EnumMap<>(SkillStyle.class);

    /**
     * Every member is static, so the class is never instantiated.
     */
    private Clips() {
    }

    static {
        // ---------- fighter clips ----------
        put(AnimClip.PUNCH_LEFT,
                f(0.0f, p().leftArm(-0.70f, 0.0f, -0.10f).body(0, 0.18f, 0)),
                f(0.30f, p().leftArm(-1.68f, 0.12f, 0.0f).body(0, -0.38f, 0)),
                f(0.65f, p().leftArm(-1.55f, 0.05f, 0.0f).body(0, -0.30f, 0)),
                f(1.0f, p().leftArm(-1.00f, 0.20f, -0.15f).body(0, 0, 0)));
        // Mirrors PUNCH_LEFT on the other arm: each keyframe keeps the same first arm value and
        // negates the second and third arm values and the body's second value.
        put(AnimClip.PUNCH_RIGHT,
                f(0.0f, p().rightArm(-0.70f, 0.0f, 0.10f).body(0, -0.18f, 0)),
                f(0.30f, p().rightArm(-1.68f, -0.12f, 0.0f).body(0, 0.38f, 0)),
                f(0.65f, p().rightArm(-1.55f, -0.05f, 0.0f).body(0, 0.30f, 0)),
                f(1.0f, p().rightArm(-1.00f, -0.20f, 0.15f).body(0, 0, 0)));
        put(AnimClip.HOOK,
                f(0.0f, p().rightArm(-1.10f, 0.40f, 0.95f).body(0, -0.30f, 0)),
                f(0.35f, p().rightArm(-1.55f, -0.55f, 0.35f).body(0, 0.55f, 0)),
                f(0.70f, p().rightArm(-1.45f, -0.75f, 0.25f).body(0, 0.60f, 0)),
                f(1.0f, p().rightArm(-1.00f, -0.20f, 0.20f).body(0, 0.10f, 0)));
        // Only the first two keyframes give arm values; the 0.70 and 1.0 frames set just the leg
        // and body.
        put(AnimClip.KNEE,
                f(0.0f, p().rightLeg(-0.30f, 0, 0).leftArm(-1.1f, 0.2f, -0.2f).rightArm(-1.1f, -0.2f, 0.2f)),
                f(0.35f, p().rightLeg(-1.55f, 0, 0.05f).leftArm(-0.7f, 0, -0.4f).rightArm(-0.7f, 0, 0.4f).body(0.12f, 0, 0)),
                f(0.70f, p().rightLeg(-1.40f, 0, 0.05f).body(0.10f, 0, 0)),
                f(1.0f, p().rightLeg(-0.20f, 0, 0).body(0, 0, 0)));
        put(AnimClip.ROUNDHOUSE,
                f(0.0f, p().rightLeg(-0.30f, 0, 0.30f).body(0, -0.30f, 0)),
                f(0.25f, p().rightLeg(-1.00f, 0.30f, 1.00f).body(0, 0.35f, -0.15f).leftArm(-0.3f, 0, -0.9f).rightArm(0.2f, 0, 0.6f)),
                f(0.50f, p().rightLeg(-1.45f, 0.60f, 1.45f).body(0, 0.70f, -0.25f).leftArm(-0.2f, 0, -1.1f).rightArm(0.3f, 0, 0.8f)),
                f(0.75f, p().rightLeg(-1.10f, 0.70f, 1.20f).body(0, 0.80f, -0.20f)),
                f(1.0f, p().rightLeg(-0.20f, 0, 0.10f).body(0, 0, 0)));
        put(AnimClip.UPPERCUT,
                f(0.0f, p().rightArm(0.3f, 0, 0.3f).body(0.2f, -0.2f, 0).rightLeg(0.3f, 0, 0).leftLeg(-0.3f, 0, 0)),
                f(0.35f, p().rightArm(-2.70f, -0.1f, 0.1f).body(-0.25f, 0.35f, 0).head(-0.35f, 0, 0)),
                f(0.70f, p().rightArm(-2.90f, -0.1f, 0.05f).body(-0.20f, 0.30f, 0).head(-0.40f, 0, 0)),
                f(1.0f, p().rightArm(-1.10f, -0.2f, 0.2f).body(0, 0, 0).head(0, 0, 0)));
        // The fastest change in this clip sits between 0.40 and 0.60: the right leg's first value
        // goes from -2.8 to 0.25, a change of 3.05, over 0.2 of progress.
        put(AnimClip.AXE_KICK,
                f(0.0f, p().rightLeg(-2.6f, 0, 0.1f).leftArm(-0.4f, 0, -0.9f).rightArm(-0.4f, 0, 0.9f).body(-0.2f, 0, 0)),
                f(0.40f, p().rightLeg(-2.8f, 0, 0.1f).body(-0.25f, 0, 0)),
                f(0.60f, p().rightLeg(0.25f, 0, 0).body(0.35f, 0, 0).head(0.3f, 0, 0)),
                f(1.0f, p().rightLeg(0, 0, 0).body(0, 0, 0).head(0, 0, 0)));
        put(AnimClip.RUSH,
                f(0.0f, p().rightArm(0.6f, 0, 0.3f).leftArm(-1.1f, 0.2f, -0.2f).body(0.2f, -0.3f, 0)),
                f(0.35f, p().rightArm(-1.75f, -0.05f, 0).leftArm(0.5f, 0, -0.3f).body(0.3f, 0.45f, 0).rightLeg(0.6f, 0, 0).leftLeg(-0.6f, 0, 0)),
                f(0.80f, p().rightArm(-1.65f, 0, 0).body(0.25f, 0.4f, 0)),
                f(1.0f, p().rightArm(-1.0f, -0.2f, 0.2f).body(0, 0, 0)));
        put(AnimClip.PALM_STRIKE,
                f(0.0f, p().rightArm(-0.6f, 0.3f, 0.2f).leftArm(-0.6f, -0.3f, -0.2f).body(-0.1f, 0, 0)),
                f(0.35f, p().rightArm(-1.62f, 0.18f, 0).leftArm(-1.62f, -0.18f, 0).body(0.15f, 0, 0)),
                f(0.75f, p().rightArm(-1.55f, 0.18f, 0).leftArm(-1.55f, -0.18f, 0)),
                f(1.0f, p().rightArm(-1.0f, -0.2f, 0.2f).leftArm(-1.0f, 0.2f, -0.2f).body(0, 0, 0)));
        // Has only three keyframes, so everything from 0.35 to 1.0 is one eased span of 0.65
        // progress back to the closing pose.
        put(AnimClip.COUNTER,
                f(0.0f, p().rightArm(-1.60f, -0.90f, 1.00f).body(0, -0.50f, 0)),
                f(0.35f, p().rightArm(-1.90f, 0.60f, 0.90f).body(0, 0.60f, 0)),
                f(1.0f, p().rightArm(-1.0f, -0.2f, 0.2f).body(0, 0, 0)));
        // The 1.0 frame does not go back to the 0.0 values; it ends between the 0.0 and 0.4 arm
        // values.
        put(AnimClip.GUARD_IMPACT,
                f(0.0f, p().rightArm(-1.75f, -0.65f, 0.1f).leftArm(-1.75f, 0.65f, -0.1f).head(0.25f, 0, 0).body(0.1f, 0, 0)),
                f(0.4f, p().rightArm(-1.30f, -0.55f, 0.15f).leftArm(-1.30f, 0.55f, -0.15f).head(0.1f, 0, 0).body(-0.12f, 0, 0)),
                f(1.0f, p().rightArm(-1.60f, -0.65f, 0.1f).leftArm(-1.60f, 0.65f, -0.1f).head(0.15f, 0, 0).body(0, 0, 0)));

        // Reaches its largest offsets at 0.3, and then a single segment carries head and body back
        // to zero by 1.0.
        put(AnimClip.HIT_LIGHT,
                f(0.0f, p().head(-0.25f, 0.25f, 0).body(0, 0.2f, 0)),
                f(0.3f, p().head(-0.45f, 0.35f, 0.1f).body(-0.1f, 0.3f, 0).rightArm(0.2f, 0, 0.35f).leftArm(0.1f, 0, -0.3f)),
                f(1.0f, p().head(0, 0, 0).body(0, 0, 0)));
        put(AnimClip.HIT_HEAVY,
                f(0.0f, p().head(-0.6f, 0, 0).body(-0.2f, 0, 0).rightArm(0.4f, 0, 0.7f).leftArm(0.4f, 0, -0.7f)),
                f(0.4f, p().head(-0.7f, 0, 0.1f).body(-0.3f, 0, 0).rightArm(0.6f, 0, 0.9f).leftArm(0.6f, 0, -0.9f)
                        .rightLeg(-0.5f, 0, 0.1f).leftLeg(0.2f, 0, -0.1f)),
                f(1.0f, p().head(0, 0, 0).body(0, 0, 0)));
        // The last keyframe gives only a head value, so the other parts are left to whatever lerp
        // does with parts that frame leaves unset.
        put(AnimClip.LAUNCHED,
                f(0.0f, p().head(-0.8f, 0, 0).rightArm(-0.5f, 0, 1.2f).leftArm(-0.5f, 0, -1.2f)
                        .rightLeg(-0.4f, 0, 0.2f).leftLeg(0.3f, 0, -0.2f)),
                f(0.5f, p().head(-0.5f, 0, 0).rightArm(-1.0f, 0, 1.4f).leftArm(-0.8f, 0, -1.4f)
                        .rightLeg(-0.7f, 0, 0.3f).leftLeg(-0.2f, 0, -0.3f)),
                f(1.0f, p().head(0, 0, 0)));
        put(AnimClip.KNOCKDOWN,
                f(0.0f, p().rightArm(-0.2f, 0, 1.3f).leftArm(-0.2f, 0, -1.3f).rightLeg(0, 0, 0.35f).leftLeg(0, 0, -0.35f).head(-0.3f, 0, 0)),
                f(0.8f, p().rightArm(-0.6f, 0, 0.6f).leftArm(-0.6f, 0, -0.6f).rightLeg(-0.6f, 0, 0.2f).leftLeg(-0.3f, 0, -0.2f).head(0.1f, 0, 0)),
                f(1.0f, p().head(0, 0, 0)));

        // With two keyframes, every progress value lands in one segment. At progress 0.5 the local
        // fraction is 0.5, the eased weight is also 0.5, and that weight goes to lerp.
        put(AnimClip.DODGE_LEFT,
                f(0.0f, p().body(0, 0.4f, 0.25f).rightArm(-0.4f, 0, 0.9f).leftArm(-0.6f, 0, -0.5f).rightLeg(0, 0, 0.35f).leftLeg(0, 0, 0.1f)),
                f(1.0f, p().body(0, 0, 0)));
        // Mirrors DODGE_LEFT: the body's second and third values are negated, and the arm and leg
        // entries swap sides with the sign of their third value flipped.
        put(AnimClip.DODGE_RIGHT,
                f(0.0f, p().body(0, -0.4f, -0.25f).leftArm(-0.4f, 0, -0.9f).rightArm(-0.6f, 0, 0.5f).leftLeg(0, 0, -0.35f).rightLeg(0, 0, -0.1f)),
                f(1.0f, p().body(0, 0, 0)));
        put(AnimClip.DODGE_BACK,
                f(0.0f, p().body(-0.25f, 0, 0).head(0.2f, 0, 0).rightArm(-1.2f, -0.5f, 0.2f).leftArm(-1.2f, 0.5f, -0.2f).rightLeg(-0.5f, 0, 0).leftLeg(0.2f, 0, 0)),
                f(1.0f, p().body(0, 0, 0).head(0, 0, 0)));
        put(AnimClip.DASH,
                f(0.0f, p().rightArm(0.7f, 0, 0.25f).leftArm(0.7f, 0, -0.25f).rightLeg(0.45f, 0, 0).leftLeg(0.2f, 0, 0)),
                f(1.0f, p().rightArm(0.5f, 0, 0.2f).leftArm(0.5f, 0, -0.2f)));
        put(AnimClip.VANISH,
                f(0.0f, p().rightArm(-0.3f, 0, 0.1f).leftArm(-0.3f, 0, -0.1f)),
                f(1.0f, p().rightArm(-1.0f, -0.2f, 0.2f).leftArm(-1.0f, 0.2f, -0.2f)));

        put(AnimClip.KI_BLAST_LEFT,
                f(0.0f, p().leftArm(-1.0f, 0.3f, -0.2f).body(0, 0.15f, 0)),
                f(0.3f, p().leftArm(-1.65f, 0.05f, 0).body(0, -0.25f, 0)),
                f(1.0f, p().leftArm(-1.1f, 0.2f, -0.15f).body(0, 0, 0)));
        put(AnimClip.KI_BLAST_RIGHT,
                f(0.0f, p().rightArm(-1.0f, -0.3f, 0.2f).body(0, -0.15f, 0)),
                f(0.3f, p().rightArm(-1.65f, -0.05f, 0).body(0, 0.25f, 0)),
                f(1.0f, p().rightArm(-1.1f, -0.2f, 0.15f).body(0, 0, 0)));
        // Both keyframes give the same leg values, and only the arm values shift slightly. The
        // legs match the BEAM_FIRE base pose, while the arms differ from it in the second value
        // (0.18 and 0.15 here against 0.16 there).
        put(AnimClip.BEAM_FIRE,
                f(0.0f, p().rightArm(-1.58f, -0.18f, 0).leftArm(-1.58f, 0.18f, 0).body(0, 0, 0)
                        .rightLeg(0.35f, 0, 0.15f).leftLeg(-0.45f, 0, -0.10f)),
                f(1.0f, p().rightArm(-1.55f, -0.15f, 0).leftArm(-1.55f, 0.15f, 0)
                        .rightLeg(0.35f, 0, 0.15f).leftLeg(-0.45f, 0, -0.10f)));
        put(AnimClip.TRANSFORM,
                f(0.0f, p().rightArm(0.25f, 0, 0.55f).leftArm(0.25f, 0, -0.55f).head(0.3f, 0, 0)
                        .rightLeg(0, 0, 0.25f).leftLeg(0, 0, -0.25f)),
                f(0.55f, p().rightArm(0.35f, 0, 0.75f).leftArm(0.35f, 0, -0.75f).head(-0.7f, 0, 0).body(-0.15f, 0, 0)
                        .rightLeg(0, 0, 0.32f).leftLeg(0, 0, -0.32f)),
                f(0.85f, p().rightArm(-0.6f, 0, 1.1f).leftArm(-0.6f, 0, -1.1f).head(-0.45f, 0, 0).body(-0.2f, 0, 0)),
                f(1.0f, p().rightArm(0.1f, 0, 0.4f).leftArm(0.1f, 0, -0.4f).head(0, 0, 0).body(0, 0, 0)));
        put(AnimClip.POWER_UP,
                f(0.0f, p().rightArm(-0.3f, 0, 0.9f).leftArm(-0.3f, 0, -0.9f).head(0.2f, 0, 0)),
                f(0.6f, p().rightArm(0.3f, 0, 0.6f).leftArm(0.3f, 0, -0.6f).head(-0.3f, 0, 0)),
                f(1.0f, p().head(0, 0, 0)));
        put(AnimClip.LAND,
                f(0.0f, p().rightLeg(-0.7f, 0, 0.15f).leftLeg(-0.45f, 0, -0.15f).rightArm(-0.5f, 0, 0.8f).leftArm(-0.5f, 0, -0.8f).body(0.3f, 0, 0)),
                f(1.0f, p().rightLeg(0, 0, 0).leftLeg(0, 0, 0).body(0, 0, 0)));
        // Both keyframes come from separate meditate() calls with identical numbers, so every
        // progress value blends two equal poses.
        put(AnimClip.MEDITATE,
                f(0.0f, meditate()), f(1.0f, meditate()));
        put(AnimClip.CLASH_PUSH,
                f(0.0f, p().rightArm(-1.62f, -0.15f, 0).leftArm(-1.62f, 0.15f, 0).head(0.25f, 0, 0)
                        .rightLeg(0.5f, 0, 0.15f).leftLeg(-0.6f, 0, -0.1f)),
                f(0.5f, p().rightArm(-1.50f, -0.20f, 0.05f).leftArm(-1.50f, 0.20f, -0.05f).head(0.35f, 0, 0)),
                f(1.0f, p().rightArm(-1.60f, -0.15f, 0).leftArm(-1.60f, 0.15f, 0).head(0.25f, 0, 0)));

        // ---------- base poses ----------
        BASE.put(AnimPlayer.BaseState.STANCE, p().rightArm(-1.05f, -0.35f, 0.25f).leftArm(-1.25f, 0.35f, -0.25f));
        // Each base pose, like each clip keyframe, starts from its own new LimbPose made by p().
        BASE.put(AnimPlayer.BaseState.HOVER, p().rightArm(0.12f, 0, 0.28f).leftArm(0.12f, 0, -0.28f)
                .rightLeg(-0.30f, 0, 0.08f).leftLeg(-0.05f, 0, -0.08f));
        BASE.put(AnimPlayer.BaseState.FLY, p().rightArm(0.45f, 0, 0.22f).leftArm(0.45f, 0, -0.22f)
                .rightLeg(0.15f, 0, 0.04f).leftLeg(0.05f, 0, -0.04f));
        BASE.put(AnimPlayer.BaseState.FLY_FAST, p().rightArm(0.28f, 0, 0.12f).leftArm(0.28f, 0, -0.12f)
                .rightLeg(0.06f, 0, 0.02f).leftLeg(0.06f, 0, -0.02f));
        BASE.put(AnimPlayer.BaseState.CHARGE, p().rightArm(0.18f, 0, 0.60f).leftArm(0.18f, 0, -0.60f)
                .rightLeg(0, 0, 0.26f).leftLeg(0, 0, -0.26f).head(0.25f, 0, 0));
        BASE.put(AnimPlayer.BaseState.GUARD, p().rightArm(-1.62f, -0.68f, 0.10f).leftArm(-1.62f, 0.68f, -0.10f).head(0.18f, 0, 0));
        // Serves as the skill-charge pose for any style that has no CHARGE entry.
        BASE.put(AnimPlayer.BaseState.SKILL_CHARGE, p().body(0.18f, 0, 0)
                .rightArm(-0.28f, 0, -0.22f).leftArm(-0.36f, 0, 0.90f)
                .rightLeg(0.12f, 0, 0.38f).leftLeg(-0.12f, 0, -0.38f));
        BASE.put(AnimPlayer.BaseState.BEAM_FIRE, p().rightArm(-1.58f, -0.16f, 0).leftArm(-1.58f, 0.16f, 0)
                .rightLeg(0.35f, 0, 0.15f).leftLeg(-0.45f, 0, -0.10f).body(0, 0, 0));
        BASE.put(AnimPlayer.BaseState.STUNNED, p().head(-0.25f, 0, 0.12f).rightArm(0.25f, 0, 0.35f).leftArm(0.20f, 0, -0.35f));
        BASE.put(AnimPlayer.BaseState.TRANSFORM, p().rightArm(0.32f, 0, 0.62f).leftArm(0.32f, 0, -0.62f)
                .head(-0.55f, 0, 0).rightLeg(0, 0, 0.30f).leftLeg(0, 0, -0.30f));
        // Uses the same numbers as the MEDITATE clip but a different LimbPose instance.
        BASE.put(AnimPlayer.BaseState.MEDITATE, meditate());

        // ---------- forms + special ----------
        put(AnimClip.BIG_BANG,
                f(0.0f, p().rightArm(-0.6f, 0.4f, 0.3f).body(0, 0.3f, 0)),
                f(0.3f, p().rightArm(-1.62f, 0, 0).leftArm(0.15f, 0, -0.45f).body(0, -0.35f, 0)
                        .rightLeg(0.3f, 0, 0.1f).leftLeg(-0.4f, 0, -0.1f)),
                f(0.8f, p().rightArm(-1.60f, 0, 0).leftArm(0.15f, 0, -0.45f).body(0, -0.3f, 0)
                        .rightLeg(0.3f, 0, 0.1f).leftLeg(-0.4f, 0, -0.1f)),
                f(1.0f, p().rightArm(-1.3f, 0, 0.1f).leftArm(0.1f, 0, -0.3f).body(0, -0.1f, 0)));
        // Most of the motion happens by 0.25; the span from 0.25 to 1.0 only changes the right
        // arm's first value by 0.02 and the body by 0.03.
        put(AnimClip.DEATH_BEAM,
                f(0.0f, p().rightArm(-1.2f, 0.2f, 0.1f).leftArm(0.1f, 0, -0.6f)),
                f(0.25f, p().rightArm(-1.6f, -0.05f, 0).leftArm(0.15f, 0, -0.7f).body(0, 0.15f, 0)),
                f(1.0f, p().rightArm(-1.58f, -0.05f, 0).leftArm(0.15f, 0, -0.7f).body(0, 0.12f, 0)));

        // ---------- per-style skill poses ----------
        CHARGE.put(SkillStyle.KAMEHAMEHA, BASE.get(AnimPlayer.BaseState.SKILL_CHARGE));
        // The KAMEHAMEHA entry just above stores the very LimbPose object held under BASE
        // SKILL_CHARGE, not a separately built pose.
        CHARGE.put(SkillStyle.GALICK_GUN, p().body(0.10f, 0, 0).rightArm(-1.50f, 1.45f, 0.0f).leftArm(-1.50f, 1.15f, 0.0f)
                .rightLeg(0.12f, 0, 0.38f).leftLeg(-0.12f, 0, -0.38f));
        CHARGE.put(SkillStyle.MASENKO, p().body(-0.05f, 0, 0).head(0.05f, 0, 0).rightArm(-2.95f, 0, 0.22f).leftArm(-2.95f, 0, -0.22f)
                .rightLeg(0, 0, 0.22f).leftLeg(0, 0, -0.22f));
        CHARGE.put(SkillStyle.SPECIAL_BEAM_CANNON, p().body(0.06f, 0, 0).rightArm(-2.5f, 0, 0.55f).leftArm(0.15f, 0, -0.2f)
                .rightLeg(0, 0, 0.3f).leftLeg(0, 0, -0.3f));
        CHARGE.put(SkillStyle.FINAL_FLASH, p().body(-0.12f, 0, 0).head(-0.1f, 0, 0).rightArm(-0.05f, 0, 1.5f).leftArm(-0.05f, 0, -1.5f)
                .rightLeg(0, 0, 0.32f).leftLeg(0, 0, -0.32f));

        // These entries read BASE, so they must run after the base-pose block. Run earlier, they
        // would store null, and because getOrDefault returns a stored null rather than the
        // fallback, base(state, style) would then return null for these styles.
        FIRE.put(SkillStyle.KAMEHAMEHA, BASE.get(AnimPlayer.BaseState.BEAM_FIRE));
        FIRE.put(SkillStyle.GALICK_GUN, BASE.get(AnimPlayer.BaseState.BEAM_FIRE));
        FIRE.put(SkillStyle.MASENKO, p().body(0.10f, 0, 0).rightArm(-2.2f, -0.12f, 0).leftArm(-2.2f, 0.12f, 0)
                .rightLeg(0.35f, 0, 0.15f).leftLeg(-0.45f, 0, -0.10f));
        FIRE.put(SkillStyle.SPECIAL_BEAM_CANNON,
                p().rightArm(-1.60f, -0.08f, 0).leftArm(0.30f, 0, -0.25f).rightLeg(0.30f, 0, 0.12f).leftLeg(-0.40f, 0, -0.10f));
        FIRE.put(SkillStyle.FINAL_FLASH,
                p().rightArm(-1.62f, -0.32f, 0).leftArm(-1.62f, 0.32f, 0).rightLeg(0.35f, 0, 0.15f).leftLeg(-0.45f, 0, -0.10f));
    }

    // ---------- accessors ----------

    public static LimbPose base(AnimPlayer.BaseState state) {
        // Returns null for any state that was never put into BASE.
        return BASE.get(state);
    }

    /**
     * Only SKILL_CHARGE and BEAM_FIRE look at the style; any other state gives the same result as
     * base(state).
     */
    public static LimbPose base(AnimPlayer.BaseState state, SkillStyle style) {
        if (state == AnimPlayer.BaseState.SKILL_CHARGE) {
            // For example, SKILL_CHARGE with MASENKO returns its own pose with both arms at -2.95.
            // A style without a CHARGE entry gets the SKILL_CHARGE base pose instead.
            return CHARGE.getOrDefault(style, BASE.get(state));
        }
        if (state == AnimPlayer.BaseState.BEAM_FIRE) {
            // KAMEHAMEHA and GALICK_GUN both map to the BEAM_FIRE base object itself, so for them
            // the override and the fallback are the same object.
            return FIRE.getOrDefault(style, BASE.get(state));
        }
        return BASE.get(state);
    }

    /** Samples the clip at the given progress with smoothstep easing; null if the clip has no frames. */
    public static LimbPose sample(AnimClip clip, float progress) {
        // A clip that was never registered gives null here, and callers have to handle that null.
        Frame[] frames = CLIPS.get(clip);
        if (frames == null || frames.length == 0) {
            return null;
        }
        // Any progress at or before the first keyframe, including negative values, returns that
        // keyframe's own pose object without blending.
        if (progress <= frames[0].t) {
            return frames[0].pose;
        }
        // Finds the first keyframe whose t is at or beyond the progress; the keyframe before it is
        // the start of the segment.
        for (int i = 1; i < frames.length; i++) {
            Frame b = frames[i];
            if (progress <= b.t) {
                Frame a = frames[i - 1];
                // Example for PUNCH_LEFT at progress 0.15: a.t is 0.0 and b.t is 0.30, so local is
                // 0.5. The max stops a segment of zero length from causing a division by zero.
                float local = (progress - a.t) / Math.max(1.0e-4f, b.t - a.t);
                // Smoothstep, 3l² − 2l³, maps 0 to 0, 0.5 to 0.5 and 0.25 to 0.15625, so motion
                // starts and ends slowly at each keyframe.
                float eased = local * local * (3f - 2f * local);
                return LimbPose.lerp(a.pose, b.pose, eased);
            }
        }
        // Reached when progress is past the last keyframe's t, and also when progress is NaN,
        // since every comparison with NaN is false.
        return frames[frames.length - 1].pose;
    }

    // ---------- helpers ----------

    private static LimbPose meditate() {
        // Builds a new pose on each call, so the MEDITATE clip's keyframes and the MEDITATE base
        // entry never share an instance.
        return p().rightLeg(-1.45f, 0.45f, 0.25f).leftLeg(-1.45f, -0.45f, -0.25f)
                .rightArm(-0.55f, 0.25f, 0.05f).leftArm(-0.55f, -0.25f, -0.05f)
                .head(0.15f, 0, 0);
    }

    private static LimbPose p() {
        // Gives each keyframe and table entry its own starting LimbPose, onto which the chained
        // limb calls are applied.
        return new LimbPose();
    }

    private static Frame f(float t, LimbPose pose) {
        return new Frame(t, pose);
    }

    /**
     * Stores the varargs array itself as the clip's frames. A second call for the same clip
     * replaces the first.
     */
    private static void put(AnimClip clip, Frame... frames) {
        CLIPS.put(clip, frames);
    }

    /**
     * t is the keyframe's position on the 0..1 progress scale, and pose is the value returned or
     * blended at that point.
     */
    private record Frame(float t, LimbPose pose) {
    }
}
