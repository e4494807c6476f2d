/*
 * Drives a scripted self-check of the mod from the server tick loop when the galvatra.smokeTest
 * system property is set. A tick counter walks a fixed timeline: after a 40-tick delay, registry
 * and data-pack checks run, then a raider, a master and a target dummy are spawned. Scheduled
 * ticks fire techniques, explosions, safe-zone, crater, landmark-rebuild and resident checks. Tick
 * 400 judges the raider fight, logs the overall result and stops the server. All checks share
 * static state and append failures to one list, and an exception at any step ends the run early.
 */
package com.galvatra.server;

import com.galvatra.Tenkaichi;
import com.galvatra.combat.TenkaichiDamage;
import com.galvatra.config.ConfigManager;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.entity.KiBlastEntity;
import com.galvatra.entity.MasterEntity;
import com.galvatra.entity.MasterKind;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.entity.ai.RaiderBrain;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.ki.Technique;
import com.galvatra.ki.Techniques;
import com.galvatra.registry.ModEntities;
import com.galvatra.registry.ModItems;
import com.galvatra.registry.ModSounds;
import com.galvatra.training.Arena;
import com.galvatra.training.Lessons;
import com.galvatra.training.TrialManager;
import com.galvatra.world.DestructionManager;
import com.galvatra.world.Landmarks;
import com.galvatra.world.SafeZones;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Automated end-to-end smoke test, enabled with
 * {@code -Dgalvatra.smokeTest=true}. Runs on the server thread inside the
 * normal game loop and exercises the critical gameplay paths: entity creation,
 * data-pack loading, crater explosions and AI target acquisition. Results are
 * logged as {@code [DBT-SMOKE] PASS/FAIL} and the server stops itself.
 */
public final class SmokeTest {
    private SmokeTest() {}

    /**
     * Read once at class load, so the property must be set on the JVM command line before startup.
     */
    private static final boolean ENABLED = Boolean.getBoolean("galvatra.smokeTest");

    /**
     * Every failed check message is collected here, and finish reports them all in one line.
     */
    private static final List<String> FAILURES = new ArrayList<>();
    /**
     * Distinct raider brain states seen while observing; finish needs at least two of them.
     */
    private static final EnumSet<RaiderBrain.State> STATES = EnumSet.noneOf(RaiderBrain.State.class);

    /**
     * Starts negative so the first 39 calls only count up; the 40th call brings it to 0 and runs
     * the static checks and spawns.
     */
    private static int tick = -40;
    private static RaiderEntity raider;
    private static MasterEntity master;
    private static Zombie dummy;
    private static float dummyHealth;
    private static boolean done;
    private static int tenkaichiHits;
    private static BlockPos craterCenter;

    /**
     * Called once per server tick. It does nothing unless enabled and not yet finished, and it
     * dispatches on the counter: 0 sets up, 1 to 399 observe, 400 finishes.
     */
    public static void tick(MinecraftServer server) {
        if (!ENABLED || done) {
            return;
        }
        tick++;
        if (tick < 0) {
            return;
        }
        var level = server.overworld();
        try {
            if (tick == 0) {
                staticChecks(level);
                spawn(level);
            } else if (tick > 0 && tick < 400) {
                observe(level);
            } else if (tick == 400) {
                finish(server);
            }
        } catch (RuntimeException e) {
            // Any runtime exception is recorded as a failure and ends the run at once, so a crash
            // still produces a RESULT line and a halt.
            FAILURES.add("exception at tick " + tick + ": " + e);
            Tenkaichi.LOG.error("[DBT-SMOKE] exception", e);
            finish(server);
        }
    }

    /**
     * Logs a PASS, or records and logs a FAIL. It never throws, so later checks still run after a
     * failure.
     */
    private static void check(boolean condition, String message) {
        if (condition) {
            Tenkaichi.LOG.info("[DBT-SMOKE] PASS {}", message);
        } else {
            FAILURES.add(message);
            Tenkaichi.LOG.error("[DBT-SMOKE] FAIL {}", message);
        }
    }

