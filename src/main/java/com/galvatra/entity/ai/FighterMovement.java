package com.galvatra.entity.ai;

import com.galvatra.entity.FighterNpc;

import net.minecraft.world.phys.Vec3;

/**
 * Movement helpers for fighter NPCs: aerial pursuit, hovering and
 * orbiting with eased acceleration (never teleporting — velocity converges
 * toward the desired steering vector each tick).
 */
public final class FighterMovement {
    private FighterMovement() {}

    /** Steer toward a 3D point, easing velocity toward the desired direction. */
    public static void flyToward(FighterNpc npc, Vec3 target, double speed, double accel) {
        Vec3 pos = npc.position();
        Vec3 to = target.subtract(pos);
        double dist = to.length();
        // Desired speed is capped at 0.35 × distance so the npc slows as it arrives: with speed
        // 1.0 at 2 blocks away it asks for 0.7. Below 0.001 it asks for zero, which avoids
        // dividing by zero.
        Vec3 desired = dist < 1.0E-3 ? Vec3.ZERO : to.scale(Math.min(speed, dist * 0.35) / dist);
        steer(npc, desired, accel);
    }

    public static void steer(FighterNpc npc, Vec3 desiredVel, double accel) {
        Vec3 vel = npc.getDeltaMovement();
        // Moves velocity this fraction of the way to the desired value, with accel clamped to
        // 0..1. From rest toward 1.0 at 0.25 that gives 0.25, then 0.4375.
        Vec3 next = vel.add(desiredVel.subtract(vel).scale(Math.max(0.0, Math.min(1.0, accel))));
        npc.setDeltaMovement(next);
    }

    /** Ease velocity down to zero so the npc holds its position. */
    public static void hover(FighterNpc npc) {
        steer(npc, Vec3.ZERO, 0.25);
    }

    /** Pick a point on an orbit ring for strafing around the target. */
    public static Vec3 orbitPoint(FighterNpc npc, Vec3 target, double radius, double height, boolean clockwise) {
        Vec3 rel = npc.position().subtract(target);
        rel = new Vec3(rel.x, 0, rel.z);
        // Directly above or below the target there is no horizontal direction, so +x is used
        // rather than normalizing a zero vector.
        if (rel.lengthSqr() < 1.0E-4) {
            rel = new Vec3(1, 0, 0);
        }
        rel = rel.normalize();
        Vec3 tangent = clockwise ? new Vec3(-rel.z, 0, rel.x) : new Vec3(rel.z, 0, -rel.x);
        // The aim point is pushed ahead along the tangent, so chasing it keeps the npc circling.
        // Radius 6 gives 6 out and 3.6 sideways.
        Vec3 ring = target.add(rel.scale(radius)).add(tangent.scale(radius * 0.6));
        return ring.add(0, height, 0);
    }

    public static boolean needsFlight(FighterNpc npc, Vec3 target) {
        return Math.abs(target.y - npc.getY()) > 2.5 || (!npc.onGround() && npc.isFighterFlying());
    }
}
