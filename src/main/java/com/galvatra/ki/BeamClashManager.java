/*
 * Tracks beam-versus-beam clashes on the server. detect pairs a firing beam with an opposing
 * nearby beam whose segment comes close enough, and start registers a Clash in a shared
 * insertion-ordered map and binds both owners' RuntimeState to it. tick then advances every clash
 * once per server tick: each side's power moves a shared balance until it reaches +1 or -1, a
 * participant dies, or the time limit passes. Players steer the balance through timed pulses and
 * through holding, which spends ki, while onAttacked staggers them. Every ending goes through
 * Clash.resolve, which unbinds the owners, explodes at the contact point and broadcasts phase 2,
 * and the clash is dropped from the map around that call.
 */
package com.galvatra.ki;

import com.galvatra.Tenkaichi;
import com.galvatra.anim.AnimClip;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.Fighter;
import com.galvatra.config.ConfigManager;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.network.Packets;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.stats.StatType;
import com.galvatra.training.TrainingSystem;
import com.galvatra.world.DestructionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Authoritative resolution for beam-vs-beam contact. */
public final class BeamClashManager {
    /**
     * Pulse timing repeats every 16 ticks counted from the clash start; phases within PULSE_WINDOW
     * of a cycle boundary count as on-beat, i.e. phases 0-3 and 13-15, which is 7 of every 16.
     */
    public static final int PULSE_PERIOD = 16;
    public static final int PULSE_WINDOW = 3;
    /**
     * tick only tests elapsed > MAX_TICKS, so a clash that never tips becomes a draw at elapsed
     * 261.
     */
    public static final int MAX_TICKS = 260;

    /**
     * Keyed by clash id; insertion order means clashes are ticked in the order they started.
     */
    private static final Map<Integer, Clash> CLASHES = new LinkedHashMap<>();
    /**
     * Incremented once per clash and never reset, not even by stopAll.
     */
    private static int nextId = 1;

    private BeamClashManager() {}

    /**
     * Only firing beams that are not already clashing can start a clash. At most one clash
     * starts per call.
     */
    public static void detect(ServerLevel level, KiBeamEntity beam) {
        // Only the calling beam's state is checked here; its own technique's clashable flag is
        // not.
        if (beam.state() != KiBeamEntity.STATE_FIRING || find(beam) != null) {
            return;
        }
        Vec3 a0 = beam.head();
        // The box query is only a broad filter, reaching radius + 86 blocks around the head on
        // each axis; the exact segment test below decides contact.
        double scan = beam.radius() + 6.0;
        List<KiBeamEntity> nearby = level.getEntitiesOfClass(KiBeamEntity.class,
                new AABB(a0, a0).inflate(scan + 80.0), b -> b != beam && b.isAlive());
        for (KiBeamEntity other : nearby) {
            if (other.state() != KiBeamEntity.STATE_FIRING || other.ownerId() == beam.ownerId() || !other.technique().clashable()
                    || find(other) != null) {
                continue;
            }
            // Rejects beams that are not roughly facing each other; with unit directions a head-on
            // pair gives -1, and the cutoff needs an angle beyond about 107 degrees.
            if (beam.direction().dot(other.direction()) > -0.3) {
                continue;
            }
            // Each beam is treated as the segment from its entity position to its head.
            double distance = closestDistance(beam.position(), beam.head(), other.position(), other.head());
            // Contact needs the segments to come within the two radii plus 1.5, e.g. radii 1 and 2
            // allow a gap of up to 4.5.
            if (distance <= beam.radius() + other.radius() + 1.5) {
                start(level, beam, other);
                return;
            }
        }
    }

