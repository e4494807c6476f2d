/*
 * Holds a fixed table of named cinematic scripts, built once in a static initializer and looked up
 * by id. Each private factory method chains builder calls on CinematicScript.create(id) to lay out
 * camera segments, screen effects, a form switch point, a reveal point and timed events. The
 * initializer hands each result to register, which keys it by the script's id. Callers use get,
 * which returns the script for a known id and the power_up script for a null or unknown id.
 */
package com.galvatra.client.cinematic;

import java.util.HashMap;
import java.util.Map;

/** Registry of all authored cinematics. */
public final class Cinematics {

    /**
     * Must equal the id passed to create in powerUp. Get's fallback only works because a script is
     * registered under this key; without a matching entry the fallback lookup would return null.
     */
    public static final String DEFAULT = "power_up";

    /**
     * Keyed by each script's id. Filled by the static block and by any later register call;
     * nothing here ever removes an entry.
     */
    private static final Map<String, CinematicScript> SCRIPTS = new HashMap<>();

    static {
        // Order only matters for duplicate ids, since a later script with the same id replaces the
        // earlier one. The five ids used here all differ, so all five stay registered.
        register(superSaiyanAwakening());
        register(superSaiyan2Awakening());
        register(superSaiyan3Awakening());
        register(darkRage());
        // powerUp supplies the DEFAULT entry, so get's fallback is in place as soon as this block
        // finishes.
        register(powerUp());
    }

    /**
     * Private so the class is only used through its static members.
     */
    private Cinematics() {}

    /**
     * Map.put replaces any script already stored under the same id, so registering another script
     * with the id "power_up" swaps out the fallback that get returns for unknown ids.
     */
    public static void register(CinematicScript s) { SCRIPTS.put(s.id, s); }

    /** Lookup; falls back to {@link #DEFAULT} for unknown ids. Never null. */
    public static CinematicScript get(String id) {
        // A null id skips the map lookup and goes straight to the fallback.
        CinematicScript s = id == null ? null : SCRIPTS.get(id);
        // Example: get("ssj4") finds no entry, so s is null and the power_up script is returned;
        // get("dark_rage") returns that script itself.
        return s != null ? s : SCRIPTS.get(DEFAULT);
    }

    // --- shorthand ---
    private static CinematicScript.Camera cam(float yaw, float pitch, float dist, float h) {
        // Arguments pass through in the same order. Across the scripts below, yaw runs from -60 to
        // 200, pitch from -66 to 18, dist from 1.0 to 10.0 and h from 0.35 to 2.00.
        return new CinematicScript.Camera(yaw, pitch, dist, h);
    }

