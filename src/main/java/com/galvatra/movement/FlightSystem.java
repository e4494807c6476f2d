/*
 * Runs Ki-powered flight, keeping its state in the player's RuntimeState fields, which start, stop
 * and setFast change and then flag for sync through stateDirty. Tick must run every server tick.
 * It keeps gravity off while flying, turns gravity back on once after flight ends, and ends flight
 * when the player rides, sleeps or glides. It also measures each tick's movement against maxSpeed
 * to count overspeed violations. kiCostPerTick only computes the drain from config, race and
 * stats, and does not subtract it from the player's Ki. Landed handles client landing reports by
 * stopping flight and pushing nearby entities away.
 */
package com.galvatra.movement;

import com.galvatra.anim.AnimClip;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.Fighter;
import com.galvatra.config.ConfigManager;
import com.galvatra.config.GameplayConfig;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.stats.DerivedStats;
import com.galvatra.stats.StatType;
import com.galvatra.training.TrainingSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Ki-powered flight. While flying the player has no gravity; speed and Ki drain are
 * driven by the race, the player's stats and whether fast flight is engaged.
 */
public final class FlightSystem {
    private FlightSystem() {
    }

    public static boolean isKiFlying(Player player) {
        return PlayerManager.data(player).runtime().flying;
    }

    /** Key/action entry point: toggles the current state. */
    public static void toggle(ServerPlayer player, PlayerData data, long now) {
        if (data.runtime().flying) stop(player, data);
        else start(player, data, now);
    }

    public static boolean start(ServerPlayer player, PlayerData data, long now) {
        GameplayConfig gp = ConfigManager.gameplay();
        RuntimeState rt = data.runtime();
        // Lift-off is refused when flight is disabled in config, or when the player is spectating,
        // riding or sleeping.
        if (!gp.flightEnabled || player.isSpectator() || player.isPassenger() || player.isSleeping()) return false;
        if (rt.busy(now)) return false; // can't lift off while busy
        // Takeoff needs at least 5 Ki, and none of it is spent here.
        if (data.ki() < 5.0D) {
            player.sendSystemMessage(Component.translatable("message.galvatra.no_ki"));
            return false;
        }
        rt.flying = true;
        rt.fastFlight = false;
        // Tick only updates lastPos while flying, so without this reseed the first measurement
        // would use a stale position and could count as overspeed.
        rt.lastPos = player.position();
        rt.flightViolations = 0;
        player.setNoGravity(true);
        player.resetFallDistance();
        rt.stateDirty = true; // mark state for sync
        ServerLevel level = player.level();
        // The shockwave plays only when lifting off from the ground, not when starting flight
        // mid-air.
        if (player.onGround()) CombatSystem.fx(player, CombatFxKind.SHOCKWAVE, player, player, player.position(), 0.6F);
        CombatSystem.playSound(level, player, ModSounds.FLIGHT_TAKEOFF.get(), 0.8F, 1.0F);
        return true;
    }

    public static void stop(ServerPlayer player, PlayerData data) {
        RuntimeState rt = data.runtime();
        // Returning early when not flying means a repeated stop call does not set stateDirty
        // again.
        if (!rt.flying) return;
        rt.flying = false;
        rt.fastFlight = false;
        player.setNoGravity(false);
        player.resetFallDistance();
        rt.stateDirty = true;
    }

    /** Fast-flight input: switches fast flight on or off while flying. */
    public static void setFast(ServerPlayer player, PlayerData data, boolean fast) {
        RuntimeState rt = data.runtime();
        // Fast flight can only change during flight, and the sound plays only on an actual switch.
        if (!rt.flying || rt.fastFlight == fast) return;
        rt.fastFlight = fast;
        rt.stateDirty = true;
        if (fast) CombatSystem.playSound(player.level(), player, ModSounds.FLIGHT_TAKEOFF.get(), 0.7F, 1.3F);
    }

    /** Ki consumed this tick by a flying player. */
    public static double kiCostPerTick(ServerPlayer player, PlayerData data) {
        GameplayConfig gp = ConfigManager.gameplay();
        RuntimeState rt = data.runtime();
        Vec3 motion = player.getDeltaMovement();
        double base;
        // Fast flight overrides the hover check, so a fast flyer who stands still still pays the
        // fast rate. Movement with lengthSqr below 0.01 (under 0.1 blocks per tick) counts as
        // hovering.
        if (rt.fastFlight) base = gp.fastFlightKiPerSecond;
        else if (motion.lengthSqr() < 0.01D) base = gp.hoverKiPerSecond; // nearly stationary: hover
        else base = gp.flightKiPerSecond;
        base = base * data.race().flightCostMultiplier() * DerivedStats.kiCostMultiplier(data.stats(), data.race(), ConfigManager.balance());
        // Config rates are per second and a tick is 1/20 second, so 4 Ki per second with both
        // multipliers at 1 drains 0.2 Ki each tick.
        return base / 20.0D;
    }

