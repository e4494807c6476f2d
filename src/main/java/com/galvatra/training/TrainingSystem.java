/*
 * Runs master-led training sessions and the gains they pay out. Client input enters through
 * handleInput, whose phase picks one of: starting a session, a meditation press, stopping, or a
 * lesson purchase or trial. Session state lives in the player's RuntimeState fields: start fills
 * them, press, onChargeEnd and tick update them, and finish reads and clears them. Rewards go
 * through passiveGain, which grants TP with diminishing returns per activity and day, and through
 * addPractice, which turns accumulated practice into stat levels. Changes are pushed to the client
 * as OpenScreen packets whose mode is run, band or summary.
 */
package com.galvatra.training;

import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.entity.MasterEntity;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.progression.ProgressionMath;
import com.galvatra.race.RaceMechanics;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.stats.StatType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The training minigames, all server-validated.
 *
 * <ul>
 *   <li><b>Meditation / breakthroughs:</b> press the key on the beat of the
 *       master's rhythm ring — streaks scale the reward; misses reset them.</li>
 *   <li><b>Ki control band:</b> each charge release is judged against a target
 *       band shown in the HUD — inside the band trains, outside nothing.</li>
 *   <li><b>Sparring / dodge drills:</b> timed sessions against the master that
 *       reward what actually happened (hits landed / hits dodged).</li>
 * </ul>
 */
public final class TrainingSystem {

    /**
     * Session activity names. passiveGain also records repetitions under separate keys such as
     * meditation_beat and sparring_session.
     */
    public static final String MEDITATION = "meditation";
    public static final String KI_CONTROL = "ki_control";
    public static final String SPARRING = "sparring";
    public static final String DODGE_DRILL = "dodge_drill";

    /**
     * Phase codes read by handleInput. For START, LEARN and TRIAL, the value sent alongside is the
     * master's entity id.
     */
    public static final int PHASE_START = 0;
    public static final int PHASE_PRESS = 1;
    public static final int PHASE_STOP = 2;
    public static final int PHASE_LEARN = 3;
    public static final int PHASE_TRIAL = 4;

    /** Rhythm-ring period in ticks. */
    public static final int MEDITATION_PERIOD = 30;
    /** Default session length in ticks (30 s). */
    public static final int SESSION_TICKS = 600;
    /** Sparring session length in ticks. */
    public static final int SPARRING_TICKS = 1200;
    /** Dodge drill session length in ticks. */
    public static final int DODGE_TICKS = 900;

    /**
     * 40 blocks, squared. A running session tolerates far more distance than the 8 blocks
     * nearbyMaster requires to begin one.
     */
    private static final double SESSION_RANGE_SQR = 40 * 40;

    private TrainingSystem() {
    }

    /**
     * In-game day index from world game time at 24000 ticks a day; it keys the daily repetition
     * counts.
     */
    public static long day(ServerPlayer player) {
        return player.level().getGameTime() / 24000L;
    }

    // -------------------------------------------------------------- passive gain

    /**
     * Grants TP + practice from a passive activity, with diminishing returns.
     * Returns the TP granted (0 when the player's character isn't created).
     */
    public static double passiveGain(ServerPlayer player, PlayerData data, String activity,
                                     StatType stat, double base) {
        // Nothing is granted or recorded for a character not yet created.
        if (!data.isCreated()) {
            return 0;
        }
        BalanceConfig cfg = ConfigManager.balance();
        long day = day(player);
        // Repetitions of this activity earlier today feed the diminishing-returns formula. The
        // current repetition is recorded only after the gain is computed.
        int reps = data.trainingRepetitions(activity, day);
        double gain = ProgressionMath.trainingGain(base, data.fatigue(), reps, cfg)
            * data.race().tpGainMultiplier();
        data.recordTraining(activity, day);
        PlayerManager.grantTp(player, data, gain);
        // Practice receives 3.5% of the TP gain; e.g. a gain of 10 adds 0.35 toward the stat's
        // next level.
        addPractice(player, data, stat, gain * 0.035);
        // Light fatigue.
        data.setFatigue(data.fatigue() + base * 0.0005 * RaceMechanics.fatigueFactor(data.race()));
        return gain;
    }

