/*
 * Each client tick, startTick advances the replicated client state, poses rendered players and
 * fighter NPCs, and ticks combat effects and cinematics. Before the character is created it only
 * forwards the menu key; after that it runs lock-on, key intake and local movement. Key intake
 * turns keys into ActionType packets, sending held keys (charge, guard, skills, charged attack)
 * only when they change, and releaseAll sends the matching end packets once a screen is open.
 * Dodge and dash load a short local velocity that tickMovement applies before its flight and
 * landing logic. All state is static and shared across ticks, and onDisconnect clears the
 * held-key, dash and lock-on parts.
 */
package com.galvatra.client.input;

import com.galvatra.client.ClientSmokeTest;
import com.galvatra.client.ClientState;
import com.galvatra.client.MarketingCapture;
import com.galvatra.client.anim.PoseApplier;
import com.galvatra.client.cinematic.CinematicDirector;
import com.galvatra.client.fx.CameraEffects;
import com.galvatra.client.fx.CombatFxHandler;
import com.galvatra.client.render.CustomSkins;
import com.galvatra.client.screen.CharacterScreen;
import com.galvatra.combat.Fighter;
import com.galvatra.config.ConfigManager;
import com.galvatra.config.GameplayConfig;
import com.galvatra.entity.FighterNpc;
import com.galvatra.form.FormRegistry;
import com.galvatra.network.ActionType;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.stats.DerivedStats;
import com.galvatra.stats.StatType;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side gameplay: watches the rebindable keys, forwards actions to the server, and drives the
 * local movement feel (dash velocity, dodge, landing detection, local flight motion).
 */
public final class ClientController {
    private ClientController() {}

    /**
     * Toggled by the stance key; the attack and use keys only act as charged attack and guard
     * while this is true.
     */
    private static boolean stance;
    private static boolean charging;
    private static boolean guarding;
    /**
     * -1 means no attack press is being tracked; otherwise the number of ticks the attack key has
     * been held since its click.
     */
    private static int attackHold = -1;
    /**
     * Last sent down state of each skill key. handleInput indexes it by position in
     * Keybinds.SKILLS, so it must be at least as long as that array.
     */
    private static final boolean[] SKILL_HELD = new boolean[PlayerData.SKILL_SLOTS];
    /**
     * Last value sent with FLIGHT_FAST, so the packet only goes out when sprint-forward starts or
     * stops.
     */
    private static boolean fastSent;

    // ── local dash/dodge motion ──────────────────────────────────────────────
    private static int dashTicks;
    /**
     * Velocity a dodge or dash forces on the player while dashTicks counts down.
     */
    private static Vec3 dashVelocity = Vec3.ZERO;
    /**
     * Vertical speed and ground contact from the previous tick, compared with the current tick to
     * detect a landing.
     */
    private static double lastVerticalSpeed;
    private static boolean wasOnGround = true;

    public static boolean inStance() { return stance; }
    public static int attackHoldTicks() { return attackHold; }

