/*
 * Holds one player's saved character state and converts it to and from a CompoundTag. That state
 * covers race, appearance, stats, training points, vitals, forms, skills with their four slots,
 * daily training counts, Zenkai and suppression, practice meters and seen cinematics. save()
 * writes every persisted field under fixed keys together with a schema number. load() first passes
 * the tag through PlayerDataMigrations.migrate, then overwrites each field, clearing collections
 * before refilling them, so one instance can be reloaded any number of times. resetCharacter,
 * copyFrom, fromTag and CODEC all reuse this round trip, while the RuntimeState instance it holds
 * is never written.
 */
package com.galvatra.player;

import com.galvatra.ki.Techniques;
import com.galvatra.race.Race;
import com.galvatra.stats.StatBlock;
import com.galvatra.stats.StatType;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Per-player game state, saved to and loaded from NBT.
 */
public final class PlayerData {
    /**
     * Written by save(); migrate returns a tag whose stored schema is at or above this number
     * untouched and steps older tags up to it.
     */
    public static final int SCHEMA = 2;
    /**
     * The skillSlots list is built with exactly four entries, so this count and that list must
     * agree; the slot accessors and the load loop bound their indices by it.
     */
    public static final int SKILL_SLOTS = 4;
    /**
     * Form id for the untransformed state; setForm substitutes it for null or empty ids, and
     * isTransformed is false only while form equals it.
     */
    public static final String BASE_FORM = "galvatra:base";
    /** Codec backed by the NBT form from {@link #save()} and {@link #fromTag(CompoundTag)}. */
    public static final Codec<PlayerData> CODEC = CompoundTag.CODEC.xmap(
            PlayerData::fromTag, PlayerData::save);
    private boolean created;
    private boolean outfitGiven;
    private Race race = Race.HUMAN;
    private Appearance appearance = Appearance.defaultsFor(Race.HUMAN);
    private StatBlock stats = new StatBlock();
    private long trainingPoints;
    private long lifetimeTrainingPoints;
    /**
     * Starts at -1, and load falls back to -1 when the key is absent; stamina follows the same
     * rule.
     */
    private double ki = -1;
    private double stamina = -1;
    private double fatigue;          // clamped to 0..1
    private String form = BASE_FORM;
    /**
     * Values pass through setMastery's 0..1 clamp at runtime, while load copies the stored floats
     * directly.
     */
    private final Map<String, Float> formMastery = new HashMap<>();
    /**
     * Insertion order is kept, so save writes unlocked forms in the order they were added and load
     * restores that order.
     */
    private final Set<String> unlockedForms = new LinkedHashSet<>();
    private final Set<String> skills = new LinkedHashSet<>();
    private final Map<String, Float> skillMastery = new HashMap<>();
    /**
     * An empty string marks a free slot; the list is copied into an ArrayList because set() is
     * needed and List.of is immutable.
     */
    private final List<String> skillSlots = new ArrayList<>(List.of("", "", "", ""));
    /**
     * Always held as a private copy: setReturnPoint, save and load each copy the compound, so
     * callers cannot alter it afterwards.
     */
    private CompoundTag returnPoint;
    private final Map<String, Integer> dailyTraining = new HashMap<>();
    /**
     * Day number last seen by rollDay; -1 means no day yet, so the first recorded day differs and
     * starts with a clear map.
     */
    private long trainingDay = -1;
    private long zenkaiReadyAt;
    private float suppression = 1f;
    private int zenkaiCount;
    private final Set<String> seenCinematics = new LinkedHashSet<>();

    /** Transient runtime state — never persisted. */
    private final RuntimeState runtime = new RuntimeState();
    /** Per-stat practice meter. */
    private final float[] practice = new float[StatType.COUNT];
    /** Total completed training sessions. */
    private int trainingSessions;

    public RuntimeState runtime() { return runtime; }

    public boolean isCreated() { return created; }
    public void setCreated(boolean created) { this.created = created; }

    public Race race() { return race; }
    public void setRace(Race race) { this.race = race; }

    public Appearance appearance() { return appearance; }
    public void setAppearance(Appearance appearance) { this.appearance = appearance; }

    public StatBlock stats() { return stats; }
    public void setStats(StatBlock stats) { this.stats = stats; }
    public int stat(StatType type) { return stats.get(type); }