    /** Registry and data-pack checks that do not need a running player. */
    private static void staticChecks(ServerLevel level) {
        // Passes false as the second argument, the same form used for every form lookup here.
        check(FormRegistry.get("galvatra:super_saiyan", false) != null, "super_saiyan form loaded from datapack");
        check(FormRegistry.get("galvatra:raider_rage", false) != null, "raider_rage form loaded from datapack");
        for (var type : List.of(
                TenkaichiDamage.MARTIAL_ARTS,
                TenkaichiDamage.KI_BLAST,
                TenkaichiDamage.KI_BEAM,
                TenkaichiDamage.KI_EXPLOSION)) {
            // Each damage type must resolve in the level's live damage-type registry, which is
            // filled from data packs rather than from code.
            check(level.registryAccess()
                            .lookupOrThrow(Registries.DAMAGE_TYPE)
                            .get(type)
                            .isPresent(),
                    "damage type " + type.identifier());
        }
        check(ModSounds.NAMES.size() > 20 && ModSounds.PUNCH_LIGHT.get() != null, "sound events registered");
        check(ModItems.SENZU_BEAN.get() != null && ModItems.TAB.get() != null, "items and creative tab registered");
        check(ModEntities.RAIDER.get() != null && ModEntities.KI_BEAM.get() != null, "entity types registered");

        // Training arenas are built and have ground.
        var realm = level.getServer().getLevel(TrialManager.REALM);
        check(realm != null, "training realm dimension loaded");
        if (realm != null) {
            for (Arena arena : Arena.values()) {
                // Arenas are laid out 200 blocks apart along x at y 100, z -4000. For example,
                // ordinal 2 is built at (400, 100, -4000), so no two overlap.
                var center = new BlockPos(arena.ordinal() * 200, 100, -4000);
                arena.build(realm, center);
                // A non-air block under the centre is taken as proof that the arena's floor was
                // placed.
                check(!realm.getBlockState(center.below()).isAir(), "arena " + arena + " built in the training realm");
            }
        }

        var sites = Landmarks.sites();
        // The map of landmarks is printed in the message so a wrong count shows which sites exist.
        check(sites.size() == 3, "three landmarks registered " + sites);
        sites.forEach((id, pos) -> {
            // Shifting by 4 turns block coordinates into chunk coordinates. Because the shift is
            // arithmetic, x = -17 gives chunk -2. The chunk is loaded first so the block read sees
            // generated terrain.
            level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            check(!level.getBlockState(pos.below()).isAir(), "landmark " + id + " has ground under its master at " + pos);
        });

        check(Lessons.forMaster(MasterKind.ROSHI).stream()
                        .anyMatch(l -> l.skill().equals(Techniques.KAMEHAMEHA.id())),
                "Master Roshi teaches the Kamehameha");

        // Kaioken checks.
        check(KaiokenSystem.SHOP_INDEX >= Techniques.UNLOCKS.size(),
                "Kaioken can be bought from the technique list");
        var ssj = FormRegistry.get("galvatra:super_saiyan", false);
        check(ssj != null && ssj.kaiokenCompatible, "Super Saiyan accepts the Kaioken");
        // multiplier(5) must give 20.0, and a level of 3 packed at FLAG_SHIFT must decode back to
        // 3.
        check(KaiokenSystem.multiplier(5) == 20.0 && KaiokenSystem.fromFlags(3 << KaiokenSystem.FLAG_SHIFT) == 3, "Kaioken levels and flag encoding");
    }