    /** Accumulates practice toward levelling; levels the stat when it hits 1.0. */
    public static void addPractice(ServerPlayer player, PlayerData data, StatType stat, double amount) {
        // The amount is scaled by the race's practice factor and added to the stored fraction.
        float value = data.practice(stat)
            + (float) (amount * RaceMechanics.practiceFactor(data.race()));
        int cap = ProgressionMath.statCap(data.stat(StatType.POTENTIAL), ConfigManager.balance());
        // At most one level is gained per call, and the surplus carries over: 1.3 levels the stat
        // and leaves 0.3. Once the stat reaches the Potential-based cap, practice is held at 1.0
        // instead of growing.
        if (value >= 1f && data.stat(stat) < cap) {
            value -= 1f;
            data.stats().add(stat, 1);
            PlayerManager.refreshCaches(player, data);
            PlayerManager.applyAttributes(player, data);
            data.runtime().dataDirty = true;
            player.sendOverlayMessage(Component.translatable(
                "message.galvatra.practice_level", Component.translatable(stat.translationKey()),
                data.stat(stat)));
            CombatSystem.fx(player, CombatFxKind.LEVEL_UP, player, player, player.position(), 1f);
        } else if (value >= 1f) {
            value = 1f;
        }
        data.setPractice(stat, value);
    }

    // -------------------------------------------------------------- input router

    public static void handleInput(ServerPlayer player, PlayerData data, String activity,
                                   int phase, int value, long now) {
        RuntimeState rt = data.runtime();
        switch (phase) {
            case PHASE_START -> start(player, data, activity, value, now);
            case PHASE_PRESS -> press(player, data, activity, now);
            case PHASE_STOP -> {
                // A stop ends only the session it names, so a stop for any other activity is
                // ignored.
                if (activity.equals(rt.trainingActivity)) {
                    finish(player, data, now, false);
                }
            }
            case PHASE_LEARN -> lesson(player, data, activity, value, false);
            case PHASE_TRIAL -> lesson(player, data, activity, value, true);
            default -> {
            }
        }
    }

    /**
     * Returns a live master within 8 blocks (squared distance under 64), and null otherwise,
     * including when the id belongs to another kind of entity.
     */
    private static MasterEntity nearbyMaster(ServerPlayer player, int entityId) {
        if (player.level().getEntity(entityId) instanceof MasterEntity master
            && master.isAlive() && master.distanceToSqr(player) < 64) {
            return master;
        }
        return null;
    }

    /** The session's master, checked with a generous range once the session has started. */
    private static MasterEntity sessionMaster(ServerPlayer player, int entityId) {
        if (player.level().getEntity(entityId) instanceof MasterEntity master
            && master.isAlive()
            && master.distanceToSqr(player) < SESSION_RANGE_SQR) {
            return master;
        }
        return null;
    }

    /**
     * Sparring runs 60 s, dodge drills 45 s, and every other activity 30 s.
     */
    public static int sessionTicks(String activity) {
        if (SPARRING.equals(activity)) {
            return SPARRING_TICKS;
        }
        if (DODGE_DRILL.equals(activity)) {
            return DODGE_TICKS;
        }
        return SESSION_TICKS;
    }

    private static void start(ServerPlayer player, PlayerData data, String activity,
                              int masterId, long now) {
        RuntimeState rt = data.runtime();
        MasterEntity master = nearbyMaster(player, masterId);
        // Returns without a message when no master is near, a session is already running, combat
        // happened within the last 100 ticks, or the player is busy.
        if (master == null || rt.trainingActivity != null || now - rt.lastCombat < 100 || rt.busy(now)) {
            return;
        }
        if (data.fatigue() > 0.95) {
            player.sendSystemMessage(Component.translatable("message.galvatra.too_tired"));
            return;
        }
        // Unknown activity names are dropped here, after the fatigue check.
        if (!MEDITATION.equals(activity) && !KI_CONTROL.equals(activity)
            && !SPARRING.equals(activity) && !DODGE_DRILL.equals(activity)) {
            return;
        }
        // Every per-session counter is reset, so finish scores only this run.
        rt.trainingActivity = activity;
        rt.trainingStart = now;
        rt.trainingStreak = 0;
        rt.trainingHits = 0;
        rt.trainingScore = 0;
        rt.trainingMaster = master.getId();
        rt.stateDirty = true;

        CompoundTag tag = new CompoundTag();
        tag.putString("activity", activity);
        tag.putString("mode", "run");
        tag.putInt("period", MEDITATION_PERIOD);
        tag.putInt("duration", sessionTicks(activity));
        if (KI_CONTROL.equals(activity)) {
            // Ki starts at 20% of max, so each charge begins from the same point below the band.
            data.setKi(rt.cachedMaxKi * 0.2);
            rerollBand(player, rt);
            tag.putFloat("band_min", rt.bandMin);
            tag.putFloat("band_max", rt.bandMax);
        }
        if (SPARRING.equals(activity)) {
            master.startSparring(player);
        }
        if (DODGE_DRILL.equals(activity)) {
            master.startDrill(player);
        }
        Services.NETWORK.sendToPlayer(player, new Packets.OpenScreen(PlayerManager.SCREEN_TRAINING, tag));
    }

