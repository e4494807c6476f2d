/*
 * Handles energy blasts on the server: each impact deals area damage, sends an effect packet and
 * plays a sound, then, if destruction is allowed, builds a carve job from a noisy sphere or a
 * bowl-shaped crater. Jobs hold nearest-first target lists and resume across ticks, drawing down a
 * per-tick block budget that tick refills and that both new impacts and queued jobs share. In
 * regenerating mode every removed or scorched block gets a timed restore entry, and tick puts
 * blocks back once due, provided the block still matches what the carve left. restoreAll drops
 * pending jobs and restores everything at once.
 */
package com.galvatra.world;

import com.galvatra.Tenkaichi;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.DamageMath;
import com.galvatra.combat.Fighter;
import com.galvatra.combat.TenkaichiDamage;
import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.config.GameplayConfig;
import com.galvatra.config.TenkaichiConfig;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModSounds;
import com.galvatra.stats.StatType;
import com.galvatra.training.TrialManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Server-side energy impacts: area damage, effects and terrain destruction.
 *
 * Block breakage is budgeted per tick, resumable across ticks, dimension-blacklisted,
 * respects claims and a hardness cap, and can be reversed through a regeneration queue.
 */
public final class DestructionManager {
    /**
     * Once this many jobs are queued, impact still applies damage and effects but skips terrain
     * work.
     */
    private static final int MAX_JOBS = 64;
    /**
     * Battle power at which the blast scale is exactly 1.0, since log10 of a ratio of 1 is zero.
     */
    private static final double REFERENCE_BATTLE_POWER = 5000.0;
    /**
     * Pending block restores in insertion order; tick drains only from the front, and only while
     * the front entry's time has passed.
     */
    private static final Deque<Restore> RESTORE = new ArrayDeque<>();
    /**
     * Carve jobs in arrival order; only the head job runs until it finishes or the budget is
     * spent.
     */
    private static final Deque<Job> JOBS = new ArrayDeque<>();

    /**
     * Blocks still allowed this tick, shared by tick and impact and reduced by Job.run; this
     * starting value applies only before the first tick.
     */
    private static int budgetLeft = 1500;

    private DestructionManager() {}

    public static void tick(MinecraftServer server) {
        // Refilled each tick rather than accumulated, so unused budget from the previous tick is
        // lost.
        budgetLeft = ConfigManager.gameplay().maxDestructionBlocksPerTick;
        // Wall-clock milliseconds, matching Job.expire, so regeneration timing does not follow
        // game ticks or pauses.
        long now = System.currentTimeMillis();

        // At most 200 restores per tick, independent of the block budget.
        for (int i = 0; !RESTORE.isEmpty() && RESTORE.peekFirst().at <= now && i < 200; i++) {
            Restore r = RESTORE.pollFirst();
            restore(server, r);
        }

        // A job that returns false has always spent the whole budget it was given, so budgetLeft
        // reaches zero and this loop ends instead of spinning.
        while (budgetLeft > 0 && !JOBS.isEmpty()) {
            Job job = JOBS.peekFirst();
            ServerLevel level = server.getLevel(job.dimension);
            // A job whose dimension has no loaded level is dropped without running further.
            if (level == null || job.run(level, budgetLeft)) JOBS.pollFirst();
        }
    }

    public static int pendingJobs() {
        return JOBS.size();
    }

    public static void restoreAll(MinecraftServer server) {
        // Clearing jobs first stops any further carving; restores then run regardless of their due
        // time.
        JOBS.clear();
        int count = 0;
        while (!RESTORE.isEmpty()) {
            restore(server, RESTORE.pollFirst());
            // Counts every entry processed, including ones restore skipped because the level or
            // chunk was unavailable or the block had changed.
            count++;
        }
        if (count > 0) Tenkaichi.LOG.info("Restored {} blocks from temporary battle damage", count);
    }