    // -------------------------------------------------------------------------
    // Super Saiyan Awakening — a Frieza-Saga style transformation cinematic:
    // lightning strikes in the dark, a ground break, the shout, a whiteout into
    // the new form and the reveal.
    // -------------------------------------------------------------------------
    private static CinematicScript superSaiyanAwakening() {
        // Every time value in this chain lies between 0 and 1. Four cut calls cover 0 to 0.60 and
        // three shot calls cover 0.60 to 1.00, each segment starting where the previous one ends.
        // The four short lightning flashes at 0.17, 0.22, 0.27 and 0.52 each start with a
        // LIGHTNING and a SOUND_THUNDER event at the same time. formFrom(0.68) matches the peak
        // between the two whiteout flashes and the BURST, SOUND_BURST and GROUND_BREAK events.
        // revealAt(0.86) matches the last shot's start and the SOUND_POWER event.
        return CinematicScript.create("super_saiyan_awakening")
                .colors(0xFFFFFF, 0x0E1A10, 0xD8F0FF)
                .cut(0.00f, 0.14f, cam(0f, 2f, 1.25f, 0.90f), cam(0f, 2f, 1.0f, 0.92f))   // level looking at you
                .cut(0.14f, 0.30f, cam(38f, -10f, 10.0f, 0.45f), cam(30f, -8f, 8.5f, 0.45f)) // wide view
                .cut(0.30f, 0.46f, cam(0f, 4f, 4.4f, 0.55f), cam(0f, 2f, 3.6f, 0.55f))
                .cut(0.46f, 0.60f, cam(-28f, 12f, 1.5f, 0.93f), cam(-20f, 8f, 1.3f, 0.93f)) // punch in on the transformation
                .shot(0.60f, 0.68f, cam(0f, 4f, 1.1f, 0.92f), cam(0f, 6f, 3.8f, 0.8f))
                .shot(0.68f, 0.86f, cam(180f, -6f, 5f, 0.50f), cam(175f, -4f, 6.5f, 0.50f))  // from behind the new form
                .shot(0.86f, 1.00f, cam(18f, 3f, 2.3f, 0.90f), cam(6f, 2f, 1.7f, 0.92f))  // reveal, gentle arc
                .darken(0.00f, 0.10f, 0f, 0.60f)      // open light, then sink into the dark
                .darken(0.10f, 0.68f, 0.60f, 0.78f)
                .darken(0.68f, 0.80f, 0.45f, 0f)      // lift into reveal
                .shake(0f, 0.30f, 0.15f, 0.3f)
                .shake(0.30f, 0.60f, 0.35f, 0.7f)
                .shake(0.60f, 0.70f, 1.20f, 1.6f)
                .shake(0.70f, 0.86f, 0.60f, 0.2f)
                .aura(0.00f, 0.30f, 0f, 0.25f)
                .aura(0.30f, 0.60f, 0.3f, 0.6f)
                .aura(0.60f, 0.68f, 0.7f, 1.0f)
                .aura(0.68f, 0.86f, 1.6f, 1.3f)
                .aura(0.86f, 1.00f, 0.9f, 0.7f)
                .rocks(0.30f, 0.68f, 0.6f, 1.0f)
                .rocks(0.68f, 0.86f, 0.6f, 0.2f)
                .flash(0.17f, 0.19f, 0.45f, 0f)       // lightning strikes
                .flash(0.22f, 0.24f, 0.55f, 0f)
                .flash(0.27f, 0.29f, 0.40f, 0f)
                .flash(0.52f, 0.54f, 0.35f, 0f)
                .flash(0.62f, 0.68f, 0f, 1.0f)        // morph whiteout
                .flash(0.68f, 0.76f, 1.0f, 0f)
                .flicker(0.46f, 0.66f)                // stutter as the shout lands
                .formFrom(0.68f)
                .revealAt(0.86f)
                .event(0.00f, CinematicScript.EventKind.SOUND_RUMBLE, 1.0f)
                .event(0.17f, CinematicScript.EventKind.LIGHTNING, 1.0f)
                .event(0.17f, CinematicScript.EventKind.SOUND_THUNDER, 1.0f)
                .event(0.22f, CinematicScript.EventKind.LIGHTNING, 1.2f)
                .event(0.22f, CinematicScript.EventKind.SOUND_THUNDER, 0.9f)
                .event(0.27f, CinematicScript.EventKind.LIGHTNING, 0.9f)
                .event(0.27f, CinematicScript.EventKind.SOUND_THUNDER, 1.1f)
                .event(0.31f, CinematicScript.EventKind.GROUND_BREAK, 1.0f)
                .event(0.31f, CinematicScript.EventKind.SOUND_RUMBLE, 1.20f)
                .event(0.52f, CinematicScript.EventKind.LIGHTNING, 0.7f)
                .event(0.52f, CinematicScript.EventKind.SOUND_THUNDER, 1.20f)
                .event(0.60f, CinematicScript.EventKind.SOUND_SCREAM, 1.0f)
                .event(0.68f, CinematicScript.EventKind.BURST, 2.0f)
                .event(0.68f, CinematicScript.EventKind.SOUND_BURST, 1.0f)
                .event(0.68f, CinematicScript.EventKind.GROUND_BREAK, 2.0f)
                .event(0.86f, CinematicScript.EventKind.SOUND_POWER, 0.8f);
    }

