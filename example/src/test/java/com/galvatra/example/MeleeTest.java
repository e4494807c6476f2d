package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 13: stance attacks (light chain, heavy), lock-on and next target, dodge, dash, vanish, guard. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MeleeTest {
    private static final Play PLAY = Play.withCharacter();
    private static final String NAPPA = "/data get entity @e[name=Nappa,limit=1] Health";

    @Test
    @Order(1)
    void stanceChainAndHeavyHitHarderThanAPunch() {
        Play play = PLAY;
        double health = Shown.data(play.run("/summon galvatra:saiyan_raider ~ ~ ~2 {NoAI:1b,CustomName:\"Nappa\"}", NAPPA), "Nappa");
        double punch = health - (health = Shown.data(play.run("press attack", NAPPA), "Nappa"));
        assertTrue(play.run("press combat_stance", "hud").contains("Combat Stance"));
        double light = health - (health = Shown.data(play.run("press attack", "tick 10", NAPPA), "Nappa"));
        double chain = health - (health = Shown.data(play.run("press attack", "tick 10", "press attack", "tick 10", NAPPA), "Nappa"));
        // After 20 quiet ticks the chain starts over; a held attack is a heavy blow.
        double heavy = health - Shown.data(play.run("tick 25", "press attack 15", "tick 10", NAPPA), "Nappa");
        assertTrue(punch > 0 && light > punch * 2, punch + " / " + light);
        assertTrue(chain > light, "two more chain hits: " + chain);
        assertTrue(heavy > light * 2, "heavy " + heavy + ", light " + light);

        // Chain hits come closer than the game's hit cooldown, and each lands in full.
        health = Shown.data(play.run("tick 25", NAPPA), "Nappa");
        double first = health - (health = Shown.data(play.run("press attack", "tick 4", NAPPA), "Nappa"));
        double second = health - Shown.data(play.run("press attack", "tick 4", NAPPA), "Nappa");
        assertTrue(second > first * 0.8, "first " + first + ", second " + second);
    }

    @Test
    @Order(2)
    void lockOnCyclesTargetsAndDodgeDashVanishMove() {
        Play play = PLAY;
        // Still in stance from the first test.
        play.run("/kill @e[type=galvatra:saiyan_raider]", "/tp @s 0.5 64 0.5 0 0", "/tenkaichi restore Player",
                "/summon galvatra:saiyan_raider ~ ~ ~3 {NoAI:1b,CustomName:\"Nappa\",Rotation:[180f,0f]}",
                "/summon galvatra:saiyan_raider ~3 ~ ~5 {NoAI:1b,CustomName:\"Raditz\"}", "tick 20");
        assertTrue(play.run("press lock_on", "hud").contains("  Nappa\n"));
        assertTrue(play.run("press next_target", "hud").contains("  Raditz\n"));
        assertTrue(play.run("press next_target", "hud").contains("  Nappa\n"));
        assertTrue(!play.run("press lock_on", "hud").contains("Nappa"), "lock released");

        // Unlocked, a dodge with no direction goes back and a dash goes forward.
        double z = Shown.pos(play.run("press dodge", "tick 10", "/data get entity @s Pos"))[2];
        assertTrue(z < -3, "dodged to " + z);
        double dashed = Shown.pos(play.run("press dash", "tick 10", "/data get entity @s Pos"))[2] - z;
        assertTrue(dashed > 6, "dashed " + dashed);

        // Locked on Nappa, who faces us, a dodge vanishes behind it, facing it, for 20 ki.
        String out = play.run("/tp @s 0.5 64 0.5 0 0", "tick 20", "press lock_on", "hud", "press dodge", "tick 2",
                "/data get entity @s Pos", "/data get entity @s Rotation", "hud");
        assertEquals(5.1, Shown.pos(out)[2], 0.05, out);
        assertTrue(out.contains("Player has the following entity data: [180.0d,"), out);
        assertEquals(20, Shown.ki(out.substring(0, out.indexOf("> press dodge")))[0] - Shown.ki(out)[0], 1, out);
    }

    @Test
    @Order(3)
    void guardingTakesLessFromAFightingRaider() {
        // A fresh raider strikes in its first 15 ticks, or sometimes does something else, and a
        // blow may still land as the guard is let go: the smallest loss of the rounds in which
        // something landed is compared.
        Play play = PLAY;
        play.run("/kill @e[type=galvatra:saiyan_raider]");
        float guarded = Float.MAX_VALUE, open = Float.MAX_VALUE;
        for (int round = 0; round < 5; round++) {
            float lost = round(play, "press use 15");
            if (lost > 0) guarded = Math.min(guarded, lost);
            lost = round(play, "tick 16");
            if (lost > 0) open = Math.min(open, lost);
        }
        assertTrue(open < Float.MAX_VALUE && open > 1.4f && (guarded == Float.MAX_VALUE || guarded < 1f),
                "smallest loss: guarded " + guarded + ", open " + open);
    }

    /** Health lost while a raider summoned in front of the player fights it during the given input. */
    private static float round(Play play, String input) {
        play.run("/tenkaichi restore Player", "tick 40", "/tp @s 0.5 64 0.5 0 0", "/summon galvatra:saiyan_raider ~ ~ ~2");
        float before = play.example.player().getHealth();
        play.run(input);
        float lost = before - play.example.player().getHealth();
        play.run("/kill @e[type=galvatra:saiyan_raider]", "tick 2");
        return lost;
    }
}