    public long trainingPoints() { return trainingPoints; }
    /**
     * Negative input becomes 0; unlike addTrainingPoints, this leaves the lifetime total
     * unchanged.
     */
    public void setTrainingPoints(long points) { this.trainingPoints = Math.max(0, points); }
    /**
     * Zero or negative amounts are ignored; otherwise both counters grow, e.g. tp 10 and lifetime
     * 30 plus 50 give 60 and 80.
     */
    public void addTrainingPoints(long points) {
        if (points <= 0) return;
        trainingPoints += points;
        lifetimeTrainingPoints += points;
    }
    /** Every point ever earned. */
    public long lifetimeTrainingPoints() { return lifetimeTrainingPoints; }

    // --- Vitals --------------------------------------------------------------
    public double ki() { return ki; }
    public void setKi(double ki) { this.ki = ki; }
    public double stamina() { return stamina; }
    public void setStamina(double stamina) { this.stamina = stamina; }
    public double fatigue() { return fatigue; }
    /**
     * Clamped into 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0.
     */
    public void setFatigue(double fatigue) { this.fatigue = Math.max(0, Math.min(1, fatigue)); }

    // --- Forms ---------------------------------------------------------------
    public String form() { return form; }
    public void setForm(String form) { this.form = (form == null || form.isEmpty()) ? BASE_FORM : form; }
    public boolean isTransformed() { return !BASE_FORM.equals(form); }
    /**
     * An id never set reads as 0.
     */
    public float mastery(String formId) { return formMastery.getOrDefault(formId, 0f); }
    public void setMastery(String formId, float value) {
        formMastery.put(formId, Math.max(0, Math.min(1, value)));
    }
    /**
     * Returns an immutable snapshot, so callers cannot change mastery except through setMastery.
     */
    public Map<String, Float> masteryView() { return Map.copyOf(formMastery); }
    public boolean hasUnlockedForm(String formId) { return unlockedForms.contains(formId); }
    public void unlockForm(String formId) { unlockedForms.add(formId); }
    public Set<String> unlockedForms() { return Set.copyOf(unlockedForms); }

    // --- Skills --------------------------------------------------------------
    public boolean hasSkill(String skillId) { return skills.contains(skillId); }
    public CompoundTag returnPoint() { return returnPoint; }
    /**
     * Copying here means later edits to the caller's compound do not move the stored point.
     */
    public void setReturnPoint(CompoundTag point) { this.returnPoint = point == null ? null : point.copy(); }

    /**
     * Returns true only the first time an id is learned. Only then, and only if Techniques knows
     * the id, it fills the first empty slot, e.g. slots a, "", b, "" become a, id, b, "". When all
     * four slots are taken, the skill is learned but not slotted.
     */
    public boolean learnSkill(String skillId) {
        boolean added = skills.add(skillId);
        if (added && Techniques.get(skillId) != null) {
            for (int i = 0; i < SKILL_SLOTS; i++) {
                if (skillSlots.get(i).isEmpty()) { skillSlots.set(i, skillId); break; }
            }
        }
        return added;
    }
    public Set<String> skills() { return Set.copyOf(skills); }
    public float skillMastery(String skillId) { return skillMastery.getOrDefault(skillId, 0f); }
    public void setSkillMastery(String skillId, float value) {
        skillMastery.put(skillId, Math.max(0, Math.min(1, value)));
    }
    public String skillInSlot(int index) {
        // Out-of-range indices read as an empty, free slot rather than throwing.
        return index >= 0 && index < SKILL_SLOTS ? skillSlots.get(index) : "";
    }
    public void setSkillSlot(int index, String skillId) {
        // Out-of-range indices are ignored, and null is stored as an empty string so a slot never
        // holds null.
        if (index >= 0 && index < SKILL_SLOTS) skillSlots.set(index, skillId == null ? "" : skillId);
    }

    // --- Daily training limits -----------------------------------------------
    public int trainingRepetitions(String activity, long day) {
        // Rolling first means a new day reads as 0 and also wipes the previous day's counts.
        rollDay(day);
        return dailyTraining.getOrDefault(activity, 0);
    }
    public void recordTraining(String activity, long day) {
        rollDay(day);
        // merge starts an unseen activity at 1 and adds 1 otherwise.
        dailyTraining.merge(activity, 1, Integer::sum);
    }

