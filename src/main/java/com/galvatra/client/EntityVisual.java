/*
 * Holds one entity's render state and derives its visible look from it. Each look getter asks
 * visualForm() for the form to show, which during a cinematic can be the target form rather than
 * the synced one, and passes the appearance value as the fallback when parsing the form's colour.
 * Kaioken, read from the flags, tints and enlarges the aura, and auraTarget picks an aura strength
 * from the flags unless the cinematic supplies one.
 */
package com.galvatra.client;

import com.galvatra.client.anim.AnimPlayer;
import com.galvatra.client.cinematic.CinematicDirector;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.ki.SkillStyle;
import com.galvatra.player.Appearance;
import com.galvatra.player.HairStyle;
import com.galvatra.player.RuntimeState;
import com.galvatra.race.Race;

import org.jspecify.annotations.Nullable;

/**
 * Render state for one entity: race and {@link Appearance}, the synced form
 * and flags, aura and flight values, cinematic state and animation.
 */
public final class EntityVisual {
    public Race race = Race.HUMAN;
    public Appearance appearance = Appearance.defaultsFor(Race.HUMAN);
    /**
     * Set by ClientState for fighter NPCs and for an active preview.
     */
    public boolean created;
    public boolean beard;
    public boolean cat;
    public boolean previewing;

    /* Synced visual state. */
    public String form = FormRegistry.BASE;
    /**
     * RuntimeState flag bits; the Kaioken level is also decoded from them.
     */
    public int flags;
    public float kiRatio = 1f;

    public float mastery;

    /* Current and previous values for aura and flight. */
    public float aura;
    public float auraO;
    public float flight;
    public float flightO;

    /* Cinematic presentation state. */
    public long cinematicStart;
    public int cinematicTicks;
    public boolean cinematicFull;
    public String cinematicForm = FormRegistry.BASE;

    /**
     * Compared with ClientState.clientTicks when stale visuals are pruned.
     */
    public long lastSeen;

    public final AnimPlayer anim = new AnimPlayer();
    public SkillStyle style = SkillStyle.KAMEHAMEHA;

    public boolean has(final int flag) {
        return (flags & flag) != 0;
    }

    public @Nullable FormDefinition formDefinition() {
        // BASE yields null, so null means no form throughout this class.
        return FormRegistry.BASE.equals(form) ? null : FormRegistry.get(form, true);
    }

    public @Nullable FormDefinition visualForm() {
        if (CinematicDirector.active(this)) {
            // During a cinematic the director chooses between its target form and the synced form.
            return CinematicDirector.showsTargetForm(this) ? CinematicDirector.targetForm(this) : formDefinition();
        }
        return formDefinition();
    }

    public HairStyle hairStyle() {
        final var def = visualForm();
        final HairStyle base = HairStyle.byOrdinal(appearance.hairStyle);
        final HairStyle formStyle = def == null ? null : def.hairStyle();
        // Form hair applies only to races with hair; others keep their base style.
        return formStyle != null && race.hasHair() ? HairStyle.transformed(base, formStyle) : base;
    }

    public int hairColor() {
        final var def = visualForm();
        return def == null ? appearance.hairColor : FormDefinition.parseColor(def.visual.hairColor, appearance.hairColor);
    }

    public boolean hairGlow() {
        final var def = visualForm();
        return def != null && def.visual.hairGlow;
    }

    public int eyeColor() {
        final var def = visualForm();
        return def == null ? appearance.eyeColor : FormDefinition.parseColor(def.visual.eyeColor, appearance.eyeColor);
    }

    public int kaioken() {
        return KaiokenSystem.fromFlags(this.flags);
    }

    public int auraColor() {
        final var def = visualForm();
        final int base = def == null ? appearance.auraColor : FormDefinition.parseColor(def.visual.auraColor, appearance.auraColor);
        // Kaioken blends the aura 72% toward 0xFF2A18.
        return kaioken() > 0 ? mix(base, 0xFF2A18, 0.72f) : base;
    }

    public int auraSecondary() {
        final var def = visualForm();
        // The fallback already includes any Kaioken tint from auraColor(), so with Kaioken and no
        // secondary colour the second blend below lands on an already tinted colour.
        final int fallback = mix(auraColor(), 0xFFFFFF, 0.55f);
        final int base = def == null ? fallback : FormDefinition.parseColor(def.visual.auraSecondary, fallback);
        return kaioken() > 0 ? mix(base, 0xFF9080, 0.7f) : base;
    }

    public float auraScale() {
        final var def = visualForm();
        // Each Kaioken level adds 6%, so a form scale of 1.5 at level 3 gives 1.5 × 1.18 = 1.77.
        return (def == null ? 1f : def.visual.auraScale) * (1f + 0.06f * kaioken());
    }

    public boolean auraLightning() {
        final var def = visualForm();
        return def != null && def.visual.lightning;
    }

    public float auraTarget(final long now) {
        final float scripted = CinematicDirector.auraLevel(this);
        // NaN means the cinematic sets no level, so the flag logic below decides.
        if (!Float.isNaN(scripted)) {
            return scripted;
        }
        // Aura strength by state flag; exhaustion damps whatever level was picked.
        float target = 0f;
        // The first matching flag wins, so charging outranks transforming even though transforming
        // gives more. Kaioken level 4 gives 0.7, and exhaustion turns 1.25 into 0.5.
        if (has(RuntimeState.FLAG_CHARGING)) target = 1f;
        else if (has(RuntimeState.FLAG_TRANSFORMING)) target = 1.25f;
        else if (has(RuntimeState.FLAG_AURA)) target = 0.75f;
        else if (kaioken() > 0) target = 0.5f + 0.05f * kaioken();
        else if (!FormRegistry.BASE.equals(form)) target = 0.32f;
        if (has(RuntimeState.FLAG_EXHAUSTED)) target *= 0.4f;
        return target;
    }

    /**
     * Linear blend per 8-bit channel with truncation, so mix(0x000000, 0xFF0000, 0.5f) gives red
     * 127. Bits above the low 24 are dropped, and the callers here pass t between 0 and 1.
     */
    public static int mix(final int a, final int b, final float t) {
        final int ar = a >> 16 & 255;
        final int ag = a >> 8 & 255;
        final int ab = a & 255;
        final int br = b >> 16 & 255;
        final int bg = b >> 8 & 255;
        final int bb = b & 255;
        final int r = (int) (ar + (br - ar) * t);
        final int g = (int) (ag + (bg - ag) * t);
        final int bl = (int) (ab + (bb - ab) * t);
        return r << 16 | g << 8 | bl;
    }
}
