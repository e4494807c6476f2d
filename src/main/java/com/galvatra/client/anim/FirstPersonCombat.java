package com.galvatra.client.anim;

import com.galvatra.anim.AnimClip;
import com.galvatra.client.ClientState;
import com.galvatra.client.fx.CameraEffects;
import com.galvatra.client.input.ClientController;
import com.galvatra.ki.SkillStyle;
import com.galvatra.player.RuntimeState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * First-person view of the LOCAL player's own hands (<b>client-only</b>).
 * <p>
 * The arms are posed per state: fists while fighting, a style-specific channel pose while a skill is
 * charging, both hands forward while firing. Combat one-shots ({@link AnimClip}) play as a swing cycle
 * (wind-up -> strike -> recover, a raised sine arc) on one or both arms.
 * </p>
 * Launch hands while charging: Kamehameha RIGHT, Galick Gun LEFT.
 */
public final class FirstPersonCombat {
    private FirstPersonCombat() {}

    /** One arm's current attack-cycle swing. */
    private static final class Strike {
        /**
         * A start far in the past keeps progress() at -1 until the first strike. lastStrike uses
         * the same value so the hands stay hidden at startup.
         */
        long start = -1000L;
        int duration = 6;
        float power = 1f;
        boolean upper;
    }

    private static final Strike LEFT = new Strike();
    private static final Strike RIGHT = new Strike();
    /** Client tick of the most recent swing or kick (keeps the hands shown for a while afterwards). */
    private static long lastStrike = -1000L;

    /** Remember the attack cycle the local player just performed. */
    public static void onLocalAnim(AnimClip clip, int duration) {
        switch (clip) {
            case PUNCH_LEFT: case HOOK:   // alternating cross
            case KI_BLAST_LEFT:
                // HOOK reuses the left swing with 15% more reach than a plain left punch.
                strike(LEFT, duration, clip == AnimClip.HOOK ? 1.15f : 1.0f, false);
                break;
            case PUNCH_RIGHT: case KI_BLAST_RIGHT:
                strike(RIGHT, duration, 1.0f, false);
                break;
            case BIG_BANG:                      // strongest right-hand lunge
                strike(RIGHT, duration, 1.5f, false);
                break;
            case DEATH_BEAM:
                strike(RIGHT, duration, 1.25f, false);
                break;
            case UPPERCUT:
                strike(RIGHT, duration, 1.3f, true);
                break;
            case PALM_STRIKE: case COUNTER: case RUSH: // two-hand strike, right leading
                strike(RIGHT, duration, 1.4f, false);
                strike(LEFT, duration, 0.6f, false);
                break;
            case BEAM_FIRE: case CLASH_PUSH:    // two-handed power shove
                // Two-handed shoves last at least 8 ticks before strike() clamps them into 4..14.
                strike(LEFT, Math.max(8, duration), 1.1f, false);
                strike(RIGHT, Math.max(8, duration), 1.1f, false);
                break;
            case KNEE: case ROUNDHOUSE: case AXE_KICK: // kicks: keep the hands up and shake the camera
                // Kicks only refresh the visibility window; neither arm gets a swing.
                lastStrike = ClientState.clientTicks;
                CameraEffects.addShake(clip == AnimClip.KNEE ? 0.12f : 0.22f);
                break;
            default:
                break;
        }
    }

    private static void strike(Strike strike, int duration, float power, boolean upper) {
        strike.start = ClientState.clientTicks;
        // Clamped to 4..14 ticks: a 2-tick clip still swings over 4, and a 20-tick one finishes in
        // 14.
        strike.duration = Math.max(4, Math.min(14, duration));
        strike.power = power;
        strike.upper = upper;
        lastStrike = ClientState.clientTicks;
    }

    /** The hands show while in fight stance (or recovering from a strike) or charging/firing a skill. */
    public static boolean active() {
        // Hands stay up for 30 ticks after the last swing or kick.
        return ClientController.inStance()
                || ClientState.clientTicks - lastStrike < 30L
                || ClientState.localHas(RuntimeState.FLAG_SKILL_CHARGING)
                || ClientState.localHas(RuntimeState.FLAG_BEAM_FIRING)
                || ClientState.localHas(RuntimeState.FLAG_CLASHING);
    }

    /** 0..1 progress of the arm's active attack swing, or -1 when it is idle. */
    private static float progress(Strike strike, float partial) {
        // Start is a whole tick, and adding partial smooths motion between ticks. Before start, or
        // once t reaches 1, the arm counts as idle.
        float t = (ClientState.clientTicks - strike.start + partial) / strike.duration;
        return t >= 0f && t < 1f ? t : -1f;
    }

