/*
 * Describes one transformation as plain public fields that Gson fills from JSON, and any field the
 * JSON omits keeps the initial value written here. After parsing, validate replaces null
 * collections and clamps the numbers into fixed ranges. The getters then turn these fields into
 * combat multipliers, ki drain scaled by mastery, and a control factor. parseColor turns the hex
 * strings in Visual into RGB ints.
 */
package com.galvatra.form;

import com.galvatra.config.BalanceConfig;
import com.galvatra.player.HairStyle;
import com.galvatra.race.Race;
import com.galvatra.stats.BattlePower;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FormDefinition {
    public String id;
    public String name;
    public List<String> races = new ArrayList<>();
    /**
     * Every form starts from the base id unless the JSON names another parent. FormRegistry drops
     * forms whose parent is neither base nor a loaded form.
     */
    public String parent = FormRegistry.BASE;
    public int order;
    public Requirements requirements = new Requirements();

    public double bpMultiplier = 1;
    /**
     * A zero or negative attack, defense or ki multiplier means "not set", and the getters below
     * then derive it from bpMultiplier.
     */
    public double attackMultiplier;
    public double defenseMultiplier;
    public double kiMultiplier;
    public double speedMultiplier = 1;

    public double kiDrainPerSecond;
    public double staminaDrainPerSecond;
    public double healthDrainPerSecond;
    public double masteryPerSecond = 0.001;
    public double masteryDrainReduction = 0.6;
    public double lowMasteryControlPenalty = 0.15;
    public double kiActivationCost = 15;

    public int cinematicTicks = 70;
    public String cinematic = "power_up";
    public int quickTicks = 8;
    public boolean kaiokenCompatible;

    public Visual visual = new Visual();

    /**
     * A null or empty race list admits every race; otherwise the race's id must be listed.
     */
    public boolean allows(Race race) { return races == null || races.isEmpty() || races.contains(race.id()); }

    public double attack(BalanceConfig cfg) {
        return attackMultiplier > 0 ? attackMultiplier : BattlePower.combatMultiplierFromForm(bpMultiplier, cfg);
    }

    public double defense(BalanceConfig cfg) {
        // The fallback is 90% of the derived multiplier, so a derived 2.0 gives a defense of 1.8.
        return defenseMultiplier > 0 ? defenseMultiplier : BattlePower.combatMultiplierFromForm(bpMultiplier, cfg) * 0.9;
    }

    public double ki(BalanceConfig cfg) {
        return kiMultiplier > 0 ? kiMultiplier : BattlePower.combatMultiplierFromForm(bpMultiplier, cfg);
    }

    /**
     * Mastery is clamped to 0..1 first. With 10 ki per second and the default reduction of 0.6,
     * mastery 0.5 gives 10 × (1 − 0.3) = 7, and full mastery gives 4.
     */
    public double drainAt(float mastery) {
        return kiDrainPerSecond * (1 - masteryDrainReduction * Math.max(0, Math.min(1, mastery)));
    }

    /**
     * Lower mastery reduces control. The default penalty of 0.15 gives 0.85 at mastery 0 and 1.0
     * at mastery 1. Because validate caps the penalty at 0.9, the factor stays at 0.1 or more.
     */
    public double controlFactor(float mastery) {
        return 1 - lowMasteryControlPenalty * (1 - Math.max(0, Math.min(1, mastery)));
    }

    public HairStyle hairStyle() {
        return visual != null && visual.hairStyle != null ? HairStyle.byId(visual.hairStyle) : null;
    }

    /**
     * An explicit null in the JSON can null out a collection or nested object, so each one is
     * recreated here. Values outside a clamp move to the nearest bound, so a bpMultiplier of 0
     * becomes 0.01.
     */
    public void validate() {
        if (races == null) races = new ArrayList<>();
        if (requirements == null) requirements = new Requirements();
        if (requirements.stats == null) requirements.stats = new LinkedHashMap<>();
        if (visual == null) visual = new Visual();
        if (parent == null || parent.isEmpty()) parent = FormRegistry.BASE;
        bpMultiplier = Math.max(0.01, Math.min(1e6, bpMultiplier));
        speedMultiplier = Math.max(0.1, Math.min(10, speedMultiplier));
        kiDrainPerSecond = Math.max(0, kiDrainPerSecond);
        staminaDrainPerSecond = Math.max(0, staminaDrainPerSecond);
        healthDrainPerSecond = Math.max(0, Math.min(20, healthDrainPerSecond));
        masteryPerSecond = Math.max(0, Math.min(1, masteryPerSecond));
        masteryDrainReduction = Math.max(0, Math.min(1, masteryDrainReduction));
        lowMasteryControlPenalty = Math.max(0, Math.min(0.9, lowMasteryControlPenalty));
        cinematicTicks = Math.max(0, Math.min(400, cinematicTicks));
        quickTicks = Math.max(0, Math.min(60, quickTicks));
    }

    public static final class Requirements {
        public long battlePower;
        public Map<String, Integer> stats = new LinkedHashMap<>();
        public String requiredForm;
        public float requiredMastery;
        public String unlock = "none";
    }

    public static final class Visual {
        public String hairStyle;
        public String hairColor;
        public boolean hairGlow;
        public String eyeColor;
        public String auraColor;
        public String auraSecondary;
        public String auraStyle = "flame";
        public boolean lightning;
        public float auraScale = 1, auraIntensity = 1;
    }

    /**
     * Accepts hex with or without a leading '#' and keeps only the low 24 bits. "#ff8800" gives
     * 0xff8800, and the eight-digit "80ff8800" also gives 0xff8800. Null, empty or non-hex input
     * returns the fallback.
     */
    public static int parseColor(String value, int fallback) {
        if (value == null || value.isEmpty()) return fallback;
        try {
            String hex = value.startsWith("#") ? value.substring(1) : value;
            return Integer.parseUnsignedInt(hex, 16) & 0xffffff;
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }
}