    private static void restore(MinecraftServer server, Restore r) {
        ServerLevel level = server.getLevel(r.dimension);
        // Skipped entries are discarded, not requeued, so such a block stays as it is.
        if (level == null || !level.isLoaded(r.pos)) return;
        // Compared by identity, so any different state at the position, even the same block with
        // other properties, cancels the restore.
        if (level.getBlockState(r.pos) != r.expected) return; // something rebuilt or replaced it
        level.setBlock(r.pos, r.state, Block.UPDATE_ALL);
    }

    /**
     * The state a new restore at pos puts back. A restore still pending there, whose carve left
     * the block as it is now, hands over its original and is dropped; otherwise a second blast
     * that carves or scorches the first one's scorch block would bring that block back for good.
     */
    private static BlockState original(ServerLevel level, BlockPos pos, BlockState state) {
        // Example: a crater scorches stone into blackstone, queuing a restore of stone expecting
        // blackstone; a second blast then carves that blackstone, state here is blackstone, the
        // old entry is removed and stone is returned, so the new entry brings back stone. Each
        // call scans the whole queue.
        for (Iterator<Restore> it = RESTORE.iterator(); it.hasNext(); ) {
            Restore r = it.next();
            if (r.dimension.equals(level.dimension()) && r.pos.equals(pos) && r.expected == state) {
                it.remove();
                return r.state;
            }
        }
        return state;
    }

    // ──────────────────────────────────────────────────────────────────────
    // Battle power → blast scale
    // ──────────────────────────────────────────────────────────────────────

    /** Log-scaled multiplier on explosion radius from the caster's BattlePower. */
    public static double battlePowerScale(@Nullable LivingEntity source) {
        // No source, or scaling disabled in config, leaves the radius unchanged.
        if (source == null || !ConfigManager.gameplay().scaleExplosionsWithBattlePower) return 1.0;
        double power = Fighter.of(source).battlePower();
        // Example: power 5000 gives ratio 1 and scale 1.0; power 500,000 gives ratio 100 and scale
        // 1.6. The ratio clamps 0.1 and 1,000,000 map to exactly 0.7 and 2.8, the same bounds as
        // the outer clamp.
        double ratio = Math.max(0.1, Math.min(1_000_000.0, power / REFERENCE_BATTLE_POWER));
        return Math.max(0.7, Math.min(2.8, 1.0 + 0.3 * Math.log10(ratio)));
    }

    /** Battle-power scale applied to a blast radius, hard-capped by config. */
    public static double scaledRadius(@Nullable LivingEntity source, double baseRadius) {
        double cap = ConfigManager.gameplay().maxExplosionRadius;
        // The 0.5 floor wins over a configured cap below 0.5. Example: base 4 at scale 1.6 gives
        // 6.4 unless the cap is lower.
        return Math.max(0.5, Math.min(cap, baseRadius * battlePowerScale(source)));
    }

    // ──────────────────────────────────────────────────────────────────────
    // Impacts
    // ──────────────────────────────────────────────────────────────────────

    /**
     * A sphere of energy detonating at {@code center}.
     *
     * @param baseDamage  raw ability damage before defense resolution
     * @param chargeRatio how charged the blast fired from
     */
    public static void explode(ServerLevel level, Vec3 center, double radius, @Nullable LivingEntity source,
                               double baseDamage, double chargeRatio) {
        impact(level, center, radius, source, baseDamage, chargeRatio, false);
    }

    /** A grounded eruption — terrain is excavated into a bowl below the blast. */
    public static void crater(ServerLevel level, Vec3 center, double radius, @Nullable LivingEntity source,
                              double baseDamage, double chargeRatio) {
        impact(level, center, radius, source, baseDamage, chargeRatio, true);
    }