    /**
     * Any change of day, including an earlier day, clears every activity count.
     */
    private void rollDay(long day) {
        if (day != trainingDay) {
            trainingDay = day;
            dailyTraining.clear();
        }
    }

    // --- Zenkai / suppression ------------------------------------------------
    public long zenkaiReadyAt() { return zenkaiReadyAt; }
    public void setZenkaiReadyAt(long tick) { this.zenkaiReadyAt = tick; }
    public int zenkaiCount() { return zenkaiCount; }
    public void incrementZenkai() { zenkaiCount++; }
    public float suppression() { return suppression; }
    /**
     * Clamped to 0.05..1, e.g. 0 becomes 0.05.
     */
    public void setSuppression(float value) { this.suppression = Math.max(0.05f, Math.min(1, value)); }

    public float practice(StatType type) { return practice[type.ordinal()]; }
    /**
     * Negative values become 0; there is no upper bound.
     */
    public void setPractice(StatType type, float value) { practice[type.ordinal()] = Math.max(0, value); }
    public int trainingSessions() { return trainingSessions; }
    public void incrementTrainingSessions() { trainingSessions++; }

    public boolean hasSeenCinematic(String track) { return seenCinematics.contains(track); }
    public void markCinematicSeen(String track) { seenCinematics.add(track); }

    public boolean outfitGiven() { return outfitGiven; }
    public void setOutfitGiven(boolean given) { this.outfitGiven = given; }

    /** Resets all persisted state to a fresh character. */
    public void resetCharacter() {
        // Saving a default instance and loading it returns every persisted field to its default
        // through the same path as a real load; runtime state is left as it is.
        PlayerData fresh = new PlayerData();
        load(fresh.save());
    }

    /** Copy another saved record over this one. */
    public void copyFrom(PlayerData other) {
        // Going through NBT rebuilds the collections, stats and return point instead of sharing
        // the other instance's objects.
        load(other.save());
    }

