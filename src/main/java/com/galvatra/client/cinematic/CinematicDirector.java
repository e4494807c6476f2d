package com.galvatra.client.cinematic;

import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.client.anim.PoseApplier;
import com.galvatra.client.fx.CameraEffects;
import com.galvatra.client.fx.CombatFxHandler;
import com.galvatra.config.ConfigManager;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.registry.ModParticles;
import com.galvatra.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Directs a transformation cinematic on the client.
 *
 * <p>The state queries (darkening, camera, aura level and so on) are answered from the
 * synced {@link EntityVisual} cinematic window and the registered
 * {@link CinematicScript}. The only state kept here is the previous tick's progress per
 * actor, used to fire scripted events once.</p>
 */
public final class CinematicDirector {

    private CinematicDirector() {
    }

    /** Camera position and rotation, or null when no cinematic owns the camera. */
    public record CameraPose(Vec3 position, float yaw, float pitch) {
    }

    // ─── State, derived from synced fields ──────────────────────────────────────────

    public static boolean active(EntityVisual visual) {
        // Null-safe so callers can pass a ClientState.existing lookup straight in. The window is
        // half-open: with cinematicStart 100 and cinematicTicks 60 it is active for clientTicks
        // 100 to 159.
        return visual != null
                && visual.cinematicFull
                && visual.cinematicTicks > 0
                && ClientState.clientTicks - visual.cinematicStart < visual.cinematicTicks;
    }

    /** Progress through the cinematic, 0-1. */
    public static float progress(EntityVisual visual, float partial) {
        // Adding the partial tick lets progress advance smoothly between ticks. With start 100,
        // clientTicks 130, partial 0.5 and 60 ticks, this gives 30.5 / 60 ≈ 0.508.
        float elapsed = (ClientState.clientTicks - visual.cinematicStart) + partial;
        // The max(1) keeps a zero length from dividing by zero.
        return Mth.clamp(elapsed / Math.max(1, visual.cinematicTicks), 0f, 1f);
    }

    /** The form being transformed into, resolved from the synced registry id. */
    public static @Nullable FormDefinition targetForm(EntityVisual visual) {
        return FormRegistry.get(visual.cinematicForm, true);
    }

    public static CinematicScript script(EntityVisual visual) {
        FormDefinition form = targetForm(visual);
        // A form that does not resolve asks Cinematics for the null id.
        return Cinematics.get(form == null ? null : form.cinematic);
    }

    // ─── Transformation state, for the renderer ─────────────────────────────────────

    /**
     * Whether the model shown is the <i>target</i> form.
     *
     * <p>True from {@code formFrom} onwards. Before that, inside a {@code flicker}
     * window, the model strobes between base and target form.</p>
     */
    public static boolean showsTargetForm(EntityVisual visual) {
        if (!active(visual)) {
            return false;
        }
        CinematicScript script = script(visual);
        // Sampled on the tick boundary, so the swap lands on whole ticks. While active, this value
        // stays below 1, so a formFrom left at its default of 1 never passes the check below.
        float current = progress(visual, 0f);
        if (current >= script.formFrom) {
            return true;
        }
        if (CinematicScript.sample(script.flicker, current) > 0f) {
            long elapsed = ClientState.clientTicks - visual.cinematicStart;
            // Within a flicker window the target form shows on 2 of every 5 ticks, counted from
            // the cinematic start.
            return elapsed % 5 < 2;
        }
        return false;
    }

    /** Scripted aura level, or NaN when no cinematic is running. */
    public static float auraLevel(EntityVisual visual) {
        if (!active(visual)) {
            // NaN lets callers tell "no cinematic" apart from a scripted aura of 0.
            return Float.NaN;
        }
        return CinematicScript.sample(script(visual).aura, progress(visual, 0f));
    }

    /** How strongly the view is pushed dark. */
    public static float darken(EntityVisual visual, float partial) {
        return active(visual) ? CinematicScript.sample(script(visual).darken, progress(visual, partial)) : 0f;
    }