    // -------------------------------------------------------------------------
    // Super Saiyan 2 Awakening — Cell Saga style: leaner and sharper than the SSJ1.
    // A dark backdrop, a flicker, the shout, then three lightning strikes around
    // the new form.
    // -------------------------------------------------------------------------
    private static CinematicScript superSaiyan2Awakening() {
        // Cut segments cover 0 to 0.68 and shot segments cover 0.68 to 1.00, again back to back.
        // formFrom(0.66) sits where the whiteout rises to full at 0.66 and starts to fade, and
        // where the BURST, SOUND_BURST and GROUND_BREAK events fire. The two backdrop calls cover
        // 0.14 to 0.56 with no gap. The streak starting at 0.24 coincides with a SOUND_THUNDER
        // event, and the three LIGHTNING events at 0.70, 0.76 and 0.90 all come after formFrom.
        return CinematicScript.create("super_saiyan_2_awakening")
                .colors(0xFFF8C8, 0x080406, 0xBFE4FF)
                .cut(0.00f, 0.14f, cam(0f, 2f, 1.15f, 0.92f), cam(0f, 2f, 1.0f, 0.93f))
                .cut(0.14f, 0.40f, cam(0f, 2f, 1.1f, 0.92f), cam(0f, 2f, 1.1f, 0.92f)) // held face-on
                .cut(0.40f, 0.56f, cam(0f, 0f, 3.0f, 0.55f), cam(0f, 0f, 3.0f, 0.55f)) // wide, steady
                .cut(0.56f, 0.68f, cam(20f, -14f, 5.0f, 0.35f), cam(14f, -18f, 4.6f, 0.35f))
                .shot(0.68f, 0.86f, cam(35f, -10f, 6.5f, 0.50f), cam(25f, -6f, 8.0f, 0.50f))  // lightning strikes seen from the side
                .shot(0.86f, 1.00f, cam(8f, 2f, 1.6f, 0.92f), cam(0f, 2f, 1.25f, 0.93f))
                .darken(0.00f, 0.14f, 0.30f, 0.55f)
                .darken(0.68f, 0.80f, 0.35f, 0f)
                .streak(0.24f, 0.40f)
                .backdrop(0.14f, 0.40f, 0x000000, 0.95f, 1.0f, 0f)    // world gives way to a dark backdrop
                .backdrop(0.40f, 0.56f, 0xB8C25E, 0.42f, 0.56f, 0f)
                .shake(0f, 0.14f, 0.10f, 0.25f)
                .shake(0.56f, 0.68f, 0.60f, 1.2f)   // twitchy, nervous
                .shake(0.68f, 0.86f, 1.60f, 0.4f)
                .aura(0.00f, 0.40f, 0.10f, 0.30f)
                .aura(0.40f, 0.56f, 0.60f, 1.0f)
                .aura(0.56f, 0.68f, 1.0f, 1.3f)
                .aura(0.68f, 0.86f, 1.7f, 1.2f)
                .aura(0.86f, 1.00f, 1.0f, 0.8f)
                .rocks(0.56f, 0.86f, 0.8f, 0.3f)    // ground torn as the aura changes character
                .flash(0.58f, 0.66f, 0f, 1.0f)      // morph whiteout
                .flash(0.66f, 0.74f, 1.0f, 0f)
                .flicker(0.42f, 0.56f)              // during the wide cut, before the strikes
                .formFrom(0.66f)                    // new form appears in the whiteout
                .revealAt(0.86f)
        // Lightning strikes around the new form once it is in place.
                .event(0.00f, CinematicScript.EventKind.SOUND_RUMBLE, 0.8f)
                .event(0.06f, CinematicScript.EventKind.SOUND_THUNDER, 0.6f)
                .event(0.24f, CinematicScript.EventKind.SOUND_THUNDER, 1.1f) // thunder as the streaks begin
                .event(0.40f, CinematicScript.EventKind.SOUND_SCREAM, 1.2f)
                .event(0.56f, CinematicScript.EventKind.SOUND_RUMBLE, 1.30f)
                .event(0.66f, CinematicScript.EventKind.BURST, 2.4f)
                .event(0.66f, CinematicScript.EventKind.SOUND_BURST, 1.2f)
                .event(0.66f, CinematicScript.EventKind.GROUND_BREAK, 2.4f)
                .event(0.70f, CinematicScript.EventKind.LIGHTNING, 1.2f)
                .event(0.70f, CinematicScript.EventKind.SOUND_THUNDER, 1.0f)
                .event(0.76f, CinematicScript.EventKind.LIGHTNING, 1.0f)
                .event(0.76f, CinematicScript.EventKind.SOUND_THUNDER, 0.9f)
                .event(0.90f, CinematicScript.EventKind.LIGHTNING, 0.6f)
                .event(0.90f, CinematicScript.EventKind.SOUND_THUNDER, 0.8f)
                .event(0.86f, CinematicScript.EventKind.SOUND_POWER, 0.9f);
    }