    // --- Serialization -------------------------------------------------------
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("schema", SCHEMA);
        tag.putBoolean("created", created);
        tag.putBoolean("outfit_given", outfitGiven);
        tag.putString("race", race.id());
        tag.put("appearance", appearance.save());
        tag.putIntArray("stats", stats.toArray());
        tag.putLong("tp", trainingPoints);
        tag.putLong("tp_total", lifetimeTrainingPoints);
        tag.putDouble("ki", ki);
        tag.putDouble("stamina", stamina);
        tag.putDouble("fatigue", fatigue);
        tag.putString("form", form);
        tag.put("form_mastery", floatMap(formMastery));
        tag.put("forms", stringList(unlockedForms));
        tag.put("skills", stringList(skills));
        tag.put("skill_mastery", floatMap(skillMastery));
        tag.put("slots", stringList(skillSlots));
        CompoundTag daily = new CompoundTag();
        // Each activity count becomes an int entry keyed by the activity name.
        dailyTraining.forEach(daily::putInt);
        tag.put("daily", daily);
        // Stored with the counts so that a reload on the same day keeps them instead of clearing
        // them.
        tag.putLong("training_day", trainingDay);
        tag.putLong("zenkai_ready", zenkaiReadyAt);
        tag.putInt("zenkai_count", zenkaiCount);
        tag.putFloat("suppression", suppression);
        tag.put("cinematics", stringList(seenCinematics));
        CompoundTag practiceTag = new CompoundTag();
        // Only positive practice values are written, keyed by stat id; load reads a missing key as
        // 0.
        for (StatType type : StatType.all()) {
            if (practice[type.ordinal()] > 0) practiceTag.putFloat(type.id(), practice[type.ordinal()]);
        }
        tag.put("practice", practiceTag);
        tag.putInt("sessions", trainingSessions);
        // Omitted when null; load then finds no compound and restores null.
        if (returnPoint != null) tag.put("return_point", returnPoint.copy());
        return tag;
    }

    public void load(CompoundTag raw) {
        // Migration runs before any read so that older saves are upgraded to the current key
        // layout first.
        CompoundTag tag = PlayerDataMigrations.migrate(raw);
        created = tag.getBooleanOr("created", false);
        outfitGiven = tag.getBooleanOr("outfit_given", false);
        // A missing or unknown race id falls back to HUMAN.
        Race loadedRace = Race.byId(tag.getStringOr("race", Race.HUMAN.id()));
        race = loadedRace == null ? Race.HUMAN : loadedRace;
        // Appearance starts from the race defaults, and the stored appearance compound is then
        // loaded onto it.
        appearance = Appearance.defaultsFor(race);
        appearance.load(tag.getCompoundOrEmpty("appearance"));
        // A missing array becomes an empty one passed to StatBlock.
        stats = new StatBlock(tag.getIntArray("stats").orElse(new int[0]));
        trainingPoints = Math.max(0, tag.getLongOr("tp", 0));
        // The lifetime total is never below the current points, e.g. tp 500 with tp_total 200
        // loads as 500.
        lifetimeTrainingPoints = Math.max(trainingPoints, tag.getLongOr("tp_total", 0));
        ki = tag.getDoubleOr("ki", -1);
        stamina = tag.getDoubleOr("stamina", -1);
        // Both setters reapply their clamping and empty-form fallback to stored values.
        setFatigue(tag.getDoubleOr("fatigue", 0));
        setForm(tag.getStringOr("form", BASE_FORM));
        formMastery.clear();
        readFloatMap(tag.getCompoundOrEmpty("form_mastery"), formMastery);
        unlockedForms.clear();
        unlockedForms.addAll(readStringList(tag.getListOrEmpty("forms")));
        skills.clear();
        skills.addAll(readStringList(tag.getListOrEmpty("skills")));
        skillMastery.clear();
        readFloatMap(tag.getCompoundOrEmpty("skill_mastery"), skillMastery);
        returnPoint = tag.getCompound("return_point").map(CompoundTag::copy).orElse(null);
        // Entries past the fourth are dropped and missing ones become empty slots.
        List<String> slots = readStringList(tag.getListOrEmpty("slots"));
        for (int i = 0; i < SKILL_SLOTS; i++) {
            skillSlots.set(i, i < slots.size() ? slots.get(i) : "");
        }
        dailyTraining.clear();
        CompoundTag daily = tag.getCompoundOrEmpty("daily");
        for (String key : daily.keySet()) {
            dailyTraining.put(key, daily.getIntOr(key, 0));
        }
        trainingDay = tag.getLongOr("training_day", -1);
        zenkaiReadyAt = tag.getLongOr("zenkai_ready", 0);
        zenkaiCount = tag.getIntOr("zenkai_count", 0);
        // The setter clamps a stored out-of-range value into 0.05..1.
        setSuppression(tag.getFloatOr("suppression", 1f));
        seenCinematics.clear();
        seenCinematics.addAll(readStringList(tag.getListOrEmpty("cinematics")));
        CompoundTag practiceTag = tag.getCompoundOrEmpty("practice");
        for (StatType type : StatType.all()) {
            // Negative stored values become 0, and stats without a key read as 0.
            practice[type.ordinal()] = Math.max(0, practiceTag.getFloatOr(type.id(), 0f));
        }
        trainingSessions = tag.getIntOr("sessions", 0);
    }

    /**
     * Used by CODEC as the decode side.
     */
    public static PlayerData fromTag(CompoundTag tag) {
        PlayerData data = new PlayerData();
        data.load(tag);
        return data;
    }

    private static CompoundTag floatMap(Map<String, Float> map) {
        CompoundTag tag = new CompoundTag();
        map.forEach(tag::putFloat);
        return tag;
    }

    private static void readFloatMap(CompoundTag tag, Map<String, Float> out) {
        for (String key : tag.keySet()) out.put(key, tag.getFloatOr(key, 0f));
    }

    private static ListTag stringList(Iterable<String> values) {
        ListTag list = new ListTag();
        for (String value : values) list.add(StringTag.valueOf(value));
        return list;
    }

    private static List<String> readStringList(ListTag list) {
        List<String> out = new ArrayList<>();
        // Elements whose asString is empty are skipped rather than added as blanks.
        for (Tag element : list) element.asString().ifPresent(out::add);
        return out;
    }
}
