package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 16: Kaioken is bought in the Skills tab, cycled by its key, and drains health and ki while on. */
class KaiokenTest {

    @Test
    void boughtCycledAndDraining() {
        Play play = Play.withCharacter();
        assertTrue(play.run("press kaioken").contains("[overlay] You have not learned the Kaioken."));
        // The offer needs 4000 battle power and 600 TP.
        String out = play.run("/tenkaichi givetp Player 1000", "/tenkaichi setstat Player all 12",
                "press character_menu", "click Skills", "click Buy Kaioken", "press escape");
        assertTrue(out.contains("[chat] Learned Kaioken!"), out);

        int kiGainOff = -Shown.ki(play.run("hud"))[0] + Shown.ki(play.run("tick 100", "hud"))[0];
        String on = play.run("press kaioken", "hud");
        assertTrue(on.contains("[overlay] Kaioken x2!") && on.contains("| Kaioken x2"), on);
        String later = play.run("tick 100", "hud");
        assertTrue(Shown.health(later)[0] < Shown.health(on)[0], "no health drain:\n" + on + later);
        int kiGainOn = Shown.ki(later)[0] - Shown.ki(on)[0];
        assertTrue(kiGainOn < kiGainOff - 5, "ki gained off " + kiGainOff + ", on " + kiGainOn);

        // Without the mastery for x3, the next press wraps round to off.
        String cycled = play.run("press kaioken", "hud");
        assertTrue(cycled.contains("[overlay] Kaioken off."), cycled);
        assertFalse(cycled.contains("| Kaioken"), cycled);
    }
}