    // -------------------------------------------------------------------------
    // Super Saiyan 3 Awakening — Majin Buu Saga style: a cloud rush through most of
    // the cinematic, repeated lightning and ground breaks, a whiteout into the new
    // form and the reveal.
    // -------------------------------------------------------------------------
    private static CinematicScript superSaiyan3Awakening() {
        // This chain mostly uses shot calls, with a single cut from 0.40 to 0.62. The four
        // cloudRush calls run from 0.04 to 0.86 with no gaps, fading to 0.0 at the reveal. The
        // second shot keeps dist 2.4 and h 2.00 fixed while yaw moves from 0 to 70 and pitch from
        // -62 to -66. formFrom(0.78) matches the switch between the rising and falling whiteout
        // flashes and the BURST group. Unlike the first script, its LIGHTNING events at 0.20,
        // 0.30, 0.52 and 0.64 have no matching flash calls.
        return CinematicScript.create("super_saiyan_3_awakening")
                .colors(0xFFFFFF, 0x10140A, 0xD8F0FF)
                .shot(0.00f, 0.18f, cam(30f, 0f, 4.5f, 0.55f), cam(15f, -4f, 3.6f, 0.55f))
                .shot(0.18f, 0.40f, cam(0f, -62f, 2.4f, 2.00f), cam(70f, -66f, 2.4f, 2.00f))  // steep orbit from high above
                .cut(0.40f, 0.62f, cam(-22f, 8f, 1.4f, 0.93f), cam(-14f, 6f, 1.2f, 0.93f))    // up close
                .shot(0.62f, 0.76f, cam(150f, -8f, 4.5f, 0.55f), cam(200f, -6f, 5.0f, 0.55f)) // swing around behind
                .shot(0.76f, 0.86f, cam(0f, 4f, 3.0f, 0.60f), cam(0f, 2f, 4.0f, 0.60f))
                .shot(0.86f, 1.00f, cam(25f, 2f, 3.0f, 0.80f), cam(5f, 2f, 2.3f, 0.85f))
                .cloudRush(0.04f, 0.18f, 0.2f, 0.7f)
                .cloudRush(0.18f, 0.40f, 1.0f, 1.0f)
                .cloudRush(0.40f, 0.76f, 0.8f, 1.0f)
                .cloudRush(0.76f, 0.86f, 1.0f, 0.0f)
                .darken(0.40f, 0.62f, 0.2f, 0.4f)
                .darken(0.62f, 0.76f, 0.2f, 0f)
                .shake(0f, 0.40f, 0.2f, 0.6f)
                .shake(0.40f, 0.76f, 0.7f, 1.4f)
                .shake(0.76f, 0.86f, 1.60f, 0.3f)
                .aura(0.00f, 0.40f, 0.6f, 0.9f)
                .aura(0.40f, 0.76f, 1.0f, 1.4f)
                .aura(0.76f, 0.86f, 1.8f, 1.0f)
                .aura(0.86f, 1.00f, 0.55f, 0.4f)
                .rocks(0.18f, 0.80f, 0.6f, 1.0f)
                .flash(0.70f, 0.78f, 0f, 1.0f)      // whiteout
                .flash(0.78f, 0.86f, 1.0f, 0f)
                .flicker(0.42f, 0.74f)
                .formFrom(0.78f)
                .revealAt(0.86f)
                .event(0.00f, CinematicScript.EventKind.SOUND_POWER, 0.9f)
                .event(0.04f, CinematicScript.EventKind.SOUND_RUMBLE, 1.0f)
                .event(0.20f, CinematicScript.EventKind.LIGHTNING, 1.0f)
                .event(0.20f, CinematicScript.EventKind.SOUND_THUNDER, 1.0f)
                .event(0.20f, CinematicScript.EventKind.GROUND_BREAK, 1.2f)
                .event(0.30f, CinematicScript.EventKind.LIGHTNING, 1.20f)
                .event(0.30f, CinematicScript.EventKind.SOUND_THUNDER, 1.10f)
                .event(0.30f, CinematicScript.EventKind.SOUND_RUMBLE, 1.3f)
                .event(0.40f, CinematicScript.EventKind.SOUND_SCREAM, 1.30f)
                .event(0.52f, CinematicScript.EventKind.LIGHTNING, 0.9f)
                .event(0.52f, CinematicScript.EventKind.SOUND_THUNDER, 1.0f)
                .event(0.64f, CinematicScript.EventKind.LIGHTNING, 1.3f)
                .event(0.64f, CinematicScript.EventKind.SOUND_THUNDER, 1.2f)
                .event(0.64f, CinematicScript.EventKind.GROUND_BREAK, 1.8f)
                .event(0.70f, CinematicScript.EventKind.SOUND_SCREAM, 1.0f)
                .event(0.78f, CinematicScript.EventKind.BURST, 2.6f)
                .event(0.78f, CinematicScript.EventKind.SOUND_BURST, 1.3f)
                .event(0.78f, CinematicScript.EventKind.GROUND_BREAK, 2.6f)
                .event(0.86f, CinematicScript.EventKind.SOUND_POWER, 1.0f);
    }

