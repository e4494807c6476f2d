package com.galvatra.client.anim;

import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.ki.SkillStyle;
import com.galvatra.player.RuntimeState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side glue that turns {@link ClientState} + {@link AnimPlayer} into pose math:
 * advances per-tick visual state ({@link #tickVisual}) and blends it into a
 * {@link HumanoidModel} ({@link #apply}) every render frame. Also owns the fly-pose body transform so
 * the player model leans into movement while flying.
 */
public final class PoseApplier {
    private PoseApplier() {}

    /** Fractional render-frame progress, for smooth interpolation. */
    public static float partial() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }

    /** Current interpolated client time in ticks. */
    public static float now() {
        return ClientState.clientTicks + partial();
    }

    /**
     * Advance one tick of visual state: base-state weights, the charge aura, the flight blend and a
     * skill's style. Call once per client tick for every renderable entity.
     */
    public static void tickVisual(Entity e, EntityVisual vis) {
        int flags = vis.flags;
        // 0xb00 is 0x100|0x200|0x800, the bits that select SKILL_CHARGE and BEAM_FIRE below. The
        // style is kept after they clear so fading poses keep the last style.
        if ((flags & 0xb00) != 0)
            vis.style = SkillStyle.fromFlags(flags);

        boolean[] want = new boolean[AnimPlayer.BASE_STATES];
        Vec3 vel = new Vec3(e.getX() - e.xo, e.getY() - e.yo, e.getZ() - e.zo);
        // 0.004 squared means about 0.063 blocks per tick.
        boolean moving = vel.lengthSqr() > 0.004;
        boolean flying = (flags & RuntimeState.FLAG_FLYING) != 0;

        // Exclusive action/state channels first
        // (transform > beam > skill charge > charge > guard > stun > meditate > stance).
        if ((flags & RuntimeState.FLAG_TRANSFORMING) != 0) want[AnimPlayer.BaseState.TRANSFORM.ordinal()] = true;
        else if ((flags & RuntimeState.FLAG_BEAM_FIRING) != 0 || (flags & RuntimeState.FLAG_CLASHING) != 0) want[AnimPlayer.BaseState.BEAM_FIRE.ordinal()] = true;
        else if ((flags & RuntimeState.FLAG_SKILL_CHARGING) != 0) want[AnimPlayer.BaseState.SKILL_CHARGE.ordinal()] = true;
        else if ((flags & RuntimeState.FLAG_CHARGING) != 0) want[AnimPlayer.BaseState.CHARGE.ordinal()] = true;
        else if ((flags & RuntimeState.FLAG_GUARDING) != 0) want[AnimPlayer.BaseState.GUARD.ordinal()] = true;
        else if ((flags & RuntimeState.FLAG_STUNNED) != 0) want[AnimPlayer.BaseState.STUNNED.ordinal()] = true;
        else if ((flags & RuntimeState.FLAG_TRAINING) != 0 && !moving && !flying) want[AnimPlayer.BaseState.MEDITATE.ordinal()] = true;
        else if ((flags & RuntimeState.FLAG_COMBAT_STANCE) != 0) want[AnimPlayer.BaseState.STANCE.ordinal()] = true;

        // Flight layers on top, except while transforming or meditating.
        if (flying && !want[AnimPlayer.BaseState.TRANSFORM.ordinal()]
                && !want[AnimPlayer.BaseState.MEDITATE.ordinal()]) {
            // Above 0.25 squared means over 0.5 blocks per tick, and fast flight must also be set.
            boolean fast = (flags & RuntimeState.FLAG_FAST_FLIGHT) != 0 && vel.lengthSqr() > 0.25;
            if (fast) want[AnimPlayer.BaseState.FLY_FAST.ordinal()] = true;
            else if (moving) want[AnimPlayer.BaseState.FLY.ordinal()] = true;
            else want[AnimPlayer.BaseState.HOVER.ordinal()] = true;
        }
        vis.anim.tickWeights(want);

        // Charge aura: ease toward target (rise faster than fall).
        vis.auraO = vis.aura;
        float target = vis.auraTarget(ClientState.clientTicks);
        // Rises at 25% of the gap per tick and falls at 8%, so the aura flares quickly and
        // lingers.
        vis.aura += (target - vis.aura) * (target > vis.aura ? 0.25f : 0.08f);
        // Flight blend: eased over a few ticks so entering/leaving flight never snaps.
        vis.flightO = vis.flight;
        float flightTarget = flying ? 1f : 0f;
        vis.flight += (flightTarget - vis.flight) * 0.2f;
    }

    /** Blend all active base-state poses + the one-shot into the player model. */
    public static void apply(HumanoidModel<?> m, EntityVisual vis, float ageInTicks) {
        float pt = partial();
        float now = ClientState.clientTicks + pt;
        AnimPlayer ap = vis.anim;

        // Base states are blended in enum order, each weighted by its smoothed weight.
        for (AnimPlayer.BaseState s : AnimPlayer.BaseState.values()) {
            // Each blend pulls from the result of the previous ones, so at equal weights a later
            // enum entry dominates. Reordering BaseState changes the look.
            float w = ap.weight(s, pt);
            if (w > 0.001f) blend(m, Clips.base(s, vis.style), w);
        }
        // Charge energy tremble over the whole body (gathering + transform + skill charge).
        float tremble = ap.weight(AnimPlayer.BaseState.CHARGE, pt) * 0.035f
                + ap.weight(AnimPlayer.BaseState.TRANSFORM, pt) * 0.07f
                + ap.weight(AnimPlayer.BaseState.SKILL_CHARGE, pt) * 0.025f;
        if (tremble > 0f) {
            // Driven by ageInTicks rather than effective time, so the tremble keeps running
            // through a hit-stop.
            m.rightArm.zRot += (float) Math.sin(ageInTicks * 2.7f) * tremble;
            m.leftArm.zRot -= (float) Math.sin(ageInTicks * 3.1f) * tremble;
            m.head.yRot += (float) Math.sin(ageInTicks * 3.7f) * tremble * 0.5f;
            m.body.zRot += (float) Math.sin(ageInTicks * 4.3f) * tremble * 0.25f;
        }
        // Skill-charge aim: the head turns by the style's turn angle.
        float acting = ap.weight(AnimPlayer.BaseState.SKILL_CHARGE, pt);
        if (acting > 0f)
            m.head.yRot += (float) Math.toRadians(vis.style.turn()) * acting;

        // Hover gives a gentle dangling leg sway.
        float hover = ap.weight(AnimPlayer.BaseState.HOVER, pt);
        if (hover > 0f) {
            m.rightLeg.xRot += (float) Math.sin(ageInTicks * 0.09f) * 0.08f * hover;
            m.leftLeg.xRot += (float) Math.sin(ageInTicks * 0.09f + 1.3f) * 0.06f * hover;
        }
        // While flying the body leans forward; pitch the head back against the lean.
        float flyFast = ap.weight(AnimPlayer.BaseState.FLY_FAST, pt);
        float flyMove = ap.weight(AnimPlayer.BaseState.FLY, pt);
        float forwardComp = flyFast * 1.20f + flyMove * 0.55f;
        // This is in radians: full FLY_FAST pitches the head back 1.2 rad.
        if (forwardComp > 0f) m.head.xRot -= forwardComp;

        // One-shot on top, weighted by its envelope.
        if (ap.active(now)) {
            LimbPose op = Clips.sample(ap.clip, ap.progress(now));
            // sample() may return null for a clip without a pose. blend() skips null too.
            if (op != null) blend(m, op, ap.envelope(now));
        }

        // Keep the arms seated on the shoulders when the body is turned.
        keepArmsAttached(m);
    }

    /** Interpolate each part from its current rotation toward the pose. */
    private static void blend(HumanoidModel<?> m, LimbPose p, float w) {
        if (p == null || w <= 0f) return;
        // Weights above 1 are clamped, so w=1 sets each defined component exactly to the pose.
        w = Math.min(1f, w);
        blendPart(m.head, p, LimbPose.HEAD, w);
        blendPart(m.body, p, LimbPose.BODY, w);
        blendPart(m.rightArm, p, LimbPose.RIGHT_ARM, w);
        blendPart(m.leftArm, p, LimbPose.LEFT_ARM, w);
        blendPart(m.rightLeg, p, LimbPose.RIGHT_LEG, w);
        blendPart(m.leftLeg, p, LimbPose.LEFT_LEG, w);
    }

    private static void blendPart(ModelPart part, LimbPose p, int idx, float w) {
        float x = p.get(idx * 3);
        float y = p.get(idx * 3 + 1);
        float z = p.get(idx * 3 + 2);
        if (!Float.isNaN(x)) part.xRot += (x - part.xRot) * w;
        if (!Float.isNaN(y)) part.yRot += (y - part.yRot) * w;
        if (!Float.isNaN(z)) part.zRot += (z - part.zRot) * w;
    }

    /**
     * Re-seat the arms on the body when it has a yaw rotation: moves each arm's pivot to the matching
     * shoulder rotated by the body yaw and turns the arms along with it.
     */
    private static void keepArmsAttached(HumanoidModel<?> m) {
        float b = m.body.yRot;
        if (Math.abs(b) > 0.001f) {
            // The shoulder radius is 5 model units. At b=0 this gives rightArm x=-5, z=0 and
            // leftArm x=5, but the branch skips near-zero yaw and leaves the pivots as the model
            // set them.
            m.rightArm.z = (float) Math.sin(b) * 5;      // shoulder offset rotated by the body yaw
            m.rightArm.x = -(float) Math.cos(b) * 5;
            m.leftArm.z = -(float) Math.sin(b) * 5;
            m.leftArm.x = (float) Math.cos(b) * 5;
            m.rightArm.yRot += b;
            m.leftArm.yRot += b;
        }
    }

    /**
     * Apply the skill-charge body turn plus the flight pitch/roll lean and hover/meditate bob. The lean
     * scales with the blended flight weights so it eases out after landing, not snaps.
     */
    public static void applyBodyTransform(PoseStack pose, Entity e, EntityVisual vis, float bodyRotDegrees, float modelHeight) {
        float pt = partial();
        AnimPlayer ap = vis.anim;
        float fast = ap.weight(AnimPlayer.BaseState.FLY_FAST, pt);
        float move = ap.weight(AnimPlayer.BaseState.FLY, pt);
        float hover = ap.weight(AnimPlayer.BaseState.HOVER, pt);
        float meditate = ap.weight(AnimPlayer.BaseState.MEDITATE, pt);

        // Skill-charge turn: rotate the whole body by the style's turn angle.
        float aim = ap.weight(AnimPlayer.BaseState.SKILL_CHARGE, pt);
        if (aim > 0.001f) pose.rotateDegrees(Axis.YP, vis.style.turn() * aim);

        // This returns only after the skill-charge turn, so the turn applies even when not flying.
        if (fast + move + hover + meditate < 0.001f) return;

        // Per-tick position delta, used only for the body-lean banking.
        Vec3 vel = new Vec3(e.getX() - e.xo, e.getY() - e.yo, e.getZ() - e.zo);

        // Split the motion into forward/sideways components relative to the body yaw.
        double yr = Math.toRadians(bodyRotDegrees);
        // (fx, fz) is the body's forward direction for this yaw, and (rx, rz) is perpendicular to
        // it.
        double fx = -Math.sin(yr), fz = Math.cos(yr);
        double rx = fz, rz = -fx;
        double forward = vel.x * fx + vel.z * fz;
        double side = vel.x * rx + vel.z * rz;

        // Speed saturates at 1.2 blocks per tick. The move pitch factor max(0.35, speed*2) is full
        // at 0.6. Example: moving forward at 0.3 blocks per tick gives speed 0.25, factor 0.5, and
        // a pitch of 17 degrees.
        float speed = (float) Math.min(1.0, vel.horizontalDistance() / 1.2);
        float pitch = fast * 78.0f
                + move * (forward >= 0.0 ? 34.0f : -14.0f) * Math.max(0.35f, speed * 2.0f);
        // The roll hits its ±25 degree clamp at a sideways speed of 0.625 blocks per tick.
        float roll = (float) Math.max(-25.0, Math.min(25.0, -side * 40.0)) * (move + fast);

        // Gentle bob while hovering, raised float while meditating.
        float age = e.tickCount + pt;
        float bob = (float) Math.sin(age * 0.1f) * 0.06f * hover + meditate * (0.35f + (float) Math.sin(age * 0.08f) * 0.05f);

        // Pitch/roll rotate about the body center, then settle back to the model origin.
        float pivotY = modelHeight * 0.55f;
        pose.translate(0f, pivotY + bob, 0f);
        if (Math.abs(pitch) > 0.01f) pose.rotateDegrees(Axis.XP, -pitch); // nose down when flying forward
        if (Math.abs(roll) > 0.01f) pose.rotateDegrees(Axis.ZP, roll);  // bank into sideways motion
        pose.translate(0f, -pivotY, 0f);
    }
}