    /**
     * Approximate closest distance between segments a0-a1 and b0-b1: s is the infinite-line
     * solution on the first segment clamped to [0,1], then t is recomputed from that s and
     * clamped. For a from (0,0,0) to (10,0,0) and b from (5,3,0) to (5,-3,0): a=100, b=0, c=36,
     * d=-50, e=18, so s=1800/3600=0.5 and t=18/36=0.5, both points are (5,0,0) and the distance is
     * 0.
     */
    private static double closestDistance(Vec3 a0, Vec3 a1, Vec3 b0, Vec3 b1) {
        Vec3 u = a1.subtract(a0);
        Vec3 v = b1.subtract(b0);
        Vec3 w = a0.subtract(b0);
        double a = u.dot(u);
        double b = u.dot(v);
        double c = v.dot(v);
        double d = u.dot(w);
        double e = v.dot(w);
        double denom = a * c - b * b;
        // Parallel or degenerate segments (denom near 0) fall back to s=0, the start of the first
        // segment; t then falls back to 0 when the second segment has no length.
        double s = denom < 1.0e-6 ? 0.0 : Mth.clamp((b * e - c * d) / denom, 0.0, 1.0);
        double t = c < 1.0e-6 ? 0.0 : Mth.clamp((b * s + e) / c, 0.0, 1.0);
        Vec3 pa = a0.add(u.scale(s));
        Vec3 pb = b0.add(v.scale(t));
        return pa.distanceTo(pb);
    }

    /**
     * Ids start at 1, so a cleared clashId of -1 never matches. The clashing state stops detect
     * from pairing these beams again. Side +1 is a and side -1 is b, matching the sign of balance.
     */
    private static void start(ServerLevel level, KiBeamEntity a, KiBeamEntity b) {
        // The start game time is the origin for the pulse rhythm in applyPulse, power and
        // broadcast.
        Clash clash = new Clash(nextId++, level, a, b, level.getGameTime());
        CLASHES.put(clash.id, clash);
        a.setState(KiBeamEntity.STATE_CLASHING);
        b.setState(KiBeamEntity.STATE_CLASHING);
        bind(a.owner(), clash.id, 1);
        bind(b.owner(), clash.id, -1);
        // With balance still 0 the contact point is the midpoint, and both beams are shortened and
        // turned to meet there.
        clash.updatePoint();
        broadcast(clash, 0);
        level.playSound(null, clash.point.x, clash.point.y, clash.point.z, ModSounds.CLASH_LOOP.get(),
                SoundSource.PLAYERS, 2.0f, 1.0f);
    }

    /**
     * clashHolding starts true, so a player owner invests ki from the first tick until
     * setHolding(false) is called.
     */
    private static void bind(@Nullable LivingEntity owner, int id, int side) {
        if (owner == null) {
            return;
        }
        RuntimeState rt = CombatSystem.runtime(owner);
        if (rt != null) {
            rt.clashId = id;
            rt.clashSide = side;
            rt.clashHolding = true;
            rt.stateDirty = true;
        }
    }

    /**
     * Only clashId and clashSide are reset; surge, stagger and holding values are left as they
     * were, and clashId -1 stops onAttacked and KiSystem.chargeStart from treating the owner as
     * clashing.
     */
    private static void unbind(@Nullable LivingEntity owner) {
        if (owner == null) {
            return;
        }
        RuntimeState rt = CombatSystem.runtime(owner);
        if (rt != null) {
            rt.clashId = -1;
            rt.clashSide = 0;
            rt.stateDirty = true;
        }
    }

    /**
     * Linear scan that compares beams by identity; returns the first clash holding the beam.
     */
    private static @Nullable Clash find(KiBeamEntity beam) {
        for (Clash clash : CLASHES.values()) {
            if (clash.a == beam || clash.b == beam) {
                return clash;
            }
        }
        return null;
    }

    public static void tick(MinecraftServer server) {
        if (CLASHES.isEmpty()) {
            return;
        }
        var finished = new ArrayList<Clash>();
        for (Clash clash : CLASHES.values()) {
            // A clash that throws is resolved as a draw, so one failing clash does not stop the
            // others from ticking.
            try {
                if (clash.tick()) {
                    finished.add(clash);
                }
            } catch (RuntimeException e) {
                Tenkaichi.LOG.error("Beam clash {} failed and was resolved as a draw", clash.id, e);
                clash.resolve(0);
                finished.add(clash);
            }
        }
        // Removal happens after the loop so the map is not modified while it is being iterated.
        for (Clash done : finished) {
            CLASHES.remove(done.id);
        }
    }