    /**
     * The band's lower edge is uniform from 0.35 up to 0.80 and its width is 0.12; e.g. a roll of
     * 0.5 gives 0.575 to 0.695.
     */
    private static void rerollBand(ServerPlayer player, RuntimeState rt) {
        float width = 0.12f;
        float min = 0.35f + player.getRandom().nextFloat() * 0.45f;
        rt.bandMin = min;
        rt.bandMax = Math.min(1f, min + width);
    }

    /** Judges a meditation key press against the rhythm ring. */
    private static void press(ServerPlayer player, PlayerData data, String activity, long now) {
        RuntimeState rt = data.runtime();
        if (MEDITATION.equals(activity) && MEDITATION.equals(rt.trainingActivity)) {
            // A press within 8 ticks of the last accepted one breaks the streak, and it does not
            // move lastTrainingPress.
            if (now - rt.lastTrainingPress < 8) {    // key-spam guard
                rt.trainingStreak = 0;
                return;
            }
            rt.lastTrainingPress = now;
            // Ticks since the session began, folded into the 30-tick ring.
            long phase = (now - rt.trainingStart) % MEDITATION_PERIOD;
            // Ping widens the window by one tick per 50 ms, up to 4 ticks. At 120 ms latency the
            // tolerance is 5, so phases 0-5 and 25-29 count as on the beat.
            int tolerance = 3 + Math.min(4, player.connection.latency() / 50);
            boolean good = phase <= tolerance || phase >= MEDITATION_PERIOD - tolerance;
            if (good) {
                rt.trainingStreak++;
                rt.trainingScore++;
                // The streak bonus is 12% per beat, capped at a streak of 10. Streak 3 gives 0.8 ×
                // 1.36 = 1.088, and streak 10 or more gives 1.76; the sound pitch rises in step up
                // to 1.5.
                double base = 0.8 * (1 + Math.min(10, rt.trainingStreak) * 0.12);
                passiveGain(player, data, "meditation_beat", StatType.SPIRIT, base);
                addPractice(player, data, StatType.KI_CONTROL, base * 0.02);
                CombatSystem.playSound(player.level(), player, ModSounds.TRAINING_SUCCESS.get(),
                    0.6f, 1f + Math.min(10, rt.trainingStreak) * 0.05f);
            } else {
                rt.trainingStreak = 0;
                CombatSystem.playSound(player.level(), player, ModSounds.UI_CLICK.get(), 0.6f, 0.6f);
            }
            rt.vitalsDirty = true;
        }
    }

    /** Called when a charge is released: judges the ki band minigame. */
    public static void onChargeEnd(ServerPlayer player, PlayerData data) {
        RuntimeState rt = data.runtime();
        if (!KI_CONTROL.equals(rt.trainingActivity)) {
            return;
        }
        // Fill ratio at release; dividing by at least 1 keeps a zero max ki from dividing by zero.
        float ratio = (float) (data.ki() / Math.max(1, rt.cachedMaxKi));
        if (ratio >= rt.bandMin && ratio <= rt.bandMax) {
            // Hitting the band counts the charge as a training rep.
            rt.trainingScore++;
            passiveGain(player, data, "ki_control_band", StatType.KI_CONTROL, 1.6);
            CombatSystem.playSound(player.level(), player, ModSounds.TRAINING_SUCCESS.get(), 0.7f, 1.2f);
            // Hit or miss, ki resets to 20%, and a fresh band is rolled and sent in band mode
            // together with the running score.
            data.setKi(rt.cachedMaxKi * 0.2);
        } else {
            CombatSystem.playSound(player.level(), player, ModSounds.UI_CLICK.get(), 0.6f, 0.6f);
            data.setKi(rt.cachedMaxKi * 0.2);
        }
        rerollBand(player, rt);
        CompoundTag tag = new CompoundTag();
        tag.putString("activity", KI_CONTROL);
        tag.putString("mode", "band");
        tag.putFloat("band_min", rt.bandMin);
        tag.putFloat("band_max", rt.bandMax);
        tag.putInt("score", rt.trainingScore);
        Services.NETWORK.sendToPlayer(player, new Packets.OpenScreen(PlayerManager.SCREEN_TRAINING, tag));
        rt.vitalsDirty = true;
    }