    private static void impact(ServerLevel level, Vec3 center, double radius, @Nullable LivingEntity source,
                               double baseDamage, double chargeRatio, boolean crater) {
        TenkaichiConfig cfg = ConfigManager.get();
        GameplayConfig gp = cfg.gameplay;
        BalanceConfig balance = cfg.balance;
        // Scaled once here; the same r drives damage reach, effect size, sound and terrain shape.
        double r = scaledRadius(source, radius);

        // Damage reaches a quarter beyond the blast radius but never past 20, e.g. r 8 gives 10
        // and r 20 gives 20.
        damageArea(level, center, Math.min(r * 1.25, 20.0), source, baseDamage, chargeRatio, balance);

        // Players within 128 plus four blocks per radius unit receive the effect, e.g. r 8 reaches
        // 160 blocks; -1 marks a missing source entity.
        sendNear(level, center, 128 + r * 4.0, new Packets.CombatFx(CombatFxKind.EXPLOSION.ordinal(),
                source == null ? -1 : source.getId(), -1, center.x, center.y, center.z, (float) r));

        // Volume grows with radius up to 6 (reached at r 10); craters pitch 0.6 to 0.8, plain
        // explosions 0.8 to 1.0.
        level.playSound(null, center.x, center.y, center.z, ModSounds.EXPLOSION.get(), SoundSource.PLAYERS,
                (float) Math.min(6.0, 1.0 + r * 0.5), (crater ? 0.6f : 0.8f) + level.getRandom().nextFloat() * 0.2f);

        TenkaichiConfig.DestructionMode mode = cfg.destruction();
        // Everything after this point only affects terrain; damage and effects above have already
        // happened.
        if (mode == TenkaichiConfig.DestructionMode.OFF || mode == TenkaichiConfig.DestructionMode.VISUAL) return;
        if (TrialManager.isRealm(level)) return;
        if (gp.destructionDimensionBlacklist.contains(level.dimension().identifier().toString())) return;
        boolean playerSource = source instanceof Player;
        // Player-caused blasts ignore the mob griefing rule; any other source, including none,
        // needs it enabled.
        if (!playerSource && !level.getGameRules().get(GameRules.MOB_GRIEFING)) return;
        if (JOBS.size() >= MAX_JOBS) return;

        boolean regen = mode == TenkaichiConfig.DestructionMode.REGENERATING;
        Job job = crater
                ? craterJob(level, center, r, source, regen, gp)
                : sphereJob(level, center, r, source, regen, gp);
        // Start immediately within this tick's budget; leftovers resume next tick
        if (!job.run(level, budgetLeft)) JOBS.addLast(job);
    }

