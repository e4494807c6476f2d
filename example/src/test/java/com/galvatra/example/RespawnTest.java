package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 8: progress outlives a death and a dimension change, and the client gets it again. */
class RespawnTest {

    @Test
    void progressIsKeptAfterDeathAndDimensionChange() {
        Play play = Play.withCharacter();
        play.run("/tenkaichi givetp Player 77", "/tenkaichi setstat Player speed 12");
        String died = play.run("/kill Player", "tick 25", "/tenkaichi stats");
        assertTrue(died.contains("[respawn]"), died);
        assertTrue(died.contains("TP 227") && died.contains("Speed: 12"), died);

        // A level change ends flight, as a respawn does.
        String moved = play.run("press flight", "/execute in galvatra:training_realm run tp Player 0 70 0", "tick 2",
                "hud", "press character_menu", "screen");
        assertTrue(moved.contains("TP 227 |") && moved.contains("Speed | 12 |"), "resent to the client: " + moved);
        assertTrue(!moved.contains("  Flying\n"), moved);
    }
}