    // -------------------------------------------------------------------------
    // Dark Rage — red/black, violent camera whip
    // -------------------------------------------------------------------------
    private static CinematicScript darkRage() {
        // Only three camera segments are used. The first shot keeps pitch, dist and h fixed and
        // swings yaw from -60 to 60. The darken calls hold 0.6 from 0.20 to 0.85, with ramps only
        // at either end. formFrom(0.55) lines up with the flash start, the third camera segment,
        // the second shake and aura segments and the BURST group. revealAt(0.70) falls inside the
        // final shot rather than at a segment boundary.
        return CinematicScript.create("dark_rage")
                .colors(0xFF6A6A, 0x1A0610, 0xC890FF)
                .shot(0.00f, 0.35f, cam(-60f, -12f, 6.0f, 0.5f), cam(60f, -12f, 6.0f, 0.5f)) // fast arcing whip
                .cut(0.35f, 0.55f, cam(0f, 18f, 1.4f, 0.9f), cam(0f, 10f, 1.2f, 0.92f))     // close-up
                .shot(0.55f, 1.00f, cam(200f, -15f, 4.0f, 0.4f), cam(150f, -6f, 7.0f, 0.5f)) // pulled back
                .darken(0.00f, 0.20f, 0f, 0.6f)
                .darken(0.20f, 0.85f, 0.6f, 0.6f)
                .darken(0.85f, 1.00f, 0.6f, 0f)
                .shake(0f, 0.55f, 0.3f, 0.8f)
                .shake(0.55f, 1.00f, 1.0f, 0.2f)
                .aura(0f, 0.55f, 0.4f, 1.0f)
                .aura(0.55f, 1.0f, 1.5f, 1.0f)
                .rocks(0.20f, 0.80f, 0.5f, 0.8f)
                .flash(0.55f, 0.62f, 0.8f, 0f) // burst flash
                .formFrom(0.55f)
                .revealAt(0.70f)
                .event(0.00f, CinematicScript.EventKind.SOUND_RUMBLE, 1.0f)
                .event(0.25f, CinematicScript.EventKind.LIGHTNING, 1.0f)
                .event(0.25f, CinematicScript.EventKind.SOUND_THUNDER, 0.8f)
                .event(0.40f, CinematicScript.EventKind.SOUND_SCREAM, 0.8f)
                .event(0.55f, CinematicScript.EventKind.BURST, 1.6f)
                .event(0.55f, CinematicScript.EventKind.SOUND_BURST, 0.9f)
                .event(0.55f, CinematicScript.EventKind.GROUND_BREAK, 1.5f);
    }

    // -------------------------------------------------------------------------
    // Fallback — quick generic power-up for any id without its own script
    // -------------------------------------------------------------------------
    private static CinematicScript powerUp() {
        // Unlike the other four scripts, this chain calls neither colors nor darken. Its id string
        // must stay equal to DEFAULT. formFrom(0.60), the second shot, the flash and the BURST
        // group all begin at 0.60, and revealAt(0.65) comes just before that flash ends at 0.66.
        return CinematicScript.create("power_up")
                .shot(0.00f, 0.60f, cam(40f, 5f, 4.0f, 0.6f), cam(-20f, 5f, 2.8f, 0.7f))
                .shot(0.60f, 1.00f, cam(0f, -5f, 3.0f, 0.55f), cam(0f, 0f, 4.2f, 0.55f))
                .shake(0f, 0.60f, 0.2f, 0.6f)
                .shake(0.60f, 1.00f, 0.8f, 0.1f)
                .aura(0f, 0.60f, 0.5f, 1.0f)
                .aura(0.60f, 1.00f, 1.4f, 0.8f)
                .rocks(0.20f, 0.70f, 0.3f, 0.6f)
                .flash(0.60f, 0.66f, 0.7f, 0f)
                .formFrom(0.60f)
                .revealAt(0.65f)
                .event(0f, CinematicScript.EventKind.SOUND_POWER, 1.0f)
                .event(0.60f, CinematicScript.EventKind.BURST, 1.4f)
                .event(0.60f, CinematicScript.EventKind.SOUND_BURST, 0.8f)
                .event(0.60f, CinematicScript.EventKind.GROUND_BREAK, 1.0f);
    }
}
