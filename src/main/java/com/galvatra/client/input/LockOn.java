/*
 * Keeps one lock-on target as an entity id, -1 for none. toggle and next choose from candidates:
 * living entities in range, inside a cone around the crosshair and in line of sight, ordered by
 * alignment with a small distance penalty. set and release send the choice to the server as
 * LOCK_TARGET. tick, run each client tick by ClientController, drops the target when it is
 * missing, dead, beyond range plus 8, or out of sight for over 40 ticks, and otherwise turns the
 * player's view toward it. reset clears the target without a packet.
 */
package com.galvatra.client.input;

import com.galvatra.config.ConfigManager;
import com.galvatra.network.ActionType;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Lock-on targeting. Candidates are picked on the client; the chosen entity id is forwarded to the
 * server, and the client turns the camera toward the target. Auto-drops on death, range or occlusion.
 */
public final class LockOn {
    private LockOn() {}

    /**
     * Entity id of the locked target, -1 when none.
     */
    private static int target = -1;
    /**
     * Consecutive ticks the target has been out of line of sight.
     */
    private static int lostTicks;

    public static int target() { return target; }

    public static @Nullable LivingEntity targetEntity() {
        Minecraft mc = Minecraft.getInstance();
        // Returns null when the id is not a loaded living entity; the id stays set until tick
        // releases it.
        if (target < 0 || mc.level == null) return null;
        Entity e = mc.level.getEntity(target);
        return e instanceof LivingEntity le ? le : null;
    }

    public static void toggle() {
        // A second press releases; otherwise the best-ranked candidate is locked, and nothing
        // happens when there are none.
        if (target >= 0) { release(); return; }
        List<LivingEntity> candidates = candidates();
        if (!candidates.isEmpty()) set(candidates.get(0).getId());
    }

    /** Cycle to the next candidate by on-screen priority. */
    public static void next() {
        List<LivingEntity> candidates = candidates();
        if (candidates.isEmpty()) return;
        int idx = 0;
        for (int i = 0; i < candidates.size(); i++) {
            // Moves to the entry after the current target, wrapping to the first. If the current
            // target is not among the candidates, idx stays 0 and the best candidate is chosen. A
            // lone candidate that is already locked is set again and resent.
            if (candidates.get(i).getId() == target) { idx = (i + 1) % candidates.size(); break; }
        }
        set(candidates.get(idx).getId());
    }

    public static void reset() {
        // Clears the local lock only; no packet is sent.
        target = -1;
        lostTicks = 0;
    }

    /** Release: drop the local target and tell the server the lock is gone. */
    public static void release() {
        if (target >= 0) {
            target = -1;
            Services.NETWORK.sendToServer(new Packets.Action(
                    ActionType.LOCK_TARGET.ordinal(), -1));
        }
    }

    private static void set(int id) {
        // The occlusion counter restarts so a new target gets the full 40-tick grace.
        target = id;
        lostTicks = 0;
        Services.NETWORK.sendToServer(new Packets.Action(
                ActionType.LOCK_TARGET.ordinal(), id));
    }

    /** Nearby living entities ranked by dot-to-crosshair weighted by distance. */
    private static List<LivingEntity> candidates() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        List<LivingEntity> out = new ArrayList<>();
        if (p == null || mc.level == null) return out;
        double range = ConfigManager.gameplay().maxLockOnDistance;
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getViewVector(1f);
        AABB box = p.getBoundingBox().inflate(range);
        // Looks in the player's box grown by range on every side, excluding the player, for alive,
        // non-spectator living entities.
        for (Entity e : mc.level.getEntities(p, box, x -> x instanceof LivingEntity le && le.isAlive() && !x.isSpectator())) {
            LivingEntity le = (LivingEntity) e;
            Vec3 to = le.getBoundingBox().getCenter().subtract(eye);
            double dist = to.length();
            // The box is a cube, so this trims it to a sphere; entities closer than 0.5 to the eye
            // are skipped.
            if (dist > range || dist < 0.5) continue;
            double dot = to.scale(1 / dist).dot(look);
            // A dot product of at least 0.82 keeps entities within about 35 degrees of the
            // crosshair.
            if (dot < 0.82) continue;
            if (!visible(p, le)) continue;
            out.add(le);
        }
        // Ascending on minus alignment plus 0.002 per block of distance. A at dot 0.99 and 30
        // blocks scores -0.93, B at dot 0.95 and 5 blocks scores -0.94, so B comes first.
        out.sort(Comparator.comparingDouble(e -> -(e.getBoundingBox().getCenter().subtract(eye).normalize().dot(look))
                + e.distanceTo(p) * 0.002));
        return out;
    }

    private static boolean visible(LocalPlayer p, Entity e) {
        Vec3 from = p.getEyePosition();
        Vec3 to = e.getBoundingBox().getCenter();
        // Ray from the eye to the entity's centre against visual block shapes, ignoring fluids;
        // only a miss counts as visible.
        HitResult hit = p.level().clip(new ClipContext(from, to,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, p));
        return hit.getType() == HitResult.Type.MISS;
    }

    /** Per-tick: keep the target valid and turn the view toward it. */
    public static void tick(Minecraft mc) {
        LocalPlayer p = mc.player;
        if (target < 0 || p == null) return;
        LivingEntity le = targetEntity();
        // Release range is 8 blocks beyond the pick range, so a target picked near the edge is not
        // dropped at once.
        double range = ConfigManager.gameplay().maxLockOnDistance + 8;
        if (le == null || !le.isAlive() || le.distanceTo(p) > range) { release(); return; }
        if (!visible(p, le)) {
            // Released on the 41st consecutive tick out of sight; seeing the target again resets
            // the count.
            if (++lostTicks > 40) { release(); return; }
        } else {
            lostTicks = 0;
        }
        // Smoothly yaw/pitch the view toward the lock-on target by the configured strength.
        Vec3 to = le.getBoundingBox().getCenter().subtract(p.getEyePosition());
        // Yaw 0 faces +Z, so a target straight along +Z gives atan2 of 90 degrees minus 90, i.e.
        // 0.
        float wantYaw = (float) (Mth.atan2(to.z, to.x) * (180 / Math.PI)) - 90f;
        float wantPitch = (float) -(Mth.atan2(to.y, to.horizontalDistance()) * (180 / Math.PI));
        // Fraction of the remaining angle closed per tick, clamped to 0.05..1: at 0.5 the error
        // halves each tick.
        float lerp = Math.max(0.05f, Math.min(1f, ConfigManager.client().lockOnCameraStrength));
        // The yaw difference is wrapped to -180..180 so the turn goes the short way; pitch is not
        // wrapped but is clamped to ±89 below.
        float newYaw = p.getYRot() + Mth.wrapDegrees(wantYaw - p.getYRot()) * lerp;
        float newPitch = p.getXRot() + (wantPitch - p.getXRot()) * lerp;
        p.setYRot(newYaw);
        p.setXRot(Mth.clamp(newPitch, -89f, 89f));
        // Head yaw is set with body yaw.
        p.setYHeadRot(newYaw);
    }
}