    public static double maxSpeed(Player player, PlayerData data) {
        GameplayConfig gp = ConfigManager.gameplay();
        Fighter fighter = Fighter.of(player);
        return DerivedStats.flightSpeed(data.stats(), data.runtime().fastFlight, fighter.speedMultiplier(),
                gp.baseFlightSpeed, gp.fastFlightSpeed, gp.flightSpeedPerLevel, gp.maxFlightSpeed);
    }

    /** Per-tick upkeep: keeps gravity off, tracks overspeed, trains the Speed stat. */
    public static void tick(ServerPlayer player, PlayerData data, long now) {
        RuntimeState rt = data.runtime();
        if (!rt.flying) {
            // Restore gravity only if Ki flight had been controlling it.
            if (player.isNoGravity() && !player.isSpectator() && rt.wasFlightControlled) player.setNoGravity(false);
            // Clearing the flag after the first non-flying tick means later ticks leave any other
            // source of no-gravity alone.
            rt.wasFlightControlled = false;
            return;
        }
        rt.wasFlightControlled = true;
        if (player.isPassenger() || player.isSleeping() || player.isFallFlying()) {
            stop(player, data);
            return;
        }
        // Gravity is forced off again each tick in case something else turned it back on.
        if (!player.isNoGravity()) player.setNoGravity(true);
        player.resetFallDistance();

        Vec3 pos = player.position();
        if (rt.lastPos != null) {
            double moved = pos.distanceTo(rt.lastPos);
            // For example, a maxSpeed of 1.0 allows 1.0 × 1.6 + 1.2 = 2.8 blocks per tick.
            double allowed = maxSpeed(player, data) * 1.6D + 1.2D; // tolerance above max speed
            // Movement during dash or invulnerability windows never counts as a violation.
            if (moved > allowed && rt.dashingUntil < now && rt.invulnerableUntil < now) {
                // Repeated overspeed forces a landing.
                rt.flightViolations++;
                // Each tick within the limit removes one violation, so this needs sustained net
                // overspeed. The counter resets after the forced stop.
                if (rt.flightViolations > 60) {
                    stop(player, data);
                    rt.flightViolations = 0;
                }
            } else if (rt.flightViolations > 0) {
                rt.flightViolations--;
            }
            // A sonic boom needs fast flight and more than 1.8 blocks of movement per tick. It
            // repeats only when more than 60 has passed in now's units.
            if (rt.fastFlight && moved > 1.8D && now - rt.lastSonicBoom > 60L) {
                rt.lastSonicBoom = now;
                CombatSystem.fx(player, CombatFxKind.SONIC_BOOM, player, player, pos.add(0.0D, player.getBbHeight() * 0.5D, 0.0D), 1.0F);
                CombatSystem.playSound(player.level(), player, ModSounds.SONIC_BOOM.get(), 1.0F, 1.0F);
            }
            // Speed training is granted only when now is a multiple of 40 and the player moved
            // more than 0.2 blocks that tick.
            if (now % 40L == 0L && moved > 0.2D)
                TrainingSystem.passiveGain(player, data, "flight", StatType.SPEED, rt.fastFlight ? 0.25D : 0.1D);
        }
        rt.lastPos = pos;
    }

    /** Landing: ends Ki flight; the client-reported impact speed drives landing FX and knockback. */
    public static void landed(ServerPlayer player, PlayerData data, int speedHundredths, long now) {
        RuntimeState rt = data.runtime();
        if (now - rt.lastLanding < 10L) return; // debounce
        rt.lastLanding = now;
        // Negative input becomes 0 and the result is capped at 6, so 250 gives 2.5 and 900 gives
        // 6.0.
        double speed = Math.min(6.0D, Math.max(0, speedHundredths) / 100.0D);
        // Flight ends even for landings too soft to produce effects.
        if (rt.flying) stop(player, data);
        if (speed < 0.8D || !player.onGround()) return;
        ServerLevel level = player.level();
        // Strength is capped at 2.5, so a speed of 3.0 gives 2.5. The volume becomes 0.4 + 0.3 ×
        // strength, capped at 1.0; strength 1.0 gives 0.7.
        float strength = (float) Math.min(2.5D, speed);
        CombatSystem.anim(player, AnimClip.LAND, 8, 0);
        CombatSystem.fx(player, CombatFxKind.LAND, player, player, player.position(), strength);
        CombatSystem.playSound(level, player, ModSounds.LAND.get(), Math.min(1.0F, 0.4F + strength * 0.3F), 1.0F);
        // The box widens horizontally by 1.5 + strength and vertically by only 1.0.
        double radius = 1.5D + strength;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius, 1.0D, radius), e -> e != player && e.isAlive())) {
            if (!CombatSystem.canHarm(player, target)) continue;
            // Zeroing the Y component keeps the push horizontal.
            Vec3 push = target.position().subtract(player.position()).multiply(1.0D, 0.0D, 1.0D);
            // Targets almost on the player's own position are skipped, because their offset is too
            // short to normalize into a direction.
            if (push.lengthSqr() < 1.0E-4D) continue;
            // At strength 2.0 the horizontal push is 0.3 + 0.5 = 0.8, plus a fixed 0.25 upward.
            CombatSystem.knockback(target, push.normalize().scale(0.3D + strength * 0.25D).add(0.0D, 0.25D, 0.0D));
        }
    }
}
