/*
 * Draws client-side combat effects from particles and camera shake: one-off bursts for each combat
 * event packet, clash and cinematic packets, and transformation and ground-break bursts. It also
 * emits per-tick ambient particles for ki beams, ki blasts and nearby fighters. Nearly every
 * particle count or spawn chance is scaled by the client quality's particleBudget, so a lower
 * budget thins effects; counts passed through count never fall below one. The packet handler works
 * out whether the local player is the attacker or target and how close they are, and uses both to
 * scale camera shake and to trigger hitstop freezes. The class keeps no state of its own and reads
 * ClientState and the config on each call.
 */
package com.galvatra.client.fx;

import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.config.ClientConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.entity.FighterNpc;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.entity.KiBlastEntity;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.ki.SkillStyle;
import com.galvatra.network.Packets;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModParticles;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Client-side particle and camera effects for combat, including the {@link Packets.CombatFx} bursts. */
public final class CombatFxHandler {

    /**
     * Colours are packed 0xRRGGBB ints with no alpha, handed to ModParticles.of along with the
     * particle type.
     */
    private static final int WHITE = 0xFFFFFF;
    private static final int HIT_GOLD = 0xFFE7A0;
    private static final int GUARD_BLUE = 0x8FD4FF;
    private static final int DUST = 0xC8BCA8;
    private static final int FIRE = 0xFF9A3C;

    /**
     * Only static members, so the class is never instantiated.
     */
    private CombatFxHandler() {}

    /**
     * The budget is read from the config on every call rather than cached, so a changed quality
     * setting applies to the next effect.
     */
    private static float budget() { return ConfigManager.client().quality().particleBudget; }

    /** Scales a particle count by the budget, never below one. */
    private static int count(int base) {
        // Math.round on a float gives an int. For example, base 14 at budget 0.5 gives 7, and base
        // 3 at budget 0.1 rounds 0.3 down to 0, which the max lifts to 1; a budget of 0 still
        // yields 1.
        return Math.max(1, Math.round(base * budget()));
    }

    /** Spawns one coloured particle directly; {@code scale} is a render-size multiplier. */
    public static void spawn(Supplier<ParticleType<ColorParticleOption>> type, int rgb,
            double x, double y, double z, double vx, double vy, double vz, float scale) {
        // The particle engine can hand back null (the check below guards it), and then the scale
        // step is skipped.
        Particle p = Minecraft.getInstance().particleEngine.createParticle(
                ModParticles.of(type, rgb), x, y, z, vx, vy, vz);
        // A scale of exactly 1 skips the call because it would leave the size unchanged.
        if (p != null && scale != 1f) p.scale(scale);
    }

    private static void spawn(Supplier<ParticleType<ColorParticleOption>> type, int rgb, Vec3 at, float scale) {
        // The convenience overload spawns a stationary particle.
        spawn(type, rgb, at.x, at.y, at.z, 0, 0, 0, scale);
    }

    /** Emits {@code n} particles in a random spherical burst around {@code centre}. */
    private static void burst(Supplier<ParticleType<ColorParticleOption>> type, int rgb, Vec3 centre,
            int n, double speed, float scale) {
        // The random source comes from the particle engine, not the level, so this helper needs no
        // level argument.
        RandomSource r = Minecraft.getInstance().particleEngine.getRandom();
        for (int i = 0; i < n; i++) {
            double x = r.nextGaussian();
            double y = r.nextGaussian();
            double z = r.nextGaussian();
            // Normalising a vector of three Gaussians gives a direction spread evenly over the
            // sphere; the 0.001 floor stops a division by zero when all three samples are near
            // zero.
            double len = Math.max(0.001, Math.sqrt(x * x + y * y + z * z));
            // Dividing by len normalises the direction, and the random factor spreads each speed
            // between half and all of speed. For example, speed 0.4 gives magnitudes from 0.2 up
            // to 0.4.
            double s = speed * (0.5 + r.nextDouble() * 0.5) / len;
            spawn(type, rgb, centre.x, centre.y, centre.z, x * s, y * s, z * s, scale);
        }
    }

    /** Emits {@code n} particles around a horizontal ring at {@code centre}. */
    private static void ring(Supplier<ParticleType<ColorParticleOption>> type, int rgb, Vec3 centre,
            int n, double speed, double upward, float scale) {
        for (int i = 0; i < n; i++) {
            // Angles are evenly spaced with no randomness, so n = 4 fires along 0°, 90°, 180° and
            // 270°. With n = 0 the loop never runs, so there is no division by zero.
            double a = 2 * Math.PI * i / n;
            spawn(type, rgb, centre.x, centre.y, centre.z, Math.cos(a) * speed, upward, Math.sin(a) * speed, scale);
        }
    }