    public static void pulse(ServerPlayer player, long now) {
        RuntimeState rt = PlayerManager.data(player).runtime();
        // A cleared clashId of -1, or an id that is no longer in the map, finds nothing and the
        // press is ignored.
        Clash clash = CLASHES.get(rt.clashId);
        if (clash == null) {
            return;
        }
        applyPulse(rt, clash, now);
    }

    /**
     * Presses closer than 6 ticks apart are punished with a 6-tick stagger. Otherwise the phase
     * within the 16-tick rhythm decides: with start 100, a press at 115 has phase 15, which is
     * on-beat and gives an 8-tick surge, while a press at 108 has phase 8 and gives a stagger.
     */
    static void applyPulse(RuntimeState rt, Clash clash, long now) {
        if (now - rt.lastClashPulse < 6) {
            rt.clashStaggerUntil = now + 6; // 0.3 s anti-spam penalty
            // Refreshing lastClashPulse on spam means continued mashing keeps triggering the
            // penalty.
            rt.lastClashPulse = now;
            return;
        }
        rt.lastClashPulse = now;
        long phase = (now - clash.start) % PULSE_PERIOD;
        if (phase <= PULSE_WINDOW || phase >= PULSE_PERIOD - PULSE_WINDOW) {
            rt.clashSurgeUntil = now + 8;
        } else {
            rt.clashStaggerUntil = now + 6;
        }
    }

    public static void setHolding(LivingEntity owner, boolean holding) {
        RuntimeState rt = CombatSystem.runtime(owner);
        if (rt != null) {
            rt.clashHolding = holding;
        }
    }

    /**
     * The removed beam's side loses: a removed a gives -1, so b wins. The iterator's remove is
     * used because the map is being iterated.
     */
    public static void onBeamRemoved(KiBeamEntity beam) {
        var it = CLASHES.values().iterator();
        while (it.hasNext()) {
            Clash clash = it.next();
            if (clash.a == beam || clash.b == beam) {
                clash.resolve(clash.a == beam ? -1 : 1);
                it.remove();
            }
        }
    }

    public static void onLeave(ServerPlayer player) {
        RuntimeState rt = PlayerManager.data(player).runtime();
        // Removing before resolve keeps tick from processing this clash again; the leaving
        // player's side loses.
        Clash clash = CLASHES.remove(rt.clashId);
        if (clash != null) {
            clash.resolve(rt.clashSide > 0 ? -1 : 1);
        }
    }

    public static void onAttacked(LivingEntity target, long now) {
        RuntimeState rt = CombatSystem.runtime(target);
        if (rt != null && rt.clashId >= 0) {
            // Being hit while clashing staggers for at least 20 ticks; max keeps a longer stagger
            // that is already running.
            rt.clashStaggerUntil = Math.max(rt.clashStaggerUntil, now + 20);
        }
    }

    /**
     * Drops every clash without calling resolve, so no owner is unbound and no beam is faded or
     * exploded here.
     */
    public static void stopAll() {
        CLASHES.clear();
    }

    /**
     * Sent to players within 160 blocks of the contact point, including the balance and the
     * current position in the 16-tick rhythm so clients can show the beat; phase is 0 at start, 1
     * while running and 2 at the end.
     */
    private static void broadcast(Clash clash, int phase) {
        Vec3 p = clash.point;
        DestructionManager.sendNear(clash.level, p, 160.0,
                new Packets.Clash(clash.id, clash.a.ownerId(), clash.b.ownerId(), (float) clash.balance, phase,
                        (int) ((clash.level.getGameTime() - clash.start) % PULSE_PERIOD), p.x, p.y, p.z));
    }

    static final class Clash {
        final int id;
        final ServerLevel level;
        final KiBeamEntity a;
        final KiBeamEntity b;
        final long start;
        /**
         * Positive values favour side a and negative values favour side b; the clash ends once it
         * reaches +1 or -1.
         */
        double balance;
        Vec3 point = Vec3.ZERO;