    private static void spawn(ServerLevel level) {
        // Keep the test area loaded for ticking.
        level.setChunkForced(0, 0, true);
        level.getChunk(0, 0);
        // Places the test group just above the surface at the world origin, which is kept loaded
        // by the forced chunk.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0);
        var base = new BlockPos(0, y + 1, 0);

        master = ModEntities.MASTER.get().spawn(level, base.offset(6, 0, 0),
                EntitySpawnReason.COMMAND);
        raider = ModEntities.RAIDER.get().spawn(level, base,
                EntitySpawnReason.COMMAND);
        // Stationary target dummy for the raider.
        dummy = EntityTypes.HUSK.spawn(level, base.offset(3, 0, 0),
                EntitySpawnReason.COMMAND);
        if (dummy != null) {
            dummy.setPersistenceRequired();
            // Persistence stops the husk from despawning, and disabling its AI keeps it standing
            // still as a fixed target.
            dummy.setNoAi(true);
        }
        // One combined check. Later steps guard each entity for null on its own, so a partial
        // spawn still lets the other checks run.
        check(master != null && raider != null && dummy != null, "spawned master, raider and target dummy");
        if (master != null) {
            // Round-trips a kind through the entity and then sets it back to MASTER for the rest
            // of the run.
            master.setKind(MasterKind.ROSHI);
            check(master.kind() == MasterKind.ROSHI, "master kind is stored");
            master.setKind(MasterKind.MASTER);
        }
        if (raider != null && dummy != null) {
            raider.setTarget(dummy);
            // Baseline health; finish treats any drop below it as damage dealt.
            dummyHealth = dummy.getHealth();
        }
    }

    private static void observe(ServerLevel level) {
        if (raider != null && raider.isAlive()) {
            // EnumSet ignores repeats, so STATES ends up holding only distinct states.
            STATES.add(raider.brain().state());
            // Re-assert the raider's target and count Tenkaichi hits on the dummy.
            if (dummy != null && dummy.isAlive()) {
                // The target is set again every tick so the raider keeps attacking the dummy.
                raider.setTarget(dummy);
                var lastDamage = dummy.getLastDamageSource();
                // The last damage source is read every tick, so one Tenkaichi hit can be counted
                // on several ticks. Only whether the count is above zero matters in finish.
                if (lastDamage != null && TenkaichiDamage.isTenkaichi(lastDamage)) {
                    tenkaichiHits++;
                }
            }
        }
        // Spawn technique entities mid-test.
        if (tick == 120 && raider != null && master != null) {
            var beam = KiBeamEntity.create(level, master, Techniques.KAMEHAMEHA, 0.6);
            // Aim the beam at the raider before spawning.
            master.lookAtPoint(raider.getBoundingBox().getCenter());
            // The direction is the vector from the beam's own position to the centre of the
            // raider's box.
            beam.setDirection(raider.getBoundingBox().getCenter().subtract(beam.position()));
            level.addFreshEntity(beam);
            check(beam.isAlive(), "kamehameha beam entity spawned");

            // Every unlockable technique entity spawns.
            for (var unlock : Techniques.UNLOCKS) {
                var technique = unlock.technique();
                // Beam-type techniques become beam entities, and all others become blast entities
                // coloured by the technique's glow colour.
                var spawned = technique.type() == Technique.Type.BEAM
                        ? KiBeamEntity.create(level, master, technique, 0.5)
                        : KiBlastEntity.create(level, master, technique,
                                technique.glowColor(), -1, 1.0);
                level.addFreshEntity(spawned);
                check(spawned.isAlive(), technique.id() + " entity spawned");
                // Each entity is removed right after its check, so only the aimed Kamehameha stays
                // in the world.
                spawned.discard();
            }

            // Upper-tier transformations resolve from the data pack.
            for (String id : List.of("galvatra:super_saiyan_2", "galvatra:super_saiyan_3")) {
                check(FormRegistry.get(id, false) != null, id + " form loaded from datapack");
            }
        }
        // Explosion in open air.
        if (tick == 200) {
            // Ten blocks below the build limit, above the origin, where the blast has nothing to
            // destroy.
            var sky = new Vec3(0, level.getMaxY() - 10, 0);
            DestructionManager.explode(level, sky, 3.0, null, 0, 0);
            // This records a pass only if explode returned. A throw would be caught in tick and
            // logged as a failure.
            check(true, "explosion in open air handled");
        }

        // Safe zones and explosion scaling.
        if (tick == 240) {
            safeZones(level);
        }

        if (tick == 300) {
            craterCheck(level);
            migration(level.getServer());
        }
        if (tick == 340) {
            residents(level);
        }
    }