    /**
     * Entity visuals, combat effects and cinematics are ticked before the creation check, so they
     * run whether or not the character exists.
     */
    public static void startTick(Minecraft mc) {
        ClientState.tick();
        LocalPlayer p = mc.player;
        if (p == null || mc.level == null) return;
        // Drive remote players / NPCs visually from their replicated state.
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof Player || e instanceof FighterNpc) {
                PoseApplier.tickVisual(e, ClientState.forEntity(e));
            }
        }
        CombatFxHandler.tick(mc);
        CinematicDirector.tick(mc);
        PlayerData d = Services.PLATFORM.playerData(p);
        // Without a created character only the menu key does anything, as an OPEN_MENU request;
        // other key clicks stay queued.
        if (!d.isCreated()) {
            while (Keybinds.MENU.consumeClick()) send(ActionType.OPEN_MENU, 0);
            ClientSmokeTest.tick(mc);
            MarketingCapture.tick(mc);
            return;
        }
        LockOn.tick(mc);
        // With any screen open, held actions are ended so the server does not keep charging,
        // guarding or holding a skill behind the screen.
        if (mc.gui.screen() != null) {
            releaseAll();
        } else {
            handleInput(mc, p, d);
        }
        // Movement still ticks with a screen open; flight input reads zero in that case.
        tickMovement(mc, p, d);
        CameraEffects.tick();
        ClientSmokeTest.tick(mc);
        MarketingCapture.tick(mc);
    }

    // ── key intake ───────────────────────────────────────────────────────────
    private static void send(ActionType type, int arg) {
        // The action is identified by its enum ordinal, so client and server must agree on the
        // ActionType order.
        Services.NETWORK.sendToServer(new Packets.Action(type.ordinal(), arg));
    }

    /**
     * Sends an end or release packet only for actions currently held, then clears them; a pending
     * attack hold is dropped without firing.
     */
    private static void releaseAll() {
        if (charging) { charging = false; send(ActionType.CHARGE_END, 0); }
        if (guarding) { guarding = false; send(ActionType.GUARD_END, 0); }
        attackHold = -1;
        for (int i = 0; i < SKILL_HELD.length; i++) {
            if (SKILL_HELD[i]) { SKILL_HELD[i] = false; send(ActionType.SKILL_RELEASE, i); }
        }
    }

    private static void handleInput(Minecraft mc, LocalPlayer p, PlayerData d) {
        // Opening the character screen ends this tick's intake; on the next tick the open screen
        // makes startTick call releaseAll instead.
        while (Keybinds.MENU.consumeClick()) { mc.gui.setScreen(new CharacterScreen()); return; }

        while (Keybinds.STANCE.consumeClick()) {
            stance = !stance;
            send(ActionType.COMBAT_STANCE, stance ? 1 : 0);
            // Guard is only tracked in stance, so leaving stance ends any active guard first.
            if (!stance && guarding) { guarding = false; send(ActionType.GUARD_END, 0); }
        }
        while (Keybinds.FLIGHT.consumeClick()) send(ActionType.FLIGHT_TOGGLE, 0);
        while (Keybinds.LOCK_ON.consumeClick()) LockOn.toggle();
        while (Keybinds.NEXT_TARGET.consumeClick()) LockOn.next();
        while (Keybinds.TRANSFORM.consumeClick()) {
            // Mode 0 when full cinematics are on, 2 when only short ones are, 1 otherwise; full
            // wins if both are set.
            int mode = ConfigManager.client().fullCinematics() ? 0 : (ConfigManager.client().shortCinematics() ? 2 : 1);
            send(ActionType.TRANSFORM_UP, mode);
        }
        while (Keybinds.REVERT.consumeClick()) send(ActionType.TRANSFORM_DOWN, 0);
        while (Keybinds.KAIOKEN.consumeClick()) send(ActionType.KAIOKEN, 0);

        // Charge doubles as the clash pulse while a beam clash is active: every click is one pulse.
        boolean chargeHeld = Keybinds.CHARGE.isDown();
        // While a clash is active, the held-charge state is not touched, so a charge held when the
        // clash began stays on until the clash ends.
        if (ClientState.clashId >= 0) {
            while (Keybinds.CHARGE.consumeClick()) send(ActionType.CLASH_PULSE, 0);
        } else {
            // Drain stray clicks so they cannot be replayed after the clash ends.
            while (Keybinds.CHARGE.consumeClick()) {}
            // Compares the live key state with the last sent one, so a press sends CHARGE_START
            // once and a release sends CHARGE_END once.
            if (chargeHeld != charging) {
                charging = chargeHeld;
                send(charging ? ActionType.CHARGE_START : ActionType.CHARGE_END, 0);
            }
        }

        for (int i = 0; i < Keybinds.SKILLS.length; i++) {
            KeyMapping km = Keybinds.SKILLS[i];
            // Clicks are drained so they do not pile up; only the key's down state decides press
            // and release.
            while (km.consumeClick()) {
                // press/release handled below via isDown edge
            }
            boolean down = km.isDown();
            if (down != SKILL_HELD[i]) {
                SKILL_HELD[i] = down;
                send(down ? ActionType.SKILL_PRESS : ActionType.SKILL_RELEASE, i);
            }
        }

        // The direction is read when the click is handled, and the server only hears of a dodge
        // that passed the local checks in startDodge.
        while (Keybinds.DODGE.consumeClick()) {
            int dir = direction(mc);
            if (startDodge(mc, p, d, dir)) send(ActionType.DODGE, dir);
        }
        while (Keybinds.DASH.consumeClick()) {
            int dir = direction(mc);
            if (startDash(mc, p, d, dir)) send(ActionType.DASH, dir);
        }

        // Charged attacks: hold the attack key -> charge grows -> release to fire a stronger blow.
        if (stance) {
            // A click starts the hold at 0 and each held tick adds one, the click tick included.
            // On release, under 6 ticks sends LIGHT_ATTACK, otherwise HEAVY_ATTACK with the extra
            // ticks capped at 20: held 10 ticks sends 4, held 40 sends 20. A press and release
            // within one tick fires a light attack at once.
            boolean atkHeld = mc.options.keyAttack.isDown();
            while (mc.options.keyAttack.consumeClick()) {
                if (attackHold < 0) attackHold = 0;
            }
            if (atkHeld && attackHold >= 0) {
                attackHold++;
            } else if (!atkHeld && attackHold >= 0) {
                if (attackHold < 6) send(ActionType.LIGHT_ATTACK, 0);
                else send(ActionType.HEAVY_ATTACK, Math.min(20, attackHold - 6));
                attackHold = -1;
            }
            // guard = hold the use key in stance
            boolean useHeld = mc.options.keyUse.isDown();
            // Use clicks are drained; guard follows the key's down state like charge.
            while (mc.options.keyUse.consumeClick()) { }
            if (useHeld != guarding) {
                guarding = useHeld;
                send(guarding ? ActionType.GUARD_START : ActionType.GUARD_END, 0);
            }
        } else {
            // Outside stance the hold is cleared, so a press started in stance does not fire after
            // stance ends.
            attackHold = -1;
        }
    }

    /** Direction index: 0 facing, 1 forward, 2 back, 3 left, 4 right, 5 up. */
    private static int direction(Minecraft mc) {
        // The first held key in this order wins: holding forward and left gives 3 (left).
        if (mc.options.keyLeft.isDown()) return 3;
        if (mc.options.keyRight.isDown()) return 4;
        if (mc.options.keyDown.isDown()) return 2;
        if (mc.options.keyUp.isDown()) return 1;
        if (mc.options.keyJump.isDown()) return 5;
        return 0;
    }

    /**
     * Horizontal unit vectors from yaw: at yaw 0, forward is (0,0,1) and left is (1,0,0). Indices
     * 0 and 1 fall to the default, the full look vector including pitch.
     */
    private static Vec3 directionVector(LocalPlayer p, int dir) {
        double yaw = Math.toRadians(p.getYRot());
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 left = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        return switch (dir) {
            case 2 -> forward.scale(-1);
            case 3 -> left;
            case 4 -> left.scale(-1);
            case 5 -> new Vec3(0, 1, 0);
            case 6 -> new Vec3(0, -1, 0);
            default -> p.getViewVector(1f);
        };
    }

    private static boolean startDodge(Minecraft mc, LocalPlayer p, PlayerData d, int dir) {
        GameplayConfig gp = ConfigManager.gameplay();
        // Stamina is only checked here against the config cost, not deducted.
        if (ClientState.stamina < gp.dodgeStaminaCost || ClientState.localHas(RuntimeState.FLAG_TRANSFORMING)) return false;
        // Locked on with no direction held: no local motion is applied.
        if (dir == 0 && LockOn.target() >= 0) {
            // Returning true still sends DODGE with direction 0.
            return true;
        }
        // With no direction a dodge goes backwards. Speed is 1.1 plus 0.004 per agility point,
        // capped at 2.2: agility 100 gives 1.5, and the cap is reached at 275. A grounded dodge
        // adds a 0.15 upward hop, and the motion lasts 4 ticks.
        Vec3 v = directionVector(p, dir == 0 ? 2 : dir).normalize();
        double spd = 1.1 + d.stat(StatType.AGILITY) * 0.004;
        dashVelocity = v.scale(Math.min(2.2, spd)).add(0, p.onGround() ? 0.15 : 0.0, 0);
        dashTicks = 4;
        return true;
    }

    private static boolean startDash(Minecraft mc, LocalPlayer p, PlayerData d, int dir) {
        GameplayConfig gp = ConfigManager.gameplay();
        if (ClientState.stamina < gp.dashStaminaCost || ClientState.localHas(RuntimeState.FLAG_STUNNED)
                || ClientState.localHas(RuntimeState.FLAG_TRANSFORMING)) return false;
        Vec3 v;
        // Forward or no direction with an entity locked -> rush the target.
        LivingEntity lockEnt = LockOn.targetEntity();
        // Forward or no direction with a locked living target aims straight at the target's
        // centre.
        if (lockEnt != null && (dir == 0 || dir == 1)) {
            v = lockEnt.getBoundingBox().getCenter().subtract(p.getBoundingBox().getCenter());
            // On foot the vertical part of the chase is cut to a fifth.
            if (!d.runtime().flying) v = v.multiply(1, 0.2, 1); // ground chase stays near-level
        } else {
            v = directionVector(p, dir == 0 ? 1 : dir);
            // On foot the vertical part is dropped entirely, so a dash straight up or along a
            // straight-down look leaves a near-zero vector, which the next check rejects.
            if (!d.runtime().flying) v = v.multiply(1, 0, 1);
        }
        if (v.lengthSqr() < 0.0001) return false;
        // Speed is 1.6 plus 0.008 per speed point, capped at maxFlightSpeed: speed 50 gives 2.0.
        // The dash lasts 7 ticks.
        double spd = Math.min(gp.maxFlightSpeed, 1.6 + d.stat(StatType.SPEED) * 0.008);
        dashVelocity = v.normalize().scale(spd);
        dashTicks = 7;
        return true;
    }

    /** Per-tick movement feel + flight motion + landing detection. */
    private static void tickMovement(Minecraft mc, LocalPlayer p, PlayerData d) {
        RuntimeState rt = d.runtime();
        boolean flying = rt.flying;

        // While a dodge or dash runs, its velocity is applied each tick and the final tick uses
        // 35% of it to ease out. The early return skips landing and flight handling but keeps the
        // landing history current.
        if (dashTicks > 0) {
            dashTicks--;
            Vec3 v = dashTicks == 0 ? dashVelocity.scale(0.35) : dashVelocity;
            // In the air on foot, the higher of the dash's and the current vertical speed is kept:
            // dash y 0 while rising at 0.4 keeps 0.4, while falling at -0.5 gives 0.
            if (!flying && !p.onGround()) v = new Vec3(v.x, Math.max(v.y, p.getDeltaMovement().y), v.z);
            p.setDeltaMovement(v);
            if (!flying && dashTicks == 0) p.setDeltaMovement(v.x, p.getDeltaMovement().y, v.z);
            lastVerticalSpeed = p.getDeltaMovement().y;
            wasOnGround = p.onGround();
            return;
        }

        if (!flying) {
            // The fast flag is cleared locally without a packet, so a later flight sends
            // FLIGHT_FAST again when sprinting.
            if (fastSent) { fastSent = false; }
            // Landing detection -> server decides whether it qualifies as an air slam.
            if (!wasOnGround && p.onGround() && lastVerticalSpeed < -1.0) {
                send(ActionType.LANDED, (int) Math.min(600, -lastVerticalSpeed * 100));
            }
            lastVerticalSpeed = p.getDeltaMovement().y;
            wasOnGround = p.onGround();
            return;
        }

        // Movement-locking states: damp the current motion instead of steering.
        if (ClientState.localHas(RuntimeState.FLAG_STUNNED) || ClientState.localHas(RuntimeState.FLAG_TRANSFORMING)) {
            // Motion decays by 30% per tick. This return also leaves lastVerticalSpeed and
            // wasOnGround unchanged.
            p.setDeltaMovement(p.getDeltaMovement().scale(0.7));
            return;
        }

        // ── immediate local flight input motion ──
        boolean inScreen = mc.gui.screen() != null;
        // Each axis is -1, 0 or 1; opposite keys held together cancel to 0.
        float forward = inScreen ? 0 : ((mc.options.keyUp.isDown() ? 1 : 0) - (mc.options.keyDown.isDown() ? 1 : 0));
        float strafe = inScreen ? 0 : ((mc.options.keyLeft.isDown() ? 1 : 0) - (mc.options.keyRight.isDown() ? 1 : 0));
        float vert = inScreen ? 0 : ((mc.options.keyJump.isDown() ? 1 : 0) - (mc.options.keyShift.isDown() ? 1 : 0));
        boolean fastNow = !inScreen && mc.options.keySprint.isDown() && forward > 0;
        if (fastNow != fastSent) {
            fastSent = fastNow;
            send(ActionType.FLIGHT_FAST, fastNow ? 1 : 0);
        }
        double yaw = Math.toRadians(p.getYRot());
        double pitch = Math.toRadians(p.getXRot());
        // Look direction from yaw and pitch; a positive pitch (looking down) gives a negative y.
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 left = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        Vec3 desired = look.scale(forward).add(left.scale(strafe)).add(0, vert, 0);
        // Only vectors longer than 1 are normalized, so diagonal input is not faster and
        // single-axis input keeps full length.
        if (desired.lengthSqr() > 1) desired = desired.normalize();

        GameplayConfig gp = ConfigManager.gameplay();
        Fighter f = Fighter.of(p);
        // Fast flight needs both the runtime fastFlight flag and local sprint-forward input.
        boolean fast = rt.fastFlight && fastNow;
        double speed = DerivedStats.flightSpeed(d.stats(), fast, f.speedMultiplier(),
                gp.baseFlightSpeed, gp.fastFlightSpeed, gp.flightSpeedPerLevel, gp.maxFlightSpeed);
        // Some states slow flight to a quarter of its speed.
        if (ClientState.localHas(RuntimeState.FLAG_CHARGING)
                || ClientState.localHas(RuntimeState.FLAG_SKILL_CHARGING)
                || ClientState.localHas(RuntimeState.FLAG_BEAM_FIRING)) {
            speed *= 0.25;
        }

        Vec3 cur = p.getDeltaMovement();
        Vec3 target = desired.scale(speed);
        // Each tick closes this fraction of the gap to the target velocity: 0.16 when fast, 0.30
        // normally, 0.35 with no input to brake. From rest toward 1.0 at 0.30 this gives 0.30,
        // then 0.51, then 0.657.
        double accel = desired.lengthSqr() > 0.0001 ? (fast ? 0.16 : 0.30) : 0.35;
        Vec3 next = cur.add(target.subtract(cur).scale(accel));
        p.setDeltaMovement(next);
        // Cleared each flying tick so a flight does not build up vanilla fall distance.
        p.resetFallDistance();

        // Touch ground while flying + descending -> let the server end flight and check air-slam.
        // Flight ends locally at once, so the toggle is not sent again before the server's state
        // comes back.
        if (p.onGround() && vert < 0) {
            rt.flying = false;
            send(ActionType.FLIGHT_TOGGLE, 0);
            // Strength is 100 per unit of vertical speed plus 50 per unit of horizontal speed,
            // capped at 600: y -1.2 with horizontal 2.0 gives 220.
            send(ActionType.LANDED, (int) Math.min(600, Math.abs(cur.y) * 100 + cur.horizontalDistance() * 50));
        }
        // Uses the velocity just set, not the speed measured after the move.
        lastVerticalSpeed = next.y;
        wasOnGround = p.onGround();
    }

    /** When true the vanilla movement keys should not steer us this tick (we own movement). */
    public static boolean suppressMovement() {
        // True during any dodge or dash tick as well as while stunned or transforming.
        return ClientState.localHas(RuntimeState.FLAG_STUNNED)
                || ClientState.localHas(RuntimeState.FLAG_TRANSFORMING)
                || dashTicks > 0;
    }

    public static boolean flyingLocally() {
        Minecraft mc = Minecraft.getInstance();
        // Reads the same runtime flag that tickMovement clears locally on landing.
        return mc.player != null && Services.PLATFORM.playerData(mc.player).runtime().flying;
    }

    /**
     * Clears local input, lock-on, replicated state, skins, server config and client forms;
     * lock-on is reset without a release packet.
     */
    public static void onDisconnect() {
        stance = charging = guarding = false;
        attackHold = -1;
        Arrays.fill(SKILL_HELD, false);
        dashTicks = 0;
        LockOn.reset();
        ClientState.clear();
        CustomSkins.clear();
        ConfigManager.clearServerConfig();
        FormRegistry.clearClient();
    }
}