        Clash(int id, ServerLevel level, KiBeamEntity a, KiBeamEntity b, long start) {
            this.id = id;
            this.level = level;
            this.a = a;
            this.b = b;
            this.start = start;
        }

        void updatePoint() {
            // Maps balance onto the line from a's origin to b's origin: balance 0 gives the
            // midpoint, 1 gives 95% of the way toward b, and 0.5 gives t=0.725, so a's beam grows
            // and b's shrinks.
            double t = 0.5 + 0.45 * balance;
            Vec3 oa = a.position();
            Vec3 ob = b.position();
            point = oa.add(ob.subtract(oa).scale(t));
            a.setLength((float) oa.distanceTo(point));
            b.setLength((float) ob.distanceTo(point));
            // Re-aiming both beams at the moving point keeps them meeting head-on as it slides.
            a.setDirection(point.subtract(oa));
            b.setDirection(point.subtract(ob));
        }

        boolean tick() {
            long now = level.getGameTime();
            LivingEntity ownerA = a.owner();
            LivingEntity ownerB = b.owner();
            if (!a.isAlive() || !b.isAlive() || ownerA == null || ownerB == null
                    || !ownerA.isAlive() || !ownerB.isAlive()) {
                // Side a wins only if both its owner and its beam are still alive; in every other
                // case, including when both sides fail, b wins.
                resolve(ownerA != null && ownerA.isAlive() && a.isAlive() ? 1 : -1);
                return true;
            }

            double pa = power(ownerA, a, now);
            double pb = power(ownerB, b, now);
            // Normalised difference in [-1,1]: pa=300 and pb=100 give 0.5, adding 0.0175 per tick
            // plus noise of at most 0.002, so a steady 0.5 edge reaches balance 1 in about 57
            // ticks.
            double delta = (pa - pb) / Math.max(0.001, pa + pb);
            balance += delta * 0.035 + (level.getRandom().nextDouble() - 0.5) * 0.004;
            updatePoint();

            long elapsed = now - start;
            // Network updates go out every 4 ticks, shockwave effects every 8 and sound plus push
            // animations every 20, all counted from the start tick.
            if (elapsed % 4 == 0) {
                broadcast(this, 1);
            }
            if (elapsed % 8 == 0) {
                CombatSystem.fx(a, CombatFxKind.SHOCKWAVE, ownerA, ownerB, point, 1.5f);
            }
            if (elapsed % 20 == 0) {
                level.playSound(null, point.x, point.y, point.z, ModSounds.CLASH_LOOP.get(), SoundSource.PLAYERS,
                        2.0f, 0.9f + (float) Math.abs(balance) * 0.3f);
                CombatSystem.anim(ownerA, AnimClip.CLASH_PUSH, 20, 0);
                CombatSystem.anim(ownerB, AnimClip.CLASH_PUSH, 20, 0);
            }

            // The win checks run before the time limit, so a side that tips the balance on the
            // final tick still wins.
            if (balance >= 1.0) {
                resolve(1);
                return true;
            }
            if (balance <= -1.0) {
                resolve(-1);
                return true;
            }
            if (elapsed > MAX_TICKS) {
                resolve(0);
                return true;
            }
            return false;
        }