    private static void damageArea(ServerLevel level, Vec3 center, double radius,
                                   @Nullable LivingEntity source, double baseDamage, double chargeRatio,
                                   BalanceConfig balance) {
        // Zero or negative damage skips knockback and stun as well.
        if (baseDamage <= 0) return;
        Fighter attacker = source == null ? null : Fighter.of(source);
        // The box is only a cube prefilter; the exact spherical distance check follows below.
        AABB box = new AABB(center, center).inflate(radius);
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class, box,
                e -> e.isAlive() && !e.isSpectator());
        for (LivingEntity victim : victims) {
            // With no source, every living non-spectator in range is hit, with no harm check.
            if (source != null && (victim == source || !CombatSystem.canHarm(source, victim))) continue;
            double dist = victim.getBoundingBox().getCenter().distanceTo(center);
            if (dist > radius) continue;

            // Damage scales from 1.0 at the centre down to 0.4 at the edge; halfway out gives 0.7.
            double falloff = 1.0 - (dist / radius) * 0.6;
            Fighter defender = Fighter.of(victim);
            double raw;
            // Without an attacker the base damage is used as is, with no ki output or charge
            // scaling.
            if (attacker == null) {
                raw = baseDamage;
            } else {
                raw = DamageMath.ki(baseDamage, attacker.stat(StatType.KI_OUTPUT), chargeRatio,
                        attacker.kiMultiplier(balance), balance);
            }
            raw *= falloff;

            RuntimeState rt = CombatSystem.runtime(victim);
            DamageMath.GuardState guard = rt != null && rt.guarding ? DamageMath.GuardState.GUARD : DamageMath.GuardState.NONE;
            // The guard state is read first, but invulnerable victims are skipped entirely: no
            // damage, knockback or stun.
            if (rt != null && rt.invulnerableUntil > level.getGameTime()) continue;

            // Without an attacker the defender's own battle power stands in on both sides of the
            // comparison.
            double damage = DamageMath.finalDamage(raw,
                    attacker == null ? defender.battlePower() : attacker.battlePower(),
                    defender.battlePower(), defender.stat(StatType.DEFENSE),
                    defender.defenseMultiplier(balance), guard, defender.fatigue(), balance);
            // Spirit cuts damage by 0.2% per point, capped at 50% from 250 spirit on; e.g. spirit
            // 100 removes 20%.
            damage *= 1.0 - Math.min(0.5, defender.stat(StatType.SPIRIT) * 0.002);

            TenkaichiDamage.hurt(victim, level, TenkaichiDamage.source(level, TenkaichiDamage.KI_EXPLOSION, source, source), (float) damage);

            Vec3 away = victim.position().subtract(center);
            // A victim almost exactly at the centre gets no push, since the direction could not be
            // normalized.
            if (away.lengthSqr() > 1.0E-4) {
                // Push strength runs from 1.2 at the centre to 0.72 at the edge, with up to 0.3
                // extra lift.
                away = away.normalize().scale(0.4 + falloff * 0.8).add(0, 0.3 * falloff, 0);
                CombatSystem.knockback(victim, away);
            }
            if (rt != null) {
                rt.lastCombat = level.getGameTime();
                rt.charging = false;
                // Stuns for at least 8 ticks from now without shortening a longer existing stun.
                rt.stunnedUntil = Math.max(rt.stunnedUntil, level.getGameTime() + 8);
            }
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // Crater shapes
    // ──────────────────────────────────────────────────────────────────────

    private static Job sphereJob(ServerLevel level, Vec3 center, double radius,
                                 @Nullable LivingEntity source, boolean regen, GameplayConfig gp) {
        RandomSource random = level.getRandom();
        BlockPos origin = BlockPos.containing(center);
        int ri = (int) Math.ceil(radius);
        List<BlockPos> targets = new ArrayList<>();
        for (int dy = -ri; dy <= ri; dy++) {
            for (int dx = -ri; dx <= ri; dx++) {
                for (int dz = -ri; dz <= ri; dz++) {
                    // Noisy sphere: jittered radius keeps edges organic
                    double noise = 0.75 + random.nextDouble() * 0.35;
                    // The vertical term is weighted 1.3, which flattens the sphere top and bottom.
                    double d2 = (dx * dx) + (dy * dy * 1.3) + (dz * dz);
                    if (d2 > radius * radius * noise) continue;
                    targets.add(origin.offset(dx, dy, dz));
                }
            }
        }
        // Nearest first, so carving grows outward and the per-explosion limit trims the rim rather
        // than the core.
        targets.sort((a, b) -> Double.compare(a.distSqr(origin), b.distSqr(origin)));
        return new Job(level.dimension(), targets, List.of(), source, regen, gp);
    }

    private static Job craterJob(ServerLevel level, Vec3 center, double radius,
                                 @Nullable LivingEntity source, boolean regen, GameplayConfig gp) {
        RandomSource random = level.getRandom();
        BlockPos origin = BlockPos.containing(center);
        int ri = (int) Math.ceil(radius);
        // Example radius 6: depth 3.3, so di is 4 and columns are scanned from 4 below to 6 above
        // the origin.
        double depth = Math.max(1.5, radius * 0.55);
        int di = (int) Math.ceil(depth);

        List<BlockPos> targets = new ArrayList<>();
        Map<Long, Integer> floor = new HashMap<>(); // column → lowest dug y-offset
        for (int dx = -ri; dx <= ri; dx++) {
            for (int dz = -ri; dz <= ri; dz++) {
                double h2 = dx * dx + dz * dz;
                if (h2 > radius * radius) continue;
                // One jitter per column, so each column's whole depth shares the same rim noise.
                double edge = 0.9 + random.nextDouble() * 0.2;
                for (int dy = -di; dy <= ri; dy++) {
                    // Bowl profile: deep in the centre, shallow at the rim
                    double v = dy < 0 ? (dy / depth) * radius : dy * 0.85;
                    if (h2 + v * v > radius * radius * edge) continue;
                    targets.add(origin.offset(dx, dy, dz));
                    // Keyed by offset from the origin, not by world position, with y fixed at
                    // zero.
                    long key = BlockPos.asLong(dx, 0, dz);
                    // Keeps the deepest candidate offset per column, whether or not that block is
                    // later broken.
                    floor.merge(key, dy, Math::min);
                }
            }
        }
        targets.sort((a, b) -> Double.compare(a.distSqr(origin), b.distSqr(origin)));

        // Scorch pass: slag at the crater floor, rubble at its rim. Positions are computed
        // now; the job applies them only after carving has finished.
        List<Scorch> scorch = new ArrayList<>();
        for (var entry : floor.entrySet()) {
            BlockPos offset = BlockPos.of(entry.getKey());
            // One scorch block per column, directly beneath its deepest candidate.
            BlockPos pos = origin.offset(offset.getX(), entry.getValue() - 1, offset.getZ());
            // Horizontal distance as a fraction of the radius, with the divisor at least 1.
            double dist = Math.sqrt(offset.getX() * offset.getX() + offset.getZ() * offset.getZ()) / Math.max(1.0, radius);
            BlockState state;
            if (dist < 0.45) {
                state = random.nextFloat() < 0.6f
                        ? Blocks.BLACKSTONE.defaultBlockState()
                        : Blocks.BASALT.defaultBlockState();
            } else if (dist < 0.80) {
                state = random.nextFloat() < 0.55f
                        ? Blocks.COARSE_DIRT.defaultBlockState()
                        : Blocks.TUFF.defaultBlockState();
            } else {
                // Half of the outer rim columns get no scorch at all.
                if (random.nextFloat() < 0.5f) continue;
                state = Blocks.COARSE_DIRT.defaultBlockState();
            }
            scorch.add(new Scorch(pos, state));
        }
        return new Job(level.dimension(), targets, scorch, source, regen, gp);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Jobs
    // ──────────────────────────────────────────────────────────────────────

    private record Scorch(BlockPos pos, BlockState state) {}

    /** A resumable, budgeted carve. */
    private static final class Job {
        final ResourceKey<Level> dimension;
        final List<BlockPos> targets;
        final List<Scorch> scorch;
        final @Nullable UUID player;
        final boolean regenerate;
        /**
         * Fixed when the job is built, at least one second out, so all entries of a job restore on
         * the same schedule however many ticks carving takes.
         */
        final long expire;
        /**
         * Counts removed blocks only; visited but unbreakable targets do not count toward it.
         */
        final int limit;
        final float hardness;
        final boolean protectSpawn;

        /**
         * index, scorchIndex and removed persist between runs so the job resumes where it stopped.
         */
        int index;
        int scorchIndex;
        int removed;

        Job(ResourceKey<Level> dimension, List<BlockPos> targets, List<Scorch> scorch,
            @Nullable LivingEntity source, boolean regen, GameplayConfig gp) {
            this.dimension = dimension;
            this.targets = targets;
            this.scorch = scorch;
            // Only a server player is remembered, and only by UUID; other sources leave claim and
            // spawn checks off.
            this.player = source instanceof ServerPlayer sp ? sp.getUUID() : null;
            this.regenerate = regen;
            this.expire = System.currentTimeMillis() + Math.max(1, gp.terrainRegenSeconds) * 1000L;
            this.limit = gp.maxBlocksPerExplosion;
            this.hardness = gp.maxBlockHardness;
            this.protectSpawn = gp.protectSpawnArea;
        }

        /** @return true when the job has finished */
        boolean run(ServerLevel level, int budget) {
            // Looked up on every run, so an owner who has left gets null and their claim and spawn
            // checks are skipped.
            ServerPlayer owner = player == null ? null : level.getServer().getPlayerList().getPlayer(player);
            int spent = 0;
            while (index < targets.size() && removed < limit && spent < budget) {
                BlockPos pos = targets.get(index++);
                // Every visited target costs budget, even one that turns out unbreakable.
                spent++;
                if (!breakable(level, pos, owner)) continue;
                BlockState state = level.getBlockState(pos);
                if (regenerate) {
                    // Each entry expects air and is staggered 15 ms per block removed before it:
                    // the first at expire, the second at expire plus 15.
                    RESTORE.addLast(new Restore(level.dimension(), pos.immutable(), original(level, pos, state),
                            Blocks.AIR.defaultBlockState(), expire + removed * 15L));
                }
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                removed++;
            }
            // Scorching starts only once targets are exhausted or the limit is hit; hitting the
            // limit abandons the remaining targets.
            if (index < targets.size() && removed < limit) {
                budgetLeft -= spent;
                return false; // carving not finished, resume next tick
            }
            while (scorchIndex < scorch.size() && spent < budget) {
                Scorch s = scorch.get(scorchIndex++);
                spent++;
                // Only exposed floor is scorched, where the block above is now air.
                if (!level.getBlockState(s.pos.above()).isAir()) continue;
                if (!breakable(level, s.pos, owner)) continue;
                BlockState state = level.getBlockState(s.pos);
                if (!state.isCollisionShapeFullBlock(level, s.pos)) continue; // only full blocks get scorched
                if (regenerate) {
                    RESTORE.addLast(new Restore(level.dimension(), s.pos.immutable(), original(level, s.pos, state),
                            s.state, expire + removed * 15L));
                }
                level.setBlock(s.pos, s.state, Block.UPDATE_ALL);
            }
            budgetLeft -= spent;
            // Sphere jobs have no scorch list and finish as soon as carving does.
            return scorchIndex >= scorch.size();
        }

        private boolean breakable(ServerLevel level, BlockPos pos, @Nullable ServerPlayer owner) {
            // Unloaded or out-of-height positions are skipped rather than loaded.
            if (!level.isLoaded(pos) || level.isOutsideBuildHeight(pos)) return false;
            BlockState state = level.getBlockState(pos);
            if (state.isAir() || !state.getFluidState().isEmpty()) return false; // keep fluids intact
            float destroySpeed = state.getDestroySpeed(level, pos);
            // A negative destroy speed marks a block that cannot be broken at all.
            if (destroySpeed < 0 || destroySpeed > hardness) return false; // unbreakable or too hard
            if (state.hasBlockEntity()) return false; // containers, signs, etc.
            if (SafeZones.isProtected(level, pos)) return false; // landmark perimeters hold
            // Platform claim checks apply only when an online owning player is known.
            if (owner != null && !Services.PLATFORM.canBreakBlock(owner, pos, state)) return false;
            if (protectSpawn && owner != null && level.getServer().isUnderSpawnProtection(level, pos, owner)) return false;
            return true;
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // Helpers
    // ──────────────────────────────────────────────────────────────────────

    public static void sendNear(ServerLevel level, Vec3 pos, double range, CustomPacketPayload payload) {
        // Squared distances avoid a square root per player; only players in this level are
        // considered.
        double r2 = range * range;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(pos) <= r2) Services.NETWORK.sendToPlayer(player, payload);
        }
    }

    /**
     * state is what goes back, expected is what the carve left (air or a scorch block), and at is
     * the wall-clock time in milliseconds.
     */
    private record Restore(ResourceKey<Level> dimension, BlockPos pos, BlockState state, BlockState expected, long at) {}
}