    /**
     * Landmarks sit inside safe zones that block explosions and mob spawns;
     * a crater is carved at an unprotected site and explosion scaling is
     * checked.
     */
    private static void safeZones(ServerLevel level) {
        var zones = SafeZones.zones();
        // Two zones are expected, although three landmark sites exist.
        check(zones.size() == 2, "landmark safe zones registered " + zones.size());

        var kame = Landmarks.sites().get("kame_house");
        var korin = Landmarks.sites().get("korin_tower");
        if (kame == null || korin == null) {
            check(false, "landmark sites available for safe zone checks");
            return;
        }
        // Both landmark chunks are loaded so protection lookups and block reads work on generated
        // blocks.
        level.getChunk(kame.getX() >> 4, kame.getZ() >> 4);
        level.getChunk(korin.getX() >> 4, korin.getZ() >> 4);

        // The block below the Kame House site.
        var floor = kame.below();
        // Saved so the state after the explosions can be compared by identity. Block states are
        // shared instances, so == means the same state.
        var before = level.getBlockState(floor);
        check(SafeZones.isProtected(level, floor)
                && SafeZones.isProtected(level, korin.below()),
                "landmark blocks are inside a safe zone");

        // Tenkaichi blast and vanilla TNT right on the structure.
        DestructionManager.explode(level, Vec3.atCenterOf(floor), 8, null, 0, 0);
        level.explode(null, floor.getX() + 0.5, floor.getY() + 1.0, floor.getZ() + 0.5, 4.0f,
                Level.ExplosionInteraction.TNT);
        DestructionManager.explode(level, Vec3.atCenterOf(korin.below()), 8, null, 0, 0);
        // Kame House must keep the exact same floor state. Korin Tower only has to keep a non-air
        // block under its site.
        check(level.getBlockState(floor) == before && !level.getBlockState(korin.below()).isAir(),
                "Tenkaichi and vanilla explosions cannot damage landmarks");

        // Mobs must not spawn inside a zone.
        var spawned = EntityTypes.ZOMBIE.spawn(level, kame.offset(2, 0, 0),
                EntitySpawnReason.COMMAND);
        // Passes if the spawn was refused, or if the entity never reached the level.
        check(spawned == null || level.getEntity(spawned.getUUID()) == null,
                "mobs cannot spawn inside a landmark safe zone");

        // Fill a stone block at an unprotected site and carve a crater into it.
        level.getChunk(2, 2);
        // At x and z of 40 the site lies in chunk (2, 2), which is loaded just above. Forty blocks
        // below the top of the world keeps it away from terrain.
        craterCenter = new BlockPos(40, level.getMaxY() - 40, 40);
        // Fills a solid stone box 19 by 9 by 19 whose top layer sits at the crater centre.
        for (var pos : BlockPos.betweenClosed(craterCenter.offset(-9, -8, -9),
                craterCenter.offset(9, 0, 9))) {
            // UPDATE_CLIENTS updates clients without notifying neighbouring blocks.
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        check(!SafeZones.isProtected(level, craterCenter),
                "crater test site is outside safe zones");
        // The crater is only checked at tick 300, 60 ticks later, when craterCheck also requires
        // that no destruction jobs are still pending.
        DestructionManager.crater(level, Vec3.atCenterOf(craterCenter),
                Techniques.BIG_BANG_ATTACK.explosionRadius(), null, 0, 1);

        // Explosion scaling stays bounded.
        check(DestructionManager.battlePowerScale(null) == 1.0
                        && DestructionManager.scaledRadius(raider, 1000) <= ConfigManager.gameplay().maxExplosionRadius,
                "explosion size is clamped");
        // && binds tighter than ||, so the range check applies only when a raider exists, and the
        // scale must lie between 0.7 and 2.8.
        check(raider == null || DestructionManager.battlePowerScale(raider) >= 0.7
                        && DestructionManager.battlePowerScale(raider) <= 2.8,
                "battle power explosion scale stays in range");
    }

    /** The Big Bang Attack site must now be hollowed out. */
    private static void craterCheck(ServerLevel level) {
        // Null if safeZones returned early or threw before choosing the site.
        if (craterCenter == null) {
            return;
        }
        int air = 0;
        // Scans 7 by 4 by 7 = 196 blocks under the impact. More than 60 air blocks means about a
        // third of them were removed.
        for (var pos : BlockPos.betweenClosed(craterCenter.offset(-3, -3, -3),
                craterCenter.offset(3, 0, 3))) {
            if (level.getBlockState(pos).isAir()) {
                air++;
            }
        }
        check(air > 60 && DestructionManager.pendingJobs() == 0,
                "Big Bang Attack carved a crater (" + air + " air blocks below the impact)");
    }

    /**
     * Damage the landmarks, rebuild them and check that the structures and
     * safe zones are restored.
     */
    private static void migration(MinecraftServer server) {
        var level = server.overworld();
        var kame = Landmarks.sites().get("kame_house");
        var korin = Landmarks.sites().get("korin_tower");
        if (kame == null || korin == null) {
            return;
        }
        // Keep the landmark chunks loaded.
        for (var site : Landmarks.sites().values()) {
            // The landmark chunks stay forced until finish releases them, so the rebuild and
            // residents checks have loaded blocks.
            level.setChunkForced(site.getX() >> 4, site.getZ() >> 4, true);
        }
        // The intact floor state is taken before the floor is cleared, as the target the rebuild
        // must restore.
        var floor = level.getBlockState(kame.below());
        level.setBlock(kame.below(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(korin.below(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Debris inside a landmark that the rebuild must clear.
        level.setBlock(kame.above(3), Blocks.COBBLESTONE.defaultBlockState(), Block.UPDATE_ALL);

        int generation = Landmarks.generation();
        // The rebuild must report 3 structures and advance the generation counter by exactly one.
        int rebuilt = Landmarks.rebuildNow(server);
        check(rebuilt == 3 && Landmarks.generation() == generation + 1,
                "landmark rebuild ran for all structures (generation " + Landmarks.generation() + ")");
        check(level.getBlockState(kame.below()) == floor && !level.getBlockState(korin.below()).isAir(),
                "damaged landmarks were rebuilt");
        check(level.getBlockState(kame.above(3)).isAir(),
                "debris inside a landmark was cleaned up");
        check(SafeZones.zones().size() == 2,
                "safe zones registered again after the rebuild");
    }

    /** Exactly one live, non-stale master must stand at every landmark. */
    private static void residents(ServerLevel level) {
        for (var entry : Landmarks.sites().entrySet()) {
            var pos = entry.getValue();
            // Searches 30 blocks around each site and leaves out dead masters and masters flagged
            // as stale.
            var found = level.getEntitiesOfClass(MasterEntity.class,
                    new AABB(pos).inflate(30),
                    m -> m.isAlive() && !m.isStaleLandmarkMaster());
            check(found.size() == 1, "landmark " + entry.getKey()
                    + " has exactly one master after migration (" + found.size() + ")");
        }
    }

    private static void finish(MinecraftServer server) {
        done = true;
        if (dummy != null) {
            var lastDamage = dummy.getLastDamageSource();
            // Grouped as (last source is Tenkaichi) || (any hit was counted), so a hit seen
            // earlier still counts after a later non-Tenkaichi hit.
            boolean byTenkaichi = lastDamage != null && TenkaichiDamage.isTenkaichi(lastDamage)
                    || tenkaichiHits > 0;
            // Needs both a Tenkaichi hit and real harm: the dummy is dying, or its health is below
            // the baseline from spawn.
            check(byTenkaichi && (dummy.isDeadOrDying() || dummy.getHealth() < dummyHealth),
                    "raider AI damaged its target with Tenkaichi attacks (states visited " + STATES + ")");
        }
        check(STATES.size() >= 2, "raider brain changed state at least once");
        if (FAILURES.isEmpty()) {
            Tenkaichi.LOG.info("[DBT-SMOKE] RESULT PASS");
        } else {
            Tenkaichi.LOG.error("[DBT-SMOKE] RESULT FAIL {}", FAILURES);
        }
        // Releases the origin chunk forced in spawn and every landmark chunk forced in migration
        // before stopping.
        server.overworld().setChunkForced(0, 0, false);
        for (var site : Landmarks.sites().values()) {
            server.overworld().setChunkForced(site.getX() >> 4, site.getZ() >> 4, false);
        }
        // Stops the server. done is already true, so later ticks do nothing.
        server.halt(false);
    }
}