    public static float flash(EntityVisual visual, float partial) {
        return active(visual) ? CinematicScript.sample(script(visual).flash, progress(visual, partial)) : 0f;
    }

    /** The scripted world backdrop for the current moment, or null. */
    public static CinematicScript.@Nullable Backdrop backdrop(EntityVisual visual, float partial) {
        return active(visual) ? script(visual).backdropAt(progress(visual, partial)) : null;
    }

    /** Progress through the current streak window, 0-1, or -1 when not shown. */
    public static float streak(EntityVisual visual, float partial) {
        return active(visual) ? CinematicScript.progressIn(script(visual).streak, progress(visual, partial)) : -1f;
    }

    /**
     * How far sideways the clouds should be driven for the local player, scaled by the
     * script's cloud rush strength.
     */
    public static long cloudOffset() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return 0L;
        }
        EntityVisual visual = ClientState.existing(mc.player.getId());
        if (visual == null || !active(visual)) {
            return 0L;
        }
        float current = progress(visual, PoseApplier.partial());
        float rush = CinematicScript.sample(script(visual).cloudRush, current);
        if (rush <= 0f) {
            return 0L;
        }
        // Uses the same clock as skyRush's drift, plus the partial tick, so the clouds move
        // smoothly.
        float time = ClientState.clientTicks + PoseApplier.partial();
        // Two sines at awkward ratios, so the pattern does not visibly repeat.
        double wave = Math.sin(time * 0.42) * 7000.0 + Math.sin(time * 1.13) * 2600.0;
        // The magnitude is at most 9600 × rush, so a rush of 0.5 drives the clouds by at most
        // ±4800.
        return (long) (wave * rush);
    }

    /** Whether the script has passed its reveal point. */
    public static boolean revealed(EntityVisual visual) {
        // revealAt defaults to 0.6 unless the script sets it.
        return active(visual) && progress(visual, 0f) >= script(visual).revealAt;
    }

    // ─── Camera ─────────────────────────────────────────────────────────────────────

    /**
     * The camera pose for the current instant, built from the script's
     * {@link CinematicScript.Shot}s. Returns null outside a shot so the normal camera is
     * untouched.
     */
    public static @Nullable CameraPose camera(Entity entity, float partial) {
        EntityVisual visual = ClientState.existing(entity.getId());
        if (!active(visual)) {
            return null;
        }
        CinematicScript script = script(visual);
        float t = progress(visual, partial);
        CinematicScript.Shot shot = script.shotAt(t);
        if (shot == null) {
            return null;
        }

        // shotAt never returns a zero-length shot, so blend runs from 0 up to just under 1. The
        // guard only keeps the division defined.
        float blend = shot.to() <= shot.from() ? 0f : (t - shot.from()) / (shot.to() - shot.from());
        // Smoothstep eases in and out. For example, a linear blend of 0.25 becomes 0.15625.
        if (shot.ease()) {
            // Smoothstep.
            blend = blend * blend * (3f - 2f * blend);
        }

        CinematicScript.Camera a = shot.start();
        CinematicScript.Camera b = shot.end();
        // Shot yaw is an orbit relative to the body, not a world angle.
        float orbit = Mth.lerp(blend, a.yaw(), b.yaw());
        float tilt = Mth.lerp(blend, a.pitch(), b.pitch());
        float distance = Mth.lerp(blend, a.distance(), b.distance());
        // Height is a fraction of the bounding-box height.
        float height = Mth.lerp(blend, a.height(), b.height());

        // Body yaw, not head yaw: the head turns independently of the body.
        float bodyYaw = entity instanceof LivingEntity living
                ? Mth.rotLerp(partial, living.yBodyRotO, living.yBodyRot)
                : entity.getYRot(partial);

        // For a 1.8-tall entity, a height of 0.9 puts the pivot 1.62 above the feet.
        Vec3 eye = entity.getPosition(partial).add(0, entity.getBbHeight() * height, 0);
        float lookYaw = bodyYaw + orbit;
        double currentYaw = Math.toRadians(lookYaw);
        double currentPitch = Math.toRadians(tilt);

        // With orbit 0 and tilt 0 this points along the body's facing (yaw 0 faces +Z), so the
        // camera sits in front of the subject. A positive tilt raises it.
        Vec3 offset = new Vec3(
                -Math.sin(currentYaw) * Math.cos(currentPitch),
                Math.sin(currentPitch),
                Math.cos(currentYaw) * Math.cos(currentPitch));
        Vec3 wanted = eye.add(offset.scale(distance));

        // Do not let the camera through a wall.
        HitResult hit = entity.level().clip(new ClipContext(
                eye, wanted, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity));
        Vec3 position = wanted;
        if (hit.getType() != HitResult.Type.MISS) {
            Vec3 toward = wanted.subtract(eye);
            // The camera is pulled back 0.3 from the wall, but never closer than 0.6 to the pivot.
            // A hit at 2.0 gives 1.7, and a hit at 0.4 gives 0.6.
            double reachHit = Math.max(0.6, hit.getLocation().distanceTo(eye) - 0.3);
            position = eye.add(toward.normalize().scale(reachHit));
        }
        // Adding 180 turns the camera back toward the subject. A positive tilt places the camera
        // above and, as a pitch, looks down at the subject.
        return new CameraPose(position, lookYaw + 180f, tilt);
    }

    // ─── Per-tick directing ─────────────────────────────────────────────────────────

    /** Previous tick's progress per cinematic actor, so each event fires once when its time is crossed. */
    private static final Map<Integer, Float> LAST_PROGRESS = new HashMap<>();

    /** Distance beyond which nobody else's cinematic is worth doing work for. */
    private static final double RANGE_SQ = 96.0 * 96.0;

    /**
     * Fire events and emit per-tick effects for every active transformation.
     *
     * <p>Events are detected by crossing their time, so a rescaled duration does not
     * make a beat drift. Without a level or player the tracking state is cleared.</p>
     */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) {
            // Clearing here keeps stale progress from being matched to entity ids in the next
            // level.
            LAST_PROGRESS.clear();
            return;
        }

        // Prune actors that left the cinematic since last tick.
        Iterator<Map.Entry<Integer, Float>> it = LAST_PROGRESS.entrySet().iterator();
        // Only actors whose cinematic has ended are dropped. An actor that is out of range keeps
        // its entry.
        while (it.hasNext()) {
            EntityVisual visual = ClientState.existing(it.next().getKey());
            if (!active(visual)) {
                it.remove();
            }
        }

        for (Entity entity : level.entitiesForRendering()) {
            EntityVisual visual = ClientState.existing(entity.getId());
            // An actor that returns into range still has its old progress. Any events passed while
            // it was away fire together on its first tick back.
            if (!active(visual) || entity.distanceToSqr(mc.player) > RANGE_SQ) {
                continue;
            }
            CinematicScript script = script(visual);
            float now = progress(visual, 0f);
            // A first sighting uses -1, so every event at or before the current progress fires on
            // that tick. For example, joining at 0.4 fires all beats up to 0.4.
            float before = LAST_PROGRESS.getOrDefault(entity.getId(), -1f);
            LAST_PROGRESS.put(entity.getId(), now);

            for (CinematicScript.Event event : script.events) {
                // The window is (before, now], so an event sitting exactly on the previous tick's
                // progress does not fire twice.
                if ((event.at() > before && event.at() <= now) || (before < 0f && event.at() <= 0f)) {
                    fire(level, entity, visual, script, event);
                }
            }

            // Aura and rubble run every tick the track has any strength at all.
            float auraNow = CinematicScript.sample(script.aura, now);
            // The now >= formFrom check excludes the strobe ticks inside a flicker window.
            if (showsTargetForm(visual) && now >= script.formFrom && auraNow > 0f) {
                auraColumn(entity, formColor(visual), auraNow);
            }
            float rubble = CinematicScript.sample(script.rocks, now);
            if (rubble > 0f) {
                spawnRocks(level, entity, rubble);
            }

            // Shake and sky rush act on the local view, so they run only for the viewer's own
            // cinematic.
            if (entity == mc.player) {
                float shake = CinematicScript.sample(script.shake, now);
                if (shake > 0f) {
                    CameraEffects.addShake(shake);
                }
                float rush = CinematicScript.sample(script.cloudRush, now);
                if (rush > 0f) {
                    skyRush(level, entity, rush);
                }
            }
        }
    }

    private static int formColor(EntityVisual visual) {
        FormDefinition form = targetForm(visual);
        // Falls back to the appearance colour when the form is unresolved or its colour does not
        // parse.
        return form == null ? visual.appearance.auraColor
                : FormDefinition.parseColor(form.visual.auraColor, visual.appearance.auraColor);
    }

    private static void fire(ClientLevel level, Entity entity, EntityVisual visual, CinematicScript script,
                             CinematicScript.Event event) {
        RandomSource random = level.getRandom();
        Vec3 ground = entity.position();
        switch (event.kind()) {
            case LIGHTNING -> {
                // Strike somewhere nearby rather than on the entity.
                double angle = random.nextDouble() * Math.PI * 2;
                // The strike lands between 3 and 3 + 5 × strength blocks away: 3 to 8 blocks at
                // strength 1.
                double range = 3 + random.nextDouble() * 5 * event.strength();
                lightningBolt(level, ground.add(Math.cos(angle) * range, 0, Math.sin(angle) * range),
                        script.lightningColor, event.strength());
            }
            case GROUND_BREAK -> {
                CombatFxHandler.groundBreak(level, ground, event.strength());
                // Scatter rubble as well as the dust burst.
                for (int i = 0; i < 14 * event.strength(); i++) {
                    double angle = random.nextDouble() * Math.PI * 2;
                    double away = 1 + random.nextDouble() * 4;
                    rock(level, ground.x + Math.cos(angle) * away, ground.y,
                            ground.z + Math.sin(angle) * away, 0.06 + random.nextDouble() * 0.12);
                }
            }
            case BURST -> CombatFxHandler.transformBurst(level, entity, formColor(visual), event.strength());

            // Sounds are played at the caster, not at the camera.
            case SOUND_THUNDER -> sound(level, entity, ModSounds.TRANSFORM_THUNDER.get(),
                    2.0F * event.strength(), 0.85F + random.nextFloat() * 0.3F);
            case SOUND_RUMBLE -> sound(level, entity, ModSounds.TRANSFORM_RUMBLE.get(),
                    1.4F * event.strength(), 1.0F);
            case SOUND_SCREAM -> sound(level, entity, ModSounds.TRANSFORM_SCREAM.get(),
                    1.6F * event.strength(), 1.0F);
            case SOUND_BURST -> sound(level, entity, ModSounds.AURA_BURST.get(),
                    2.0F * event.strength(), 0.85F);
            case SOUND_POWER -> sound(level, entity, ModSounds.TRANSFORM.get(),
                    1.4F * event.strength(), 1.0F);
        }
    }

    /** Play a cinematic cue at the caster, positioned in the world like any other sound. */
    private static void sound(ClientLevel level, Entity entity, SoundEvent sound,
                              float volume, float pitch) {
        // The sound plays one block above the feet. The false argument plays it without a distance
        // delay.
        level.playLocalSound(entity.getX(), entity.getY() + 1.0, entity.getZ(), sound,
                SoundSource.PLAYERS, volume, pitch, false);
    }

    /** Descend from two blocks above a point to find the floor under it, so rubble lands on it. */
    private static double groundY(ClientLevel level, double x, double y, double z) {
        // Scans from y + 2 down through 12 blocks, to y − 9. It returns the top face of the first
        // non-air block (fluids count), or y unchanged if every block is air.
        BlockPos.MutableBlockPos cursor = BlockPos.containing(x, y + 2, z).mutable();
        for (int i = 0; i < 12; i++) {
            if (!level.getBlockState(cursor).isAir()) {
                return cursor.getY() + 1;
            }
            cursor.move(0, -1, 0);
        }
        return y;
    }

    // ─── Effects ────────────────────────────────────────────────────────────────────

    /**
     * Cloud puffs high around the player, drifting in the direction the cloud layer is
     * currently being driven.
     */
    private static void skyRush(ClientLevel level, Entity entity, float rush) {
        RandomSource random = level.getRandom();
        // Follows the main wave of cloudOffset(), so the puffs travel with the cloud layer.
        double drift = Math.signum(Math.sin(ClientState.clientTicks * 0.42)) * 1.6 * rush;

        // At least one puff per tick: a rush of 0.3 gives 1 and a rush of 1 gives 4.
        int puffs = Math.max(1, Math.round(4 * rush));
        for (int i = 0; i < puffs; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Puffs appear 8 to 34 blocks out horizontally and 14 to 28 blocks up.
            double range = 8 + random.nextDouble() * 26;
            double x = entity.getX() + Math.cos(angle) * range;
            double z = entity.getZ() + Math.sin(angle) * range;
            // High, well above combat: these are background, not effects.
            double y = entity.getY() + 14 + random.nextDouble() * 14;
            // Subtracts 0, 1 or 2 × 0x0A0A0A. Each channel drops by 10 per step with no borrow,
            // since the smallest channel, 0xE8, exceeds 0x14.
            int shade = 0xE8ECF2 - random.nextInt(3) * 0x0A0A0A;
            CombatFxHandler.spawn(ModParticles.DUST_PUFF, shade, x, y, z,
                    drift, 0, drift * 0.35, 9 + random.nextFloat() * 6);
        }
    }

    /** A lightning bolt built from a jagged chain of particles, plus a ground impact. */
    public static void lightningBolt(ClientLevel level, Vec3 ground, int color, float strength) {
        RandomSource random = level.getRandom();
        double floorY = groundY(level, ground.x, ground.y, ground.z);
        double x = ground.x;
        double z = ground.z;
        // The bolt starts 24 blocks above the floor that was found, not above the given point.
        double top = floorY + 24;
        Vec3 last = new Vec3(x, top, z);
        // A jagged vertical path: short steps with horizontal wander.
        for (double y = top; y > floorY; y -= 1.1) {
            // Each step wanders up to ±0.45 on each horizontal axis.
            x += (random.nextDouble() - 0.5) * 0.9;
            z += (random.nextDouble() - 0.5) * 0.9;
            Vec3 here = new Vec3(x, y, z);
            Vec3 mid = last.add(here).scale(0.5);
            // Form colour outside, white core.
            CombatFxHandler.spawn(ModParticles.LIGHTNING, color, mid.x, mid.y, mid.z,
                    0, 0, 0, 4.0F * strength);
            CombatFxHandler.spawn(ModParticles.LIGHTNING, 0xFFFFFF, mid.x, mid.y, mid.z,
                    0, 0, 0, 2.4F * strength);
            // A glow of form-coloured energy around the bolt.
            CombatFxHandler.spawn(ModParticles.ENERGY_ORB, color, mid.x, mid.y, mid.z,
                    0, 0, 0, 2.2F * strength);
            last = here;
        }
        // Impact at the floor.
        Vec3 impact = new Vec3(x, floorY + 0.2, z);
        CombatFxHandler.spawn(ModParticles.IMPACT_STAR, 0xFFFFFF, impact.x, impact.y + 0.5, impact.z,
                0, 0, 0, 4.0F * strength);
        CombatFxHandler.spawn(ModParticles.SHOCK_RING, color, impact.x, impact.y + 0.4, impact.z,
                0, 0, 0, 4.0F * strength);
        CombatFxHandler.groundBreak(level, impact, 0.8F * strength);
        // Shakes the local view for every bolt, whichever actor it belongs to.
        CameraEffects.addShake(0.8F * strength);
    }

    /** A column of aura flame around the entity, scaled by the aura level. */
    private static void auraColumn(Entity entity, int color, float level) {
        RandomSource random = entity.level().getRandom();
        // At least 2 tongues. For example, a level of 2 with a budget of 0.5 gives 8.
        int tongues = Math.max(2, Math.round(8 * level * ConfigManager.client().quality().particleBudget));
        for (int i = 0; i < tongues; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double hug = 0.4 + random.nextDouble() * 0.9;
            double y = entity.getY() + random.nextDouble() * 1.5;
            // About 30% of the tongues are white.
            CombatFxHandler.spawn(ModParticles.AURA_FLAME, random.nextFloat() < 0.3F ? 0xFFFFFF : color,
                    entity.getX() + Math.cos(angle) * hug, y, entity.getZ() + Math.sin(angle) * hug,
                    0, 0.35 + random.nextDouble() * 0.3, 0, 2.2F + random.nextFloat());
        }
        // Energy orbs rising up the column.
        for (int i = 0; i < 2; i++) {
            double y = entity.getY() + random.nextDouble() * 8;
            CombatFxHandler.spawn(ModParticles.ENERGY_ORB, color, entity.getX() + (random.nextDouble() - 0.5),
                    y, entity.getZ() + (random.nextDouble() - 0.5), 0, 0.2, 0, 5.0F);
        }
        // Occasional arcs of lightning around the body.
        if (random.nextFloat() < 0.4F) {
            CombatFxHandler.spawn(ModParticles.LIGHTNING, 0xFFF4B0,
                    entity.getX() + (random.nextDouble() - 0.5) * 2, entity.getY() + random.nextDouble() * 2.5,
                    entity.getZ() + (random.nextDouble() - 0.5) * 2, 0, 0, 0, 1.4F);
        }
    }

    private static void spawnRocks(ClientLevel level, Entity entity, float rate) {
        RandomSource random = level.getRandom();
        // The quality budget scales the number of attempts. A rate of 0.4 at budget 1 rounds to 1
        // attempt.
        int count = Math.round(rate * 1.5F * ConfigManager.client().quality().particleBudget);
        for (int i = 0; i < Math.max(1, count); i++) {
            // Each attempt spawns only with probability rate, so low rates give sparse rubble. A
            // rate of 1 or more spawns on every attempt.
            if (random.nextFloat() > rate) {
                continue;
            }
            double angle = random.nextDouble() * Math.PI * 2;
            double away = 1.2 + random.nextDouble() * 5;
            rock(level, entity.getX() + Math.cos(angle) * away, entity.getY(),
                    entity.getZ() + Math.sin(angle) * away, 0.02 + random.nextDouble() * 0.04);
        }
    }

    /** One piece of rubble, tinted by the block it lands on. */
    private static void rock(ClientLevel level, double x, double searchFrom, double z, double lift) {
        double floorY = groundY(level, x, searchFrom, z);
        BlockState under = level.getBlockState(BlockPos.containing(x, floorY - 0.5, z));
        int tint = under.isAir() ? 0x8A7A66 : under.getMapColor(level, BlockPos.containing(x, floorY - 0.5, z)).col;
        // Map colours with no colour report 0, which would give black rubble.
        if (tint == 0) {
            tint = 0x8A7A66;
        }
        tint = EntityVisual.mix(tint, 0x7A6A58, 0.55f);
        RandomSource random = level.getRandom();
        CombatFxHandler.spawn(ModParticles.ROCK, tint, x, floorY + 0.05, z,
                (random.nextDouble() - 0.5) * 0.02, lift, (random.nextDouble() - 0.5) * 0.02,
                0.6F + random.nextFloat() * 0.8F);
    }

    /** The render partial, re-exported for callers that already depend on this class. */
    public static float partial() {
        return PoseApplier.partial();
    }
}