        /**
         * Power is a product of factors, so any factor near zero weakens the whole side. For
         * players this call also spends ki when holding, so it is not free of side effects.
         */
        double power(LivingEntity owner, KiBeamEntity beam, long now) {
            Fighter fighter = Fighter.of(owner);
            RuntimeState rt = CombatSystem.runtime(owner);
            Technique technique = beam.technique();
            // A full charge (ratio 1) gives 1.5 times baseDamage; no charge gives 0.5 times.
            double base = technique.baseDamage() * (0.5 + beam.chargeRatio());
            // Example: KI_OUTPUT 20 and SPIRIT 10 give 1 + 1.0 + 0.15 = 2.15.
            double stat = 1.0 + fighter.stat(StatType.KI_OUTPUT) * 0.05 + fighter.stat(StatType.SPIRIT) * 0.015;
            double form = fighter.kiMultiplier(ConfigManager.balance());
            double invest = 1.0;
            double stamina = 1.0;
            if (owner instanceof Player player) {
                PlayerData data = PlayerManager.data(player);
                double maxKi = Math.max(1.0, data.runtime().cachedMaxKi);
                // Holding with ki left costs 1.2% of max ki every tick for full investment; not
                // holding gives 0.55 with ki left, or 0.30 once ki is empty.
                if (rt != null && rt.clashHolding && data.ki() > 0.0) {
                    data.setKi(Math.max(0.0, data.ki() - maxKi * 0.012));
                    rt.vitalsDirty = true;
                    invest = 1.0;
                } else {
                    invest = data.ki() > 0.0 ? 0.55 : 0.30;
                }
                // Scales from 0.6 at empty stamina up to 1.0 at full.
                stamina = 0.6 + 0.4 * Mth.clamp(data.stamina() / Math.max(1.0, data.runtime().cachedMaxStamina),
                        0.0, 1.0);
            } else if (rt != null) {
                long phase = (now - start) % PULSE_PERIOD;
                double skill = Math.min(0.9, 0.25 + fighter.stat(StatType.MARTIAL_ARTS) * 0.01);
                if (phase == 1 && owner.getRandom().nextDouble() < skill) {
                    rt.clashSurgeUntil = now + 8;
                }
                invest = 0.85;
            }
            // Surge and stagger can both be active at once, giving 1.45 × 0.65 ≈ 0.94.
            double surge = rt != null && rt.clashSurgeUntil > now ? 1.45 : 1.0;
            double stagger = rt != null && rt.clashStaggerUntil > now ? 0.65 : 1.0;
            // Scales from 0.7 near zero health up to 1.0 at full health.
            double health = 0.7 + 0.3 * owner.getHealth() / Math.max(1.0f, owner.getMaxHealth());
            // The battle-power term is sqrt(BP/1000) with BP floored at 1: 4000 gives 2.0 and 250
            // gives 0.5.
            return base * stat * form * invest * stamina * surge * stagger * health
                    * Math.sqrt(Math.max(1.0, fighter.battlePower()) / 1000.0);
        }

        /**
         * winner is +1 for side a, -1 for side b and 0 for a draw.
         */
        void resolve(int winner) {
            LivingEntity ownerA = a.owner();
            LivingEntity ownerB = b.owner();
            BeamClashManager.unbind(ownerA);
            BeamClashManager.unbind(ownerB);
            // The explosion grows with the larger beam: radius 2 gives 7.5.
            double strength = Math.max(a.radius(), b.radius()) * 3.0 + 1.5;
            if (winner == 0) {
                // A draw explodes slightly larger with no owner credited, dealing both base
                // damages combined, and both beams fade.
                DestructionManager.explode(level, point, strength + 1.0, null,
                        a.technique().baseDamage() + b.technique().baseDamage(), 1.0);
                a.fade();
                b.fade();
            } else {
                KiBeamEntity win = winner > 0 ? a : b;
                KiBeamEntity lose = winner > 0 ? b : a;
                lose.onClashLost();
                // The winning beam's payoff grows with how far the balance tipped: about 0.8 when
                // won on balance, and less for wins by forfeit at a smaller balance.
                win.onClashWon(0.4 + Math.abs(balance) * 0.4);
                DestructionManager.explode(level, point, strength, win.owner(), win.technique().baseDamage() * 0.5, 0.6);
                if (win.owner() instanceof ServerPlayer player) {
                    // Only ServerPlayer owners gain SPIRIT training: 6.0 for the winner and 2.5
                    // for the loser.
                    TrainingSystem.passiveGain(player, PlayerManager.data(player), "beam_clash", StatType.SPIRIT, 6.0);
                }
                if (lose.owner() instanceof ServerPlayer player) {
                    TrainingSystem.passiveGain(player, PlayerManager.data(player), "beam_clash", StatType.SPIRIT, 2.5);
                }
            }
            // Sent after the point has reached its final position, so clients see where the clash
            // ended.
            broadcast(this, 2);
        }
    }
}
