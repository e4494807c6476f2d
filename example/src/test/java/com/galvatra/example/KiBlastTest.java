package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 10: the Ki Blast key fires a blast that flies into a raider and hurts it; an empty slot says so. */
class KiBlastTest {

    @Test
    void blastHitsTheRaiderInFront() {
        Play play = Play.withCharacter();
        String out = play.run("/summon galvatra:saiyan_raider ~ ~ ~6 {NoAI:1b,CustomName:\"Nappa\"}",
                "/data get entity @e[name=Nappa,limit=1] Health");
        double before = Shown.data(out, "Nappa");
        int ki = Shown.ki(play.run("hud"))[0];
        out = play.run("press skill_1", "tick 10", "/data get entity @e[name=Nappa,limit=1] Health", "hud");
        assertTrue(Shown.data(out, "Nappa") < before, out);
        assertTrue(Shown.ki(out)[0] < ki, out);

        assertTrue(play.run("press skill_4").contains("[chat] No skill in that slot."));
    }
}