    // -------------------------------------------------------------- session tick

    public static void tick(ServerPlayer player, PlayerData data, long now) {
        RuntimeState rt = data.runtime();
        if (rt.trainingActivity == null) {
            return;
        }
        // A master that is lost or beyond 40 blocks aborts the session with no reward. Running
        // past the session length ends it normally.
        MasterEntity master = sessionMaster(player, rt.trainingMaster);
        if (master == null || now - rt.trainingStart > sessionTicks(rt.trainingActivity)) {
            finish(player, data, now, master == null);
            return;
        }
        // Sparring ends early if the player can barely stand.
        if (SPARRING.equals(rt.trainingActivity) && player.getHealth() < player.getMaxHealth() * 0.25f) {
            // This early end is not an abort, so the sparring reward is still paid.
            finish(player, data, now, false);
        }
    }

    /**
     * Calling this twice is harmless: the first call clears trainingActivity, and later calls stop
     * at the null check.
     */
    public static void finish(ServerPlayer player, PlayerData data, long now, boolean aborted) {
        RuntimeState rt = data.runtime();
        String activity = rt.trainingActivity;
        if (activity == null) {
            return;
        }
        // A master still in range is told to stop; one that is gone is skipped.
        MasterEntity master = sessionMaster(player, rt.trainingMaster);
        if (master != null) {
            master.stopSession(player);
        }
        double reward = 0;
        if (!aborted) {
            switch (activity) {
                case SPARRING -> {
                    // A score of 10 gives a base of 10 and 0.35 strength practice.
                    reward = passiveGain(player, data, "sparring_session", StatType.MARTIAL_ARTS,
                        4 + rt.trainingScore * 0.6);
                    addPractice(player, data, StatType.STRENGTH, 0.15 + rt.trainingScore * 0.02);
                }
                case DODGE_DRILL -> {
                    // Dodges are the score minus hits taken, never below zero. A score of 12 with
                    // 4 hits gives 8 dodges, a base of 8.4 and 0.24 speed practice.
                    int dodged = Math.max(0, rt.trainingScore - rt.trainingHits);
                    reward = passiveGain(player, data, "dodge_session", StatType.AGILITY,
                        2.0 + dodged * 0.8);
                    addPractice(player, data, StatType.SPEED, dodged * 0.03);
                }
                case MEDITATION -> reward = passiveGain(player, data, "meditation_session",
                    StatType.SPIRIT, 1.5 + rt.trainingScore * 0.3);
                case KI_CONTROL -> reward = passiveGain(player, data, "ki_control_session",
                    StatType.KI_CONTROL, 1.5 + rt.trainingScore * 0.8);
                default -> {
                }
            }
            // Only sessions with at least one scored point count toward the session tally.
            if (rt.trainingScore > 0) {
                data.incrementTrainingSessions();
            }
        }
        // The summary is built from the counters before the session fields are cleared below.
        CompoundTag tag = new CompoundTag();
        tag.putString("activity", activity);
        tag.putString("mode", "summary");
        tag.putInt("score", rt.trainingScore);
        tag.putInt("hits", rt.trainingHits);
        tag.putFloat("reward", (float) reward);
        tag.putBoolean("aborted", aborted);
        // Clearing the activity is what lets start accept a new session and makes tick return
        // early.
        rt.trainingActivity = null;
        rt.trainingMaster = -1;
        rt.stateDirty = true;
        rt.dataDirty = true;
        Services.NETWORK.sendToPlayer(player, new Packets.OpenScreen(PlayerManager.SCREEN_TRAINING, tag));
    }

    // -------------------------------------------------------------- lessons

    private static void lesson(ServerPlayer player, PlayerData data, String id, int masterId,
                               boolean trial) {
        MasterEntity master = nearbyMaster(player, masterId);
        Lessons.Lesson lesson = Lessons.get(id);
        // A missing master, an unknown lesson id, or a master who does not teach the lesson ends
        // the request silently; buy repeats the mentor check itself.
        if (master == null || lesson == null || !lesson.mentors().contains(master.kind())) {
            return;
        }
        if (trial) {
            // Trials go to TrialManager with the master's kind, while plain purchases are charged
            // TP through Lessons.buy.
            TrialManager.start(player, data, lesson, master.kind());
        } else {
            Lessons.buy(player, data, master, lesson);
        }
    }
}