    private static void charge(PoseStack pose, SkillStyle style, boolean right, float shake) {
        switch (style) {
            case GALICK_GUN -> {
                if (!right) { // this hand fires: held forward, cocked out to the side
                    // Mirrors the default firing pose with x and rotations negated, because this
                    // style fires from the left hand.
                    pose.translate(0.30f, 0.34f + shake, -0.15f);
                    pose.rotateDegrees(Axis.YP, 12f);
                    pose.rotateDegrees(Axis.ZP, 8f);
                } else {
                    pose.translate(0.16f, 0.22f - shake, -0.08f); // braces the firing wrist
                    pose.rotateDegrees(Axis.YP, 4f);
                    pose.rotateDegrees(Axis.ZP, 20f);
                }
            }
            case MASENKO -> { // both raised toward the centre line
                pose.translate(right ? -0.36f : 0.36f, 0.80f + shake, -0.45f);
                pose.rotateDegrees(Axis.ZP, right ? -8f : 8f);
            }
            case SPECIAL_BEAM_CANNON -> { // pointing hand raised, the other dropped
                if (right) {
                    pose.translate(-0.26f, 0.55f + shake, -0.05f);
                    pose.rotateDegrees(Axis.ZP, -14f);
                } else {
                    // This must match the dropped-hand translate in transform() so the left hand
                    // stays hidden while charging and firing.
                    pose.translate(0.05f, -0.20f, 0.10f); // below the frame: only the pointing hand shows
                }
            }
            case FINAL_FLASH -> { // hands spread out to the sides
                pose.translate(right ? 0.30f : -0.30f, 0.32f + shake, 0.05f);
                pose.rotateDegrees(Axis.ZP, right ? 22f : -22f);
            }
            default -> {
                if (right) { // this hand fires — held out forward
                    pose.translate(-0.30f, 0.34f + shake, -0.15f);
                    pose.rotateDegrees(Axis.YP, -12f);
                    pose.rotateDegrees(Axis.ZP, -8f);
                } else {
                    pose.translate(-0.04f, 0.17f - shake, -0.06f);
                    pose.rotateDegrees(Axis.YP, -2f);
                    pose.rotateDegrees(Axis.ZP, -26f);
                }
            }
        }
    }

    /**
     * Which arm is drawn while a skill is charging: Galick Gun forces the LEFT arm, Kamehameha the
     * RIGHT; other styles leave {@code arm} untouched.
     */
    public static HumanoidArm renderedArm(HumanoidArm arm) {
        // This uses the same skill-charging gate as the charge branch in transform(), so the drawn
        // arm matches the posed one.
        if (!ClientState.localHas(RuntimeState.FLAG_SKILL_CHARGING)) return arm;
        return switch (SkillStyle.fromFlags(ClientState.flags)) {
            case GALICK_GUN -> HumanoidArm.LEFT;
            case KAMEHAMEHA -> HumanoidArm.RIGHT;
            default -> arm;
        };
    }

    /** Pose {@code arm} for the current ability/state (body-local coordinates). */
    public static void transform(PoseStack pose, HumanoidArm arm, float partial) {
        float side = arm == HumanoidArm.RIGHT ? 1f : -1f;
        // The 1.7 phase shift keeps the two hands from bobbing in sync.
        float idle = Mth.sin((ClientState.clientTicks + partial) * 0.12f
                + (side > 0 ? 0f : 1.7f)) * 0.012f;

        // Checked first, so this pose wins over the firing/clashing and guard branches.
        if (ClientState.localHas(RuntimeState.FLAG_SKILL_CHARGING)) {
            float tremble = Mth.sin((ClientState.clientTicks + partial) * 2.3f + side) * 0.010f;
            charge(pose, SkillStyle.fromFlags(ClientState.flags), side > 0f, tremble);
            return;
        }
        if (ClientState.localHas(RuntimeState.FLAG_BEAM_FIRING) || ClientState.localHas(RuntimeState.FLAG_CLASHING)) {
            // Both hands pushed forward; Special Beam Cannon fires one-handed, so the left hand drops.
            float tremble = Mth.sin((ClientState.clientTicks + partial) * 1.7f + side) * 0.012f;
            if (SkillStyle.fromFlags(ClientState.flags) == SkillStyle.SPECIAL_BEAM_CANNON && side < 0) {
                pose.translate(0.05f, -0.20f, 0.10f); // below the frame: only the pointing hand shows
                return;
            }
            pose.translate(-side * 0.38f, 0.30f + tremble, -0.30f);
            pose.rotateDegrees(Axis.YP, -side * 6f);
            return;
        }
        if (ClientState.localHas(RuntimeState.FLAG_GUARDING)) {
            // Guard: arms raised and angled across the view.
            pose.translate(-side * 0.30f, 0.30f + idle, 0.05f);
            pose.rotateDegrees(Axis.ZP, side * 35f);
            pose.rotateDegrees(Axis.YP, -side * 20f);
            return;
        }

        // Fight stance: off-centre in the camera, fist forward.
        pose.translate(-side * 0.14f, 0.16f + idle, 0.10f);
        pose.rotateDegrees(Axis.YP, -side * 10f);

        Strike strike = arm == HumanoidArm.RIGHT ? RIGHT : LEFT;
        float p = progress(strike, partial);
        if (p < 0f) return; // between swings: hold the stance pose
        // Rises 0->1 over the first 35% of the swing, then falls over the remaining 65%. At
        // p=0.175, amount=0.5 and arc=sin(pi/4)*power ~ 0.71*power. The peak arc equals power, so
        // power above 1 overshoots.
        float amount = p < 0.35f ? p / 0.35f : 1f - (p - 0.35f) / 0.65f;
        float arc = Mth.sin(amount * (float) (Math.PI / 2)) * strike.power; // raised sine: wind-up -> strike -> recover
        if (strike.upper) {
            pose.translate(-side * 0.10f * arc, 0.28f * arc, -0.30f * arc);
            pose.rotateDegrees(Axis.XP, -25f * arc);
        } else {
            pose.translate(-side * 0.20f * arc, 0.06f * arc, -0.60f * arc);
            pose.rotateDegrees(Axis.YP, -side * 12f * arc);
        }
    }
}
