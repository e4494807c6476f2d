/*
 * Lists what masters can teach and applies it to a player. Each Lesson pairs mentor kinds with a
 * reward, an optional skill id, a Training Point price and a Battle Power requirement. forMaster
 * filters the catalogue for one master, and state ranks a lesson for a player. buy charges TP
 * behind state's checks and then calls grant, which hands out the reward. grant charges nothing
 * itself, so any other caller awards a lesson for free.
 */
package com.galvatra.training;

import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.config.ConfigManager;
import com.galvatra.entity.MasterEntity;
import com.galvatra.entity.MasterKind;
import com.galvatra.ki.Techniques;
import com.galvatra.player.PlayerData;
import com.galvatra.registry.ModItems;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.stats.BattlePower;
import com.galvatra.stats.StatType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

/**
 * The (small) catalogue of things masters can teach. Most are not bought with
 * Training Points but won through the master's trial, gated by fixed Battle
 * Power requirements the player trains up to.
 */
public final class Lessons {

    /**
     * Chooses the branch grant takes; SKILL and SACRED_WATER teach lesson.skill, while the other
     * two ignore it.
     */
    public enum Reward { SKILL, SENZU, SACRED_WATER, TIME_CHAMBER }

    /**
     * A price of 0 makes a lesson unbuyable and leaves it to the trial path. An empty skill means
     * state can never report DONE, so such a lesson stays repeatable, as senzu is.
     */
    public record Lesson(String id, Set<MasterKind> mentors, Reward reward,
                         String skill, int price, long battlePower, boolean trial) {

        public boolean buyable() {
            return price > 0;
        }

        /**
         * For id "senzu" this yields lesson.galvatra.senzu; grant's SKILL message uses it.
         */
        public String translationKey() {
            return "lesson.galvatra." + id;
        }
    }

    /** {@link #state} results. */
    public static final int AVAILABLE = 0;
    public static final int DONE = 1;
    public static final int LOCKED = 2;
    public static final int COOLDOWN = 3;

    /**
     * forMaster returns lessons in this order. kamehameha is the only entry with both a price and
     * a trial, so it can be bought or won; sacred_water and time_chamber have price 0 and are
     * trial-only.
     */
    public static final List<Lesson> ALL = List.of(
            new Lesson("kamehameha", EnumSet.of(MasterKind.MASTER, MasterKind.ROSHI),
                Reward.SKILL, Techniques.KAMEHAMEHA.id(), 300, 1500, true),
            new Lesson("senzu", EnumSet.of(MasterKind.KARIN),
                Reward.SENZU, "", 40, 0, false),  // buyable too
            new Lesson("sacred_water", EnumSet.of(MasterKind.KARIN),
                Reward.SACRED_WATER, "galvatra:sacred_water", 0, 2000, true),
            new Lesson("time_chamber", EnumSet.of(MasterKind.KAMI),
                Reward.TIME_CHAMBER, "", 0, 6000, true));

    private Lessons() {
    }

    /**
     * Linear scan by id; returns null for an unknown id, which callers must check.
     */
    public static Lesson get(String id) {
        for (Lesson lesson : ALL) {
            if (lesson.id().equals(id)) {
                return lesson;
            }
        }
        return null;
    }

    /**
     * Returns a new list in catalogue order, empty when the kind mentors nothing.
     */
    public static List<Lesson> forMaster(MasterKind kind) {
        List<Lesson> out = new ArrayList<>();
        for (Lesson lesson : ALL) {
            if (lesson.mentors().contains(kind)) {
                out.add(lesson);
            }
        }
        return out;
    }

    /**
     * Checks run in priority order. A learned skill wins over the Battle Power gate, so a learned
     * lesson shows DONE even when base power is below the requirement. COOLDOWN applies only to
     * the time chamber, after grant has recorded a use on the current in-game day.
     */
    public static int state(ServerPlayer player, PlayerData data, Lesson lesson) {
        if (!lesson.skill().isEmpty() && data.hasSkill(lesson.skill())) {
            return DONE;
        }
        // Compares base Battle Power with the requirement; e.g. sacred_water needs 2000, so a base
        // of 1999 is LOCKED.
        if (BattlePower.base(data.stats(), ConfigManager.balance()) < lesson.battlePower()) {
            return LOCKED;
        }
        if (lesson.reward() == Reward.TIME_CHAMBER
            && data.trainingRepetitions("time_chamber", TrainingSystem.day(player)) > 0) {
            return COOLDOWN;
        }
        return AVAILABLE;
    }

    public static void buy(ServerPlayer player, PlayerData data, MasterEntity master,
                           Lesson lesson) {
        // Returns silently for lessons with no price and for masters not listed as mentors.
        if (!lesson.buyable() || !lesson.mentors().contains(master.kind())) {
            return;
        }
        int state = state(player, data, lesson);
        if (state == LOCKED) {
            player.sendSystemMessage(Component.translatable(
                "message.galvatra.lesson_locked", lesson.battlePower()));
            return;
        }
        // DONE and COOLDOWN end the purchase without a message.
        if (state != AVAILABLE) {
            return;
        }
        if (data.trainingPoints() < lesson.price()) {
            player.sendSystemMessage(Component.translatable(
                "message.galvatra.not_enough_tp", lesson.price()));
            return;
        }
        // TP is deducted before the reward is granted, and then the master's menu is reopened for
        // the player.
        data.setTrainingPoints(data.trainingPoints() - lesson.price());
        grant(player, data, lesson);
        master.openMenu(player);
    }

    /** Grants a lesson's reward. */
    public static void grant(ServerPlayer player, PlayerData data, Lesson lesson) {
        // Every branch falls through to the shared dirty flag, level-up effect and confirm sound
        // below.
        switch (lesson.reward()) {
            case SKILL -> {
                data.learnSkill(lesson.skill());
                player.sendSystemMessage(Component.translatable(
                    "message.galvatra.learned", Component.translatable(lesson.translationKey())));
            }
            case SENZU -> {
                ItemStack stack = new ItemStack(ModItems.SENZU_BEAN.get());
                // Senzu is handed over as an inventory item rather than learned as a skill.
                player.getInventory().placeItemBackInInventory(stack, Prediction.SERVER_ONLY);
            }
            case SACRED_WATER -> {
                // Learning the skill is what later makes state report DONE and stops a repeat.
                data.learnSkill(lesson.skill());
                // The water's real payoff is some permanent base-stat raises.
                for (StatType stat : new StatType[]{StatType.SPEED, StatType.AGILITY,
                    StatType.MARTIAL_ARTS}) {
                    data.stats().add(stat, 2);
                }
                // Caches are refreshed before attributes are reapplied, the same order addPractice
                // uses after a stat rises.
                PlayerManager.refreshCaches(player, data);
                PlayerManager.applyAttributes(player, data);
                player.sendSystemMessage(Component.translatable("message.galvatra.sacred_water"));
            }
            case TIME_CHAMBER -> {
                // Recording today's use is what puts this lesson on COOLDOWN until day(player)
                // advances.
                data.recordTraining("time_chamber", TrainingSystem.day(player));
                PlayerManager.grantTp(player, data, 250.0);
                TrainingSystem.addPractice(player, data, StatType.SPIRIT, 0.6);
                player.sendSystemMessage(Component.translatable("message.galvatra.time_chamber"));
            }
        }
        data.runtime().dataDirty = true;
        CombatSystem.fx(player, CombatFxKind.LEVEL_UP, player, player, player.position(), 1.0f);
        CombatSystem.playSound(player.level(), player, ModSounds.UI_CONFIRM.get(), 1.0f, 1.0f);
    }
}
