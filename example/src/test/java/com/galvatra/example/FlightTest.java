/*
 * Drives a fresh character through flight with batches of input and reads position and HUD text
 * back. It takes off, climbs, and compares plain forward flight with sprint flight over equal
 * 20-tick spans. It then checks that flying spent ki, and sneaks down until the character lands.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 17: the flight key lifts off, sprint with forward flies fast, and coming down to the ground lands. */
class FlightTest {
    /**
     * The test reads index 1 of the parsed position as height and index 2 as forward travel along
     * z.
     */
    private static final String POS = "/data get entity @s Pos";

    @Test
    void flyFastAndLand() {
        Play play = Play.withCharacter();
        assertTrue(play.run("press flight", "hud").contains("  Flying\n"));
        double[] up = Shown.pos(play.run("press jump 20", POS));
        assertTrue(up[1] > 70, "rose to " + up[1]);
        double normal = Shown.pos(play.run("press forward 20", POS))[2] - up[2];
        double start = Shown.pos(play.run("tick 20", POS))[2];
        String fast = play.run("press sprint+forward 20", POS, "hud");
        // Sprint flight must cover more than one and a half times the plain distance; a plain run
        // of 10 blocks needs more than 15.
        assertTrue(Shown.pos(fast)[2] - start > normal * 1.5, "fast " + (Shown.pos(fast)[2] - start) + ", normal " + normal);
        assertTrue(Shown.ki(fast)[0] < Shown.ki(fast)[1], "flight costs ki: " + fast);

        String landed = play.run("press sneak 40", POS, "hud");
        // Sneaking for 40 ticks must bring the player back to height 64, within a millionth of a
        // block.
        assertEquals(64.0, Shown.pos(landed)[1], 1e-6, landed);
        assertFalse(landed.contains("Flying"), landed);
    }
}
