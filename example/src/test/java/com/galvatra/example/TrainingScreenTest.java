/*
 * Drives a master's training screen through the example client using text commands and reads back
 * the printed screen dump after each step. The 500 TP granted up front covers the 300 TP Learn
 * price, after which the same row shows "Learned". Meditation counts presses of the comma key.
 * Stop swaps in a score and reward summary, and Done closes the screen, so each click depends on
 * the screen left by the one before.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 29: the training screen of a master: its menu, a lesson bought, a meditation run and its summary. */
class TrainingScreenTest {

    @Test
    void masterOpensTheTrainingScreenWhoseButtonsWork() {
        Play play = Play.withCharacter();
        String menu = play.run("/summon galvatra:master ~ ~ ~2", "/tenkaichi givetp Player 500", "interact galvatra:master", "screen");
        assertTrue(menu.contains("[screen] TrainingScreen") && menu.contains("  Martial Arts Master")
                && menu.contains("  Meditation | Ki Control") && menu.contains("  Learn (300 TP) | Trial"), menu);
        assertTrue(play.run("click Learn").contains("[chat] Learned Kamehameha!"));
        assertTrue(play.run("screen").contains("  Learned | Trial"));

        // Three presses, then 40 ticks so the count is shown before the screen is read.
        String run = play.run("click Meditation", "press ,", "press ,", "press ,", "tick 40", "screen");
        assertTrue(run.contains("  Meditation\n  Presses: 3"), run);
        String summary = play.run("click Stop", "screen");
        assertTrue(summary.contains("  Score: ") && summary.contains("  Reward: "), summary);
        assertTrue(play.run("click Done").contains("[screen] closed"));
    }
}
