/*
 * Runs four ordered tests through the character screen's Stats, Skills, Settings and Forms tabs.
 * All four share one game and one character. Each test starts from what the one before left
 * behind: the screen stays open, 1 TP is left over, Kamehameha is slotted and Kaioken is learnt.
 * The @Order values must therefore stay as they are, and a single test run alone sees a different
 * state.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 29: the character screen's four tabs and their buttons. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CharacterScreenTest {
    /**
     * Static, because JUnit makes a new test instance per method; this keeps one running game and
     * character across all four tests.
     */
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void statsPlusSpendsTpOnTheStatUntilTpRunsOut() {
        String stats = PLAY.run("press character_menu", "screen");
        assertTrue(stats.contains("  Stats | Skills | Forms | Settings") && stats.contains("  Saiyan · TP 150 | BP 1,918")
                && stats.contains("  Strength | 8 | Cost 149 TP"), stats);
        // One click spends the 149 TP cost from 150, leaving 1 TP. The next strength level costs
        // 172.
        String raised = PLAY.run("click +", "screen");
        assertTrue(raised.contains("  Saiyan · TP 1 |") && raised.contains("  Strength | 9 | Cost 172 TP"), raised);
        // With 1 TP against a cost of 172, the second click changes nothing.
        assertTrue(PLAY.run("click +", "screen").contains("  Strength | 9 |"), "no TP left: refused");
    }

    @Test
    @Order(2)
    void skillsTabAssignsASlotAndBuysATechnique() {
        PLAY.run("/tenkaichi learn Player galvatra:kamehameha", "tick 10", "click Skills");
        assertTrue(PLAY.run("click Kamehameha", "click Slot 3", "tick 10", "screen").contains("Slot 3: Kamehameha"));
        // Only 1 TP is left from the first test, so the 600 TP purchase button stays inactive.
        assertTrue(PLAY.run("click Buy Kaioken").contains("button inactive: Buy Kaioken"), "600 TP needed");
        PLAY.run("/tenkaichi givetp Player 5000", "tick 10");
        // With 5000 TP granted, TP no longer blocks the purchase. The battle power requirement of
        // 4000 does, and it gets its own chat message.
        assertTrue(PLAY.run("click Buy Kaioken").contains("[chat] You need 4000 battle power for this."));
        // Raising potential and strength lifts battle power past the 4000 the previous click asked
        // for.
        PLAY.run("/tenkaichi setstat Player potential 40", "/tenkaichi setstat Player strength 60");
        assertTrue(PLAY.run("click Buy Kaioken").contains("[chat] Learned Kaioken!"));
        assertFalse(PLAY.run("tick 10", "screen").contains("Buy Kaioken"));
    }

    @Test
    @Order(3)
    void settingsTabCyclesEachSettingAndSavesIt() throws IOException {
        // Each setting gets exactly one click, so each advances one step from its default to the
        // texts checked below.
        PLAY.run("click Settings", "click Effects", "click Cinematics", "click Camera", "click Hit stop", "click Show battle");
        String settings = PLAY.run("screen");
        for (String text : new String[] {"Effects quality: Ultra", "Cinematics: Short", "Camera shake: 0%", "Hit stop: OFF", "Show battle power: OFF"}) {
            assertTrue(settings.contains(text), text + " in\n" + settings);
        }
        // The clicks alone write the client config; no save command is run before reading it.
        String saved = Files.readString(PLAY.gameDir.resolve("config/galvatra-client.json"));
        assertTrue(saved.contains("\"graphicsQuality\": \"ultra\"") && saved.contains("\"showBattlePower\": false"), saved);
    }

    @Test
    @Order(4)
    void formsTabTrialButtonStartsTheFormTrialOnceTheRequirementsAreMet() {
        String forms = PLAY.run("click Forms", "screen");
        assertTrue(forms.contains("  Super Saiyan 3 x400 | Trial") && forms.contains("Requires a trial"), forms);
        // The trial button is inactive while the Super Saiyan 2 prerequisite is still locked.
        assertTrue(PLAY.run("click Trial").contains("button inactive: Trial"), "Super Saiyan 2 not unlocked yet");
        // The ticks let the unlocks and stats reach the client, and switching to Stats and back
        // draws the Forms tab afresh with the trial button live.
        PLAY.run("/tenkaichi unlockform Player galvatra:super_saiyan", "/tenkaichi unlockform Player galvatra:super_saiyan_2",
                "/tenkaichi setstat Player potential 80", "/tenkaichi setstat Player strength 75", "/tenkaichi setstat Player ki_output 75",
                "/tenkaichi setstat Player constitution 75", "tick 20", "click Stats", "click Forms");
        String trial = PLAY.run("click Trial", "tick 40");
        // Starting the trial closes the screen and shows the form's name as text.
        assertTrue(trial.contains("[screen] closed") && trial.contains("text=Super Saiyan 3"), trial);
    }
}