    /**
     * Maps one combat event packet to its particles, hitstop freeze and camera shake, and is keyed
     * on the event kind.
     */
    public static void handle(Packets.CombatFx pkt) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Does nothing while no world or local player exists.
        if (level == null || mc.player == null) return;
        CombatFxKind kind = CombatFxKind.byOrdinal(pkt.kind());
        Vec3 at = new Vec3(pkt.x(), pkt.y(), pkt.z());
        RandomSource r = level.getRandom();
        float strength = pkt.strength();
        int me = mc.player.getId();
        // The involved player gets full-strength shakes; bystanders get shakes scaled by closeness
        // or none at all, depending on the kind.
        boolean involved = pkt.attackerId() == me || pkt.targetId() == me;
        double dist = mc.player.position().distanceTo(at);
        // Closeness falls linearly from 1 at the event point to 0 at 32 blocks; 16 blocks away
        // gives 0.5.
        float closeness = (float) Math.max(0, 1 - dist / 32.0); // shakes fade out with distance

        switch (kind) {
            case HIT_LIGHT, HIT_HEAVY -> {
                boolean heavy = kind == CombatFxKind.HIT_HEAVY;
                // A heavy hit's star grows with strength. For example, strength 2 gives 1.3 + 0.4 =
                // 1.7, while light hits stay at 0.8.
                spawn(ModParticles.IMPACT_STAR, heavy ? HIT_GOLD : WHITE, at, heavy ? 1.3f + strength * 0.2f : 0.8f);
                // Spark count and speed both rise for heavy hits. Strength 2 gives count(14)
                // sparks at speed 0.59, while a light hit gives count(6).
                burst(ModParticles.KI_SPARK, HIT_GOLD, at, count(heavy ? 14 : 6), 0.35 + strength * 0.12, 1.0f);
                if (heavy) {
                    spawn(ModParticles.SHOCK_RING, WHITE, at, 0.9f + strength * 0.2f);
                    burst(ModParticles.SPEED_LINE, WHITE, at, count(6), 0.6, 1.0f);
                    burst(ModParticles.DUST_PUFF, DUST, at, count(4), 0.08, 0.8f);
                }
                // Heavy hits freeze animations for 4 ticks and light hits for 2, and only when
                // hitstop is enabled.
                hitstop(pkt, heavy ? 4f : 2f);
                // An involved heavy hit at strength 1 shakes by 1.1. A bystander 16 blocks away
                // from a heavy hit gets 0.3 × 0.5 = 0.15.
                if (involved) CameraEffects.addShake(heavy ? 0.9f + strength * 0.2f : 0.35f);
                else CameraEffects.addShake((heavy ? 0.3f : 0.1f) * closeness);
            }
            // Guard effects shake only the involved player; bystanders get nothing.
            case GUARD -> {
                spawn(ModParticles.SHOCK_RING, GUARD_BLUE, at, 0.6f);
                burst(ModParticles.KI_SPARK, GUARD_BLUE, at, count(8), 0.3, 1.0f);
                hitstop(pkt, 1.5f);
                if (involved) CameraEffects.addShake(0.25f);
            }
            case PERFECT_GUARD -> {
                spawn(ModParticles.SHOCK_RING, WHITE, at, 1.2f);
                spawn(ModParticles.IMPACT_STAR, 0xBFF0FF, at, 1.1f);
                ring(ModParticles.KI_SPARK, 0xDDF6FF, at, count(16), 0.35, 0, 1.2f);
                hitstop(pkt, 5f);
                if (involved) CameraEffects.addShake(0.5f);
            }
            case GUARD_BREAK -> {
                spawn(ModParticles.IMPACT_STAR, 0xFFB050, at, 1.6f);
                spawn(ModParticles.SHOCK_RING, 0xFFB050, at, 1.2f);
                burst(ModParticles.KI_SPARK, 0xFFC070, at, count(20), 0.7, 1.2f);
                hitstop(pkt, 4f);
                if (involved) CameraEffects.addShake(1.0f);
            }
            case MELEE_CLASH -> {
                spawn(ModParticles.SHOCK_RING, WHITE, at, 2.0f);
                spawn(ModParticles.IMPACT_STAR, HIT_GOLD, at, 1.8f);
                // The loop bound calls count again on each pass. Each lightning bolt is jittered
                // up to half a block on every axis.
                for (int i = 0; i < count(3); i++) {
                    spawn(ModParticles.LIGHTNING, 0xCFE8FF,
                            at.x + (r.nextDouble() - 0.5), at.y + (r.nextDouble() - 0.5),
                            at.z + (r.nextDouble() - 0.5), 0, 0, 0, 1.2f);
                }
                burst(ModParticles.KI_SPARK, WHITE, at, count(16), 0.7, 1.0f);
                hitstop(pkt, 5f);
                // The ternary binds first, so the involved player gets 1.1 regardless of distance
                // and others get 0.4 × closeness.
                CameraEffects.addShake(involved ? 1.1f : 0.4f * closeness);
            }
            case DODGE, DASH -> {
                boolean dash = kind == CombatFxKind.DASH;
                burst(ModParticles.SPEED_LINE, WHITE, at, count(dash ? 10 : 6), 0.5, 1.2f);
                // The dust ring sits 0.6 below the event point, roughly at the feet, with a small
                // upward drift of 0.01.
                ring(ModParticles.DUST_PUFF, DUST, at.add(0, -0.6, 0), count(dash ? 10 : 6), 0.15, 0.01, 0.8f);
            }
            case VANISH -> {
                burst(ModParticles.ENERGY_ORB, 0xDDF4FF, at, count(12), 0.25, 1.0f);
                spawn(ModParticles.SHOCK_RING, 0xDDF4FF, at, 1.0f);
                burst(ModParticles.SPEED_LINE, WHITE, at, count(8), 0.8, 1.0f);
            }
            // A whiff gives only a sparse grey streak burst, with no hitstop and no shake.
            case WHIFF -> burst(ModParticles.SPEED_LINE, 0xE0E0E0, at, count(3), 0.3, 0.7f);
            case KI_IMPACT -> {
                spawn(ModParticles.IMPACT_STAR, 0xBFE6FF, at, 1.2f);
                burst(ModParticles.ENERGY_ORB, 0x9FD8FF, at, count(8), 0.25, 1.0f);
                burst(ModParticles.KI_SPARK, WHITE, at, count(8), 0.4, 1.0f);
            }
            // Explosions share their logic in explosion, which also handles the shake.
            case EXPLOSION -> explosion(level, at, strength, closeness, involved);
            case SHOCKWAVE -> {
                spawn(ModParticles.SHOCK_RING, 0xFFF0D0, at.add(0, 0.4, 0), 2.0f + strength * 0.5f);
                ring(ModParticles.DUST_PUFF, DUST, at.add(0, 0.2, 0), count(28), 0.4 + strength * 0.2, 0.02, 1.4f);
                debris(level, at, strength, count(10));
                // The max gives the involved player a factor of 1 at any distance. For example,
                // strength 2 shakes them by 1.0, and a bystander at 16 blocks by 0.5.
                CameraEffects.addShake(strength * 0.5f * (Math.max(closeness, involved ? 1f : 0f)));
            }
            case AURA_BURST -> {
                Entity who = level.getEntity(pkt.attackerId());
                // Tints the burst with the attacker's aura colour, and falls back to white when
                // that entity is not loaded on this client.
                int col = who == null ? WHITE : ClientState.forEntity(who).auraColor();
                Vec3 centre = at.add(0, 0.9, 0);
                spawn(ModParticles.SHOCK_RING, col, centre, 2.2f + strength * 0.3f);
                spawn(ModParticles.IMPACT_STAR, col, centre, 1.6f);
                ring(ModParticles.AURA_FLAME, col, at.add(0, 0.1, 0), count(24), 0.35 + strength * 0.1, 0.12, 1.4f);
                burst(ModParticles.KI_SPARK, col, centre, count(16), 0.6, 1.2f);
                ring(ModParticles.DUST_PUFF, DUST, at.add(0, 0.1, 0), count(14), 0.3, 0.02, 1.2f);
                CameraEffects.addShake(strength * 0.4f * (Math.max(closeness, involved ? 1f : 0f)));
            }
            case LAND -> {
                spawn(ModParticles.SHOCK_RING, 0xFFF0D0, at.add(0, 0.3, 0), 1.0f + strength * 0.4f);
                ring(ModParticles.DUST_PUFF, DUST, at.add(0, 0.1, 0), count(18), 0.25 + strength * 0.15, 0.03, 1.1f);
                debris(level, at, strength, count(12));
                // Landing shakes only the involved player, in proportion to strength.
                if (involved) CameraEffects.addShake(strength * 0.5f);
            }
            case SONIC_BOOM -> {
                spawn(ModParticles.SHOCK_RING, WHITE, at, 3.0f);
                ring(ModParticles.SPEED_LINE, WHITE, at, count(20), 0.9, 0, 1.4f);
                if (involved) CameraEffects.addShake(0.6f);
            }
            case ZENKAI, LEVEL_UP -> {
                // Orbs rising around the body.
                int col = kind == CombatFxKind.ZENKAI ? 0xFFD54A : 0x9FFFE0;
                // Zenkai uses a far denser shower of orbs than a level-up, 40 against 14 before
                // budget scaling.
                int orbs = count(kind == CombatFxKind.ZENKAI ? 40 : 14);
                for (int i = 0; i < orbs; i++) {
                    // Each orb starts on a horizontal annulus 0.6 to 1.0 blocks from the point, up
                    // to 2 blocks high, and rises at 0.08 per tick.
                    double a = r.nextDouble() * Math.PI * 2;
                    double d = 0.6 + r.nextDouble() * 0.4;
                    spawn(ModParticles.ENERGY_ORB, col, at.x + Math.cos(a) * d,
                            at.y + r.nextDouble() * 2.0, at.z + Math.sin(a) * d, 0, 0.08, 0, 1.0f);
                }
                spawn(ModParticles.SHOCK_RING, col, at.add(0, 1.0, 0), 2.0f);
            }
            // Kinds with no case here produce no effect.
            default -> { }
        }
    }

    /** Freezes the attacker and target animations for a few ticks when hitstop is enabled. */
    private static void hitstop(Packets.CombatFx pkt, float ticks) {
        // When hitstop is disabled in the client config, no animation is paused at all.
        if (!ConfigManager.client().hitstop) return;
        // Both sides freeze from the same client tick, so their pauses start and end together.
        float now = ClientState.clientTicks;
        EntityVisual attacker = ClientState.existing(pkt.attackerId());
        EntityVisual target = ClientState.existing(pkt.targetId());
        if (attacker != null) attacker.anim.freeze(now, ticks);
        // The reference check means that when attacker and target resolve to the same visual, it
        // is frozen only once.
        if (target != null && target != attacker) target.anim.freeze(now, ticks);
    }

    /** Ki explosion: bright burst, fire orbs, sparks, dust, debris and a camera shake. */
    private static void explosion(ClientLevel level, Vec3 at, float strength, float closeness, boolean involved) {
        RandomSource r = level.getRandom();
        // Both the flash star and the shock ring grow with strength. At strength 2 the star is 3.2
        // and the ring is 4.
        spawn(ModParticles.IMPACT_STAR, 0xFFF6D8, at, 2.0f + strength * 0.6f);
        spawn(ModParticles.SHOCK_RING, 0xFFE0B0, at, 2.0f + strength);
        // The cast truncates before scaling. For example, strength 1.5 gives (int) 12.0 = 12, then
        // 6 at budget 0.5.
        int n = count((int) (6 + strength * 4));
        for (int i = 0; i < n; i++) {
            // Offsets fall within a cube of side equal to strength, centred on the point. Velocity
            // is 5% of the offset plus 0.02 upward, so orbs drift outward and rise.
            double x = (r.nextDouble() - 0.5) * strength;
            double y = (r.nextDouble() - 0.5) * strength;
            double z = (r.nextDouble() - 0.5) * strength;
            spawn(ModParticles.ENERGY_ORB, r.nextBoolean() ? FIRE : 0xFFD070,
                    at.x + x, at.y + y, at.z + z, x * 0.05, y * 0.05 + 0.02, z * 0.05, 2.5f + strength * 0.3f);
        }
        // The casts truncate before budget scaling. At strength 2, sparks, dust and debris each
        // start from a base of 18.
        burst(ModParticles.KI_SPARK, 0xFFE0A0, at, count((int) (10 + strength * 4)), 0.5 + strength * 0.1, 1.4f);
        ring(ModParticles.DUST_PUFF, 0x9A9088, at, count((int) (10 + strength * 4)), 0.2 + strength * 0.08, 0.03, 2.0f);
        debris(level, at, strength, count((int) (8 + strength * 5)));
        // The shake is capped at 2.5, which strength reaches at about 5.56. Someone who is not
        // involved and is 32 or more blocks away gets none.
        CameraEffects.addShake(Math.min(2.5f, strength * 0.45f) * Math.max(closeness, involved ? 1f : 0f));
    }

    /** Scatters particles of the block under {@code at}, tossing them into the air. */
    private static void debris(ClientLevel level, Vec3 at, float strength, int n) {
        // Samples the block half a block below the point. If that is air, the step below looks one
        // block further down, so effects up to about 1.5 blocks above the ground still find a
        // surface.
        BlockPos under = BlockPos.containing(at.x, at.y - 0.5, at.z);
        BlockState state = level.getBlockState(under);
        if (state.isAir()) {
            under = under.below();
            state = level.getBlockState(under);
        }
        // If both sampled blocks are air, no debris is shown, which is the case for mid-air
        // events.
        if (state.isAir()) return;
        RandomSource r = level.getRandom();
        // The vanilla block particle takes its texture from the found block state.
        BlockParticleOption part = new BlockParticleOption(ParticleTypes.BLOCK, state);
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Horizontal speed is 0.15 plus up to 0.25 × strength, and vertical speed is 0.2 plus
            // up to 0.4 × strength. At strength 1 that is 0.15 to 0.4 sideways and 0.2 to 0.6 up.
            double s = 0.15 + r.nextDouble() * 0.25 * strength;
            level.addParticle(part, at.x, at.y + 0.2, at.z,
                    Math.cos(a) * s, 0.2 + r.nextDouble() * 0.4 * strength, Math.sin(a) * s);
        }
    }

    /** A ground-break burst at {@code at}. */
    public static void groundBreak(ClientLevel level, Vec3 at, float strength) {
        // Every size and count scales with strength. At strength 1 the ring is 2.5, the dust base
        // is 15 and the debris base is 18.
        spawn(ModParticles.SHOCK_RING, 0xFFF0D0, at.add(0, 0.3, 0), 1.5f + strength);
        ring(ModParticles.DUST_PUFF, DUST, at.add(0, 0.15, 0),
                count((int) (10 + strength * 5)), 0.25 + strength * 0.15, 0.03, 1.0f + strength * 0.15f);
        // Debris gets strength plus one, so even a strength-0 break tosses debris.
        debris(level, at, 1.0f + strength, count((int) (10 + strength * 8)));
    }

    /**
     * The transformation / release effect for {@code entity}, tinted {@code color}: a white flash,
     * stacked shock-rings, a ring of aura flame, a burst of ki sparks and orbs, lightning and a camera shake.
     */
    public static void transformBurst(ClientLevel level, Entity entity, int color, float strength) {
        Vec3 at = entity.position();
        // The chest point is at 55% of the entity's bounding-box height, and most layers centre on
        // it.
        Vec3 chest = at.add(0, entity.getBbHeight() * 0.55, 0);
        spawn(ModParticles.IMPACT_STAR, WHITE, chest, 3.0f + strength);
        // Three stacked shock-rings: the lowest white, the rest coloured and wider.
        for (int i = 0; i < 3; i++) {
            // Ring heights are chest −0.3, +0.1 and +0.5. Their scales are 3 + strength × 1, 1.6
            // and 2.2, so strength 1 gives 4, 4.6 and 5.2.
            spawn(ModParticles.SHOCK_RING, i == 0 ? WHITE : color, chest.x, chest.y - 0.3 + i * 0.4, chest.z,
                    0, 0, 0, 3.0f + strength * (1.0f + i * 0.6f));
        }
        // A blaze of aura flame licking up from the ground.
        ring(ModParticles.AURA_FLAME, color, at.add(0, 0.1, 0), count(36), 0.45 + strength * 0.10, 0.25, 2.0f);
        // A heavy burst of ki sparks and bright orbs.
        burst(ModParticles.KI_SPARK, color, chest, count(40), 0.9 + strength * 0.2, 1.6f);
        burst(ModParticles.ENERGY_ORB, color, chest, count(16), 0.35, 2.2f);
        for (int i = 0; i < count(6); i++) {
            // The random source is fetched again on each pass, and the loop bound calls count on
            // each pass.
            RandomSource r = level.getRandom();
            spawn(ModParticles.LIGHTNING, 0xFFF4B0, chest.x + (r.nextDouble() - 0.5) * 2.5,
                    chest.y + (r.nextDouble() - 0.5) * 2.5, chest.z + (r.nextDouble() - 0.5) * 2.5, 0, 0, 0, 1.6f);
        }
        // The shake works out to 0.8 × strength, applied whatever the distance to the local
        // player. For example, strength 2 gives 1.6.
        CameraEffects.addShake(1.6f * strength * 0.5f);
    }

    /** The per-tick spark shower of an ongoing clash. */
    public static void clashTick(Packets.Clash pkt) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Unlike handle, this only needs a loaded level and does not check for the local player.
        if (level == null) return;
        Vec3 at = new Vec3(pkt.x(), pkt.y(), pkt.z());
        RandomSource r = level.getRandom();
        // Sparks, a star of random size between 2 and 3, and one lightning bolt within a block of
        // the point appear on every call.
        burst(ModParticles.KI_SPARK, WHITE, at, count(10), 1.0, 1.4f);
        spawn(ModParticles.IMPACT_STAR, WHITE, at, 2.0f + r.nextFloat());
        spawn(ModParticles.LIGHTNING, 0xCFE8FF,
                at.x + (r.nextDouble() - 0.5) * 2, at.y + (r.nextDouble() - 0.5) * 2,
                at.z + (r.nextDouble() - 0.5) * 2, 0, 0, 0, 2.0f);
        // The large shock ring appears only on calls whose pulseTick is 0.
        if (pkt.pulseTick() == 0) spawn(ModParticles.SHOCK_RING, WHITE, at, 4.0f);
    }

    /** Dust ring and shock-ring for a non-full cinematic. */
    public static void cinematic(Packets.Cinematic pkt) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity e = mc.level.getEntity(pkt.entityId());
        // Full cinematics are skipped here because tick draws their debris, dust and sparks every
        // frame.
        if (e == null || pkt.full()) return;
        // Colours come from the entity's client visual state.
        int col = ClientState.forEntity(e).auraColor();
        ring(ModParticles.DUST_PUFF, DUST, e.position().add(0, 0.1, 0), count(24), 0.4, 0, 1.5f);
        spawn(ModParticles.SHOCK_RING, col, e.position().add(0, 1.0, 0), 3.0f);
    }

    /** The per-skill charge-up gathering (Galick Gun and others). */
    private static void chargeParticles(Entity e, RandomSource r, ClientConfig.Quality q, int col) {
        // The view vector is flattened to the horizontal plane, so pitch does not move the gather
        // points.
        Vec3 fwd = e.getViewVector(1.0f).multiply(1, 0, 1);
        // Looking straight up or down leaves an almost zero vector. The +Z fallback keeps
        // normalize from working on a zero length.
        if (fwd.lengthSqr() < 1.0E-4) fwd = new Vec3(0, 0, 1);
        fwd = fwd.normalize();
        // Side is the forward vector turned 90° about the vertical. For example, forward (0, 0, 1)
        // gives side (−1, 0, 0).
        Vec3 side = new Vec3(-fwd.z, 0, fwd.x);
        float h = e.getBbHeight();
        SkillStyle style = ClientState.forEntity(e).style;
        // Each style gathers at its own point around the body; the rest gather low in front.
        Vec3 bodyPos = e.position();
        // Only the default branch uses the caller's colour; the named styles each use a fixed
        // colour.
        switch (style) {
            case GALICK_GUN -> chargeOrb(bodyPos.add(0, h * 0.70, 0).add(fwd.scale(-0.9)), r, q, 0xA040FF);
            case MASENKO -> chargeOrb(bodyPos.add(0, h * 1.12, 0).add(fwd.scale(0.25)), r, q, 0xFFD43B);
            case SPECIAL_BEAM_CANNON -> chargeOrb(bodyPos.add(0, h * 0.92, 0).add(fwd.scale(0.35)), r, q, 0xD070FF);
            case FINAL_FLASH -> { // one gather at each side
                // Final Flash gathers at two mirrored points 1.05 blocks to either side at 75% of
                // height.
                chargeOrb(bodyPos.add(0, h * 0.75, 0).add(side.scale(1.05)), r, q, 0xFFE640);
                chargeOrb(bodyPos.add(0, h * 0.75, 0).add(side.scale(-1.05)), r, q, 0xFFE640);
            }
            default -> chargeOrb(bodyPos.add(0, h * 0.42, 0).add(fwd.scale(-0.45)).add(side.scale(0.1)), r, q, col);
        }
    }

    /** A radial implosion around a ki gather point — streaks fly in while a luminous core pulses. */
    private static void chargeOrb(Vec3 hands, RandomSource r, ClientConfig.Quality q, int col) {
        // This uses the same formula as count but takes the budget from the passed quality object,
        // giving 3 streaks at budget 1.
        int n = Math.max(1, Math.round(3 * q.particleBudget));
        for (int i = 0; i < n; i++) { // streaks converging on the hands
            // Sources are spread over a cube of side 2.4 around the gather point.
            Vec3 src = hands.add((r.nextDouble() - 0.5) * 2.4, (r.nextDouble() - 0.5) * 2.4, (r.nextDouble() - 0.5) * 2.4);
            // Velocity is 18% of the offset toward the point, so farther sources fly in faster.
            Vec3 vel = hands.subtract(src).scale(0.18);
            spawn(ModParticles.KI_SPARK, r.nextBoolean() ? col : 0xE8F8FF, src.x, src.y, src.z, vel.x, vel.y, vel.z, 1.2f);
        }
        spawn(ModParticles.ENERGY_ORB, col, hands.x, hands.y, hands.z, 0, 0, 0, 1.6f + r.nextFloat() * 0.6f);
        // Lightning appears on about a quarter of calls at budget 1, and less often at lower
        // budgets.
        if (r.nextFloat() < 0.25f * q.particleBudget)
            spawn(ModParticles.LIGHTNING, 0xCFE8FF, hands.x + (r.nextDouble() - 0.5) * 0.6,
                    hands.y + (r.nextDouble() - 0.5) * 0.6, hands.z + (r.nextDouble() - 0.5) * 0.6, 0, 0, 0, 0.6f);
    }

    private static void beamParticles(KiBeamEntity beam, RandomSource r, ClientConfig.Quality q) {
        Vec3 dir = beam.direction();
        // A beam with a near-zero direction draws nothing at all that tick, not even its head or
        // muzzle orbs.
        if (dir.lengthSqr() < 1.0E-4) return;
        Vec3 origin = beam.position();
        float length = beam.length();
        float radius = beam.radius();
        int glow = beam.glowColor();
        int n = Math.max(1, Math.round(4 * q.particleBudget));
        for (int i = 0; i < n; i++) {
            // Sparks appear at random points along the whole beam length.
            Vec3 along = origin.add(dir.scale(r.nextDouble() * length));
            // Gaussian offsets scaled by 0.6 × radius spread sparks around the axis, and each
            // spark drifts outward at 8% of its offset.
            Vec3 aside = new Vec3(r.nextGaussian(), r.nextGaussian(), r.nextGaussian()).scale(radius * 0.6);
            Vec3 p = along.add(aside);
            spawn(ModParticles.KI_SPARK, r.nextBoolean() ? glow : WHITE,
                    p.x, p.y, p.z, aside.x * 0.08, aside.y * 0.08, aside.z * 0.08, 1.4f);
        }
        // Bright swarm at the leading tip; white orb at the muzzle.
        Vec3 head = beam.head();
        // The head orb grows with beam radius; radius 1 gives size 2.2.
        spawn(ModParticles.ENERGY_ORB, glow, head.x, head.y, head.z, 0, 0, 0, 1.2f + radius);
        burst(ModParticles.KI_SPARK, glow, head, Math.max(1, Math.round(3 * q.particleBudget)), 0.5, 1.4f);
        spawn(ModParticles.ENERGY_ORB, WHITE, origin.x, origin.y, origin.z, 0, 0, 0, 1.0f + radius * 0.8f);
    }

    /** Per-tick ambient particles: ki beams and blasts, and aura/charge streams around the visible fighters. */
    public static void tick(Minecraft mc) {
        // Runs once per client tick and spawns effects for every rendered entity that qualifies.
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;
        ClientConfig.Quality q = ConfigManager.client().quality();
        RandomSource r = level.getRandom();

        // Only entities the client renders are considered, so unloaded ones get no effects.
        for (Entity e : level.entitiesForRendering()) {
            if (e instanceof KiBeamEntity beam) {
                // Beams are fully handled above, so no fighter logic runs for them.
                beamParticles(beam, r, q);
                continue;
            }
            // The spawn chance equals the budget, so at budget 1 or above an orb appears every
            // tick. When the roll fails, control falls through to the fighter checks below.
            if (e instanceof KiBlastEntity blast && r.nextFloat() < q.particleBudget) {
                spawn(ModParticles.ENERGY_ORB, blast.color(), blast.getX(), blast.getY() + blast.getBbHeight() * 0.5,
                        blast.getZ(), 0, 0, 0, 0.8f + blast.size());
                continue;
            }
            if (!(e instanceof Player) && !(e instanceof FighterNpc)) continue;
            EntityVisual ev = ClientState.forEntity(e);

            // charge-up gather while the skill-charging flag is set; shape follows the skill style
            if ((ev.flags & RuntimeState.FLAG_SKILL_CHARGING) != 0 && e.distanceToSqr(mc.player) < 48 * 48) {
                // Raiders gather in purple and all other fighters in blue, unless their skill
                // style picks its own colour.
                int chargeCol = e instanceof RaiderEntity ? 0xB04BFF : 0x3FA8FF;
                chargeParticles(e, r, q, chargeCol);
            }

            // Beyond 64 blocks, auras, ground charge effects and cinematics are skipped.
            if (e.distanceToSqr(mc.player) > 64 * 64) continue;
            // Aura flames around the body.
            if (ev.aura > 0.3f) {
                int col = ev.auraColor();
                int secondary = ev.auraSecondary();
                // The flame count scales with aura intensity. Aura 1 at budget 1 gives 3, and aura
                // 0.4 at budget 0.5 rounds 0.6 up to 1.
                int n = Math.max(1, Math.round(q.particleBudget * 3 * ev.aura));
                for (int i = 0; i < n; i++) {
                    double ang = r.nextDouble() * Math.PI * 2;
                    // Flames start 0.5 to 1.1 bounding-box widths from the centre, within 0.6 of
                    // the feet, and rise at 0.10 to 0.22.
                    double rad = e.getBbWidth() * (0.5 + r.nextDouble() * 0.6);
                    // a share of the flames carry the secondary colour for a two-tone flame
                    spawn(ModParticles.AURA_FLAME, r.nextFloat() < 0.3f ? secondary : col,
                            e.getX() + Math.cos(ang) * rad, e.getY() + r.nextDouble() * 0.6,
                            e.getZ() + Math.sin(ang) * rad, 0, 0.10 + r.nextDouble() * 0.12, 0, 1.0f + ev.aura * 0.3f);
                }
                // The spark chance is half the budget, so at budget 1 about every other tick.
                if (r.nextFloat() < 0.5f * q.particleBudget) { // ki motes drifting in the aura
                    double ang = r.nextDouble() * Math.PI * 2;
                    spawn(ModParticles.KI_SPARK, col, e.getX() + Math.cos(ang) * 0.5,
                            e.getY() + r.nextDouble() * e.getBbHeight(), e.getZ() + Math.sin(ang) * 0.5, 0, 0.12, 0, 1.0f);
                }
                if (ev.auraLightning() && r.nextFloat() < 0.35f * q.particleBudget)
                    spawn(ModParticles.LIGHTNING, 0xCFE8FF, e.getX() + (r.nextDouble() - 0.5) * 1.2,
                            e.getY() + r.nextDouble() * e.getBbHeight(), e.getZ() + (r.nextDouble() - 0.5) * 1.2,
                            0, 0, 0, 0.8f + r.nextFloat() * 0.6f);
                // debris and dust at the feet while charging and the fighter is on the ground
                if ((ev.flags & RuntimeState.FLAG_CHARGING) != 0 && e.onGround() && r.nextFloat() < 0.5f * q.particleBudget) {
                    // One debris particle is tossed at the fighter's feet.
                    debris(level, e.position(), 0.6f, 1);
                    double ang = r.nextDouble() * Math.PI * 2;
                    spawn(ModParticles.DUST_PUFF, DUST, e.getX() + Math.cos(ang) * 0.6, e.getY() + 0.1,
                            e.getZ() + Math.sin(ang) * 0.6, Math.cos(ang) * 0.08, 0.01, Math.sin(ang) * 0.08, 1.0f);
                }
            }
            // Full cinematics: debris around the fighter, dust rushing inward and rising ki sparks.
            boolean cinematicNow = ClientState.clientTicks - ev.cinematicStart < ev.cinematicTicks;
            if (cinematicNow && ev.cinematicFull && r.nextFloat() < q.particleBudget) {
                // Debris lands at a random point up to 2 blocks away on each horizontal axis.
                debris(level, e.position().add((r.nextDouble() - 0.5) * 4, 0, (r.nextDouble() - 0.5) * 4), 1.2f, 2);
                double ang = r.nextDouble() * Math.PI * 2;
                // Dust starts 3 blocks out and moves inward at 0.2 per tick, so it rushes toward
                // the fighter.
                spawn(ModParticles.DUST_PUFF, DUST, e.getX() + Math.cos(ang) * 3, e.getY() + 0.2,
                        e.getZ() + Math.sin(ang) * 3, -Math.cos(ang) * 0.2, 0.05, -Math.sin(ang) * 0.2, 1.4f);
                spawn(ModParticles.KI_SPARK, ev.auraColor(), e.getX() + (r.nextDouble() - 0.5) * 2,
                        e.getY() + r.nextDouble() * 2, e.getZ() + (r.nextDouble() - 0.5) * 2, 0, 0.2, 0, 1.4f);
            }
        }
    }
}
