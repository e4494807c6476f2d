package com.galvatra.client.cinematic;

import java.util.ArrayList;
import java.util.List;

/**
 * A transformation cinematic.
 *
 * <p>Every beat and every shot is a fraction of the whole, so the scene keeps its
 * shape whatever its length in ticks.</p>
 */
public final class CinematicScript {

    /** All times below are fractions of the owning form's cinematicTicks, 0-1. */
    public final String id;
    /**
     * Package-private so the director can read the lists directly. The builder calls only ever
     * append to them.
     */
    final List<Shot> shots = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<Track> darken = new ArrayList<>();
    final List<Track> flash = new ArrayList<>();
    final List<Track> shake = new ArrayList<>();
    final List<Track> aura = new ArrayList<>();
    final List<Track> rocks = new ArrayList<>();
    final List<Track> flicker = new ArrayList<>();
    final List<Track> streak = new ArrayList<>();
    final List<Track> cloudRush = new ArrayList<>();
    final List<Backdrop> backdrops = new ArrayList<>();

    /** A painted world backdrop shown over a time range. */
    public record Backdrop(float from, float to, int color, float zoom, float centerY, float yaw) {
    }

    public enum EventKind {
        LIGHTNING,
        GROUND_BREAK,
        BURST,
        // Audio beats.
        SOUND_THUNDER,
        SOUND_RUMBLE,
        SOUND_SCREAM,
        SOUND_BURST,
        SOUND_POWER
    }

    /** The camera's angle and framing at one moment, relative to the subject. */
    public record Camera(float yaw, float pitch, float distance, float height) {
    }

    /** A camera shot over a time range, optionally eased. */
    public record Shot(float from, float to, Camera start, Camera end, boolean ease) {
    }

    /** A scalar interpolated between two values across a time range. */
    public record Track(float from, float to, float a, float b) {
    }

    /** A one-shot directed event. {@code strength} scales the FX it fires. */
    public record Event(float at, EventKind kind, float strength) {
    }

    public static CinematicScript create(String id) {
        return new CinematicScript(id);
    }

    /**
     * Shots added here are eased. Use cut for a linear move.
     */
    public CinematicScript shot(float from, float to, Camera start, Camera end) {
        shots.add(new Shot(from, to, start, end, true));
        return this;
    }

    /** An un-eased shot, for moments that should cut rather than glide. */
    public CinematicScript cut(float from, float to, Camera start, Camera end) {
        shots.add(new Shot(from, to, start, end, false));
        return this;
    }

    public CinematicScript event(float at, EventKind kind, float strength) {
        events.add(new Event(at, kind, strength));
        return this;
    }

    /**
     * The third and fourth arguments are the values at from and at to, not times. A range with to
     * below from never samples.
     */
    public CinematicScript darken(float from, float to, float peakFrom, float peakTo) {
        darken.add(new Track(from, to, peakFrom, peakTo));
        return this;
    }

    public CinematicScript flash(float from, float to, float peakFrom, float peakTo) {
        flash.add(new Track(from, to, peakFrom, peakTo));
        return this;
    }

    /**
     * As with darken, the last two arguments are values at the start and end of the range.
     */
    public CinematicScript shake(float from, float to, float peakFrom, float peakTo) {
        shake.add(new Track(from, to, peakFrom, peakTo));
        return this;
    }

    public CinematicScript aura(float from, float to, float peakFrom, float peakTo) {
        aura.add(new Track(from, to, peakFrom, peakTo));
        return this;
    }

    public CinematicScript rocks(float from, float to, float peakFrom, float peakTo) {
        rocks.add(new Track(from, to, peakFrom, peakTo));
        return this;
    }

    /** A window in which the model strobes between base and target form. */
    public CinematicScript flicker(float from, float to) {
        // The value is a constant 1 inside the window, so sample() > 0 serves as a window test.
        flicker.add(new Track(from, to, 1f, 1f));
        return this;
    }

    /** A window whose progress is exposed as the streak overlay. */
    public CinematicScript streak(float from, float to) {
        // Runs 0 to 1, but it is read through progressIn rather than sample.
        streak.add(new Track(from, to, 0f, 1f));
        return this;
    }

    /** A window in which the sky is driven sideways. */
    public CinematicScript cloudRush(float from, float to, float peakFrom, float peakTo) {
        cloudRush.add(new Track(from, to, peakFrom, peakTo));
        return this;
    }

    public CinematicScript backdrop(float from, float to, int color, float zoom, float centerY, float yaw) {
        backdrops.add(new Backdrop(from, to, color, zoom, centerY, yaw));
        return this;
    }

    /**
     * Ranges are half-open and the first match wins. Returns null outside all of them.
     */
    Backdrop backdropAt(float progress) {
        for (Backdrop b : backdrops) {
            if (progress >= b.from && progress < b.to) {
                return b;
            }
        }
        return null;
    }

    /** Progress through the range that contains {@code progress}, or -1 outside all of them. */
    static float progressIn(List<Track> tracks, float progress) {
        for (Track t : tracks) {
            if (progress >= t.from && progress <= t.to) {
                // Unlike sample, the first containing track wins and no maximum is taken. A
                // zero-length range reports 1.
                return t.to <= t.from ? 1f : (progress - t.from) / (t.to - t.from);
            }
        }
        return -1f;
    }

    /** Fraction of the scene after which the model is the target form. */
    public CinematicScript formFrom(float t) {
        this.formFrom = t;
        return this;
    }

    /** Fraction of the scene after which the cinematic counts as revealed. */
    public CinematicScript revealAt(float t) {
        this.revealAt = t;
        return this;
    }

    public CinematicScript colors(int flash, int darken, int lightning) {
        this.flashColor = flash;
        this.darkColor = darken;
        this.lightningColor = lightning;
        return this;
    }

    float formFrom;
    float revealAt;
    int flashColor;
    int darkColor;
    int lightningColor;

    CinematicScript(String id) {
        this.id = id;
        // A formFrom of 1 is never reached while the cinematic is active, so only an explicit call
        // makes the form switch.
        this.formFrom = 1f;
        this.revealAt = 0.6f;
        this.flashColor = 0xFFFFFF;
        this.darkColor = 0x10180C;
        this.lightningColor = 0xCFE9FF;
    }

    /**
     * Sample a scalar track at a progress value.
     *
     * <p>Where tracks overlap, the largest value wins.</p>
     */
    static float sample(List<Track> tracks, float progress) {
        // Starting at 0 means the result is 0 outside every track, and negative track values never
        // surface.
        float value = 0f;
        for (Track t : tracks) {
            // Both ends are inclusive. For Track(0.2, 0.6, 0, 1), sampling at 0.5 gives 0.75.
            if (progress >= t.from && progress <= t.to) {
                float span = t.to - t.from;
                // A zero-length track yields its end value b.
                float k = span <= 0f ? 1f : (progress - t.from) / span;
                value = Math.max(value, t.a + (t.b - t.a) * k);
            }
        }
        return value;
    }

    /** The shot the camera is in at this progress. */
    Shot shotAt(float progress) {
        Shot found = null;
        for (Shot shot : shots) {
            // Ranges are half-open, so a zero-length shot is never chosen.
            if (progress >= shot.from && progress < shot.to) {
                // A later shot that has started supersedes the one before it: that is the
                // cut. Only within a shot is it a smooth interpolation.
                found = shot;
            }
        }
        return found;
    }
}
