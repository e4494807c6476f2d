/*
 * Holds per-player state used during play that PlayerData never saves. This covers flight and
 * stance, combat deadlines, skill, beam and clash ids, training session progress, plus dirty flags
 * and last-sent values for client sync. Each timer is compared against the game time passed in and
 * counts as active only while it is greater than that time. flags(gameTime) packs this state into
 * one int: low bits from the FLAG constants, then the Kaioken stage and skill style at shifts
 * owned by KaiokenSystem and SkillStyle. resetCombat clears combat state and marks state and
 * vitals for resending.
 */
package com.galvatra.player;

import com.galvatra.form.KaiokenSystem;
import com.galvatra.ki.SkillStyle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * Transient per-player combat/runtime state. Never persisted.
 */
public final class RuntimeState {
    // Status flag bits built by flags(long).
    public static final int FLAG_FLYING = 0x01;
    /**
     * Set by flags only while flying is also true.
     */
    public static final int FLAG_FAST_FLIGHT = 0x02;
    public static final int FLAG_CHARGING = 0x04;
    public static final int FLAG_GUARDING = 0x08;
    public static final int FLAG_AURA = 0x10;
    /**
     * Set while transformingUntil is later than the given game time.
     */
    public static final int FLAG_TRANSFORMING = 0x20;
    public static final int FLAG_STUNNED = 0x40;
    public static final int FLAG_COMBAT_STANCE = 0x80;
    public static final int FLAG_SKILL_CHARGING = 0x100;
    public static final int FLAG_BEAM_FIRING = 0x200;
    public static final int FLAG_EXHAUSTED = 0x400;
    public static final int FLAG_CLASHING = 0x800;
    public static final int FLAG_DASHING = 0x1000;
    public static final int FLAG_TRAINING = 0x2000;

    // --- Flight and stance ---------------------------------------------------
    public boolean flying;
    public boolean fastFlight;
    public boolean charging;
    public long chargeStart;
    public boolean guarding;
    public long guardStart;
    public boolean combatStance;

    // --- Combat ---------------------------------------------------------------
    public int comboIndex;
    public long lastAttack;
    public long nextAttackAllowed;
    public long stunnedUntil;
    public long smashedUntil;
    public long poiseUntil;
    public long lastHitTaken;
    public int hitStreak;
    public long invulnerableUntil;
    public long dodgeStart;
    public long nextDodge;
    public long nextDash;
    /** Dash window end; FLAG_DASHING is set while it lies in the future. */
    public long dashingUntil;
    /** End of the counter window. */
    public long counterUntil;
    public long transformingUntil;
    public String pendingForm;
    /**
     * For lockedTarget, skillSlot, activeBeam and clashId, -1 means none; flags treats any value
     * of 0 or more as active.
     */
    public int lockedTarget = -1;
    public int kaioken;          // active Kaioken stage, 0-7
    public int skillStyle;       // active skill style id, sent in flag bits 17..20
    public long trialPromptUntil;
    /**
     * A value of 0 or more sets both FLAG_SKILL_CHARGING and FLAG_AURA, and enables the style
     * bits.
     */
    public int skillSlot = -1;
    public long skillStart;
    public int activeBeam = -1;
    /**
     * A value of 0 or more sets FLAG_CLASHING and FLAG_AURA, and enables the style bits.
     */
    public int clashId = -1;
    // --- Energy / exhaustion --------------------------------------------------
    /** Tick of the last combat interaction. */
    public long lastCombat = -100_000;
    /** FLAG_EXHAUSTED is set until this tick. */
    public long exhaustedUntil;
    public long nextKiBlast;
    public boolean blastHand;
    /** Pending Zenkai gain and when it was banked. */
    public double zenkaiPendingBp;
    public long zenkaiPendingSince;
    // --- Accumulators ----------------------------------------------------------
    public double kiAccumulator;
    // --- Training state --------------------------------------------------------
    public String trainingActivity;
    public long trainingStart;
    public int trainingStreak;
    public int trainingHits;
    public int trainingScore;
    public int trainingMaster = -1;
    public long lastTrainingPress;
    public float bandMin;
    public float bandMax;
    public long secondTicker;
    public Vec3 lastPos;
    public int flightViolations;
    public long lastSonicBoom;
    public long lastLanding;
    public boolean wasFlightControlled;
    public int clashSide;
    public boolean clashHolding;
    public long lastClashPulse;
    public long clashSurgeUntil;
    public long clashStaggerUntil;
    // --- Damage records and action counters ------------------------------------
    public final Map<Integer, Double> damageDealt = new HashMap<>();
    public int actionsThisSecond;
    public long actionWindow;
    // --- Sync diff caches ------------------------------------------------------
    public boolean dataDirty = true;
    public boolean vitalsDirty = true;
    public boolean stateDirty = true;
    public boolean appearanceDirty = true;
    public int lastSentFlags = -1;
    public float lastSentKi = -1;
    public float lastSentStamina = -1;
    public long lastSentBp = -1;
    /** Cached BP. */
    public long cachedBp = 1;
    /** Cached computed maxima. */
    public double cachedMaxKi = 100;
    public double cachedMaxStamina = 100;

    public int flags(long gameTime) {
        int f = 0;
        if (flying) f |= FLAG_FLYING;
        // Fast flight is reported only while flying, so a leftover fastFlight after landing adds
        // no bit.
        if (flying && fastFlight) f |= FLAG_FAST_FLIGHT;
        if (charging) f |= FLAG_CHARGING;
        if (guarding) f |= FLAG_GUARDING;
        // Aura follows any of these five states. For example, flying with fastFlight set and
        // nothing else still lights the aura.
        if (charging || transformingUntil > gameTime || skillSlot >= 0 || (flying && fastFlight) || clashId >= 0) f |= FLAG_AURA;
        if (transformingUntil > gameTime) f |= FLAG_TRANSFORMING;
        if (stunnedUntil > gameTime) f |= FLAG_STUNNED;
        if (combatStance) f |= FLAG_COMBAT_STANCE;
        if (skillSlot >= 0) f |= FLAG_SKILL_CHARGING;
        if (activeBeam >= 0) f |= FLAG_BEAM_FIRING;
        if (exhaustedUntil > gameTime) f |= FLAG_EXHAUSTED;
        if (clashId >= 0) f |= FLAG_CLASHING;
        if (dashingUntil > gameTime) f |= FLAG_DASHING;
        if (trainingActivity != null) f |= FLAG_TRAINING;
        // Bits 14..16 carry the Kaioken stage (0-7).
        f |= (Math.max(0, Math.min(7, kaioken)) & 0x7) << KaiokenSystem.FLAG_SHIFT;
        // Bits 17..20 carry the skill style while casting, firing a beam or clashing.
        if (skillSlot >= 0 || activeBeam >= 0 || clashId >= 0) {
            // Masked to four bits and written only in these three states; otherwise the style bits
            // stay zero even if skillStyle is nonzero.
            f |= (skillStyle & 0xF) << SkillStyle.SHIFT;
        }
        return f;
    }

    /** True while stunned or mid-transformation. */
    public boolean busy(long gameTime) {
        // Either deadline still being later than gameTime makes the player busy.
        return stunnedUntil > gameTime || transformingUntil > gameTime;
    }

    /**
     * Clears flight, charge, guard, combo, stun, transformation, Kaioken, target, skill, beam,
     * clash and training state. It leaves exhaustion, dash, dodge and attack cooldowns,
     * combatStance and the training counters as they were.
     */
    public void resetCombat() {
        flying = false;
        fastFlight = false;
        charging = false;
        guarding = false;
        comboIndex = 0;
        stunnedUntil = 0;
        invulnerableUntil = 0;
        transformingUntil = 0;
        pendingForm = null;
        kaioken = 0;
        lockedTarget = -1;
        skillSlot = -1;
        activeBeam = -1;
        clashId = -1;
        trainingActivity = null;
        damageDealt.clear();
        // Marking these dirty makes the cleared state eligible to be sent again.
        stateDirty = true;
        vitalsDirty = true;
    }
}
