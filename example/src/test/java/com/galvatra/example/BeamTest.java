package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Job 11: a learnt Kamehameha, put in a skill slot, is charged and released: the beam hurts the
 * raider along it and its explosion where it meets the ground hurts the one beside that spot.
 */
class BeamTest {

    @Test
    void chargedKamehamehaHurtsAlongItsLengthAndExplodes() {
        Play play = Play.withCharacter();
        play.run("/tenkaichi learn Player galvatra:kamehameha", "press character_menu", "click Skills",
                "click Kamehameha", "click Slot 3", "press escape");
        assertTrue(play.run("press character_menu", "click Skills", "screen", "press escape").contains("Slot 3: Kamehameha"));

        // Looking 10 degrees down, the beam meets the ground about 7 blocks ahead.
        play.run("/tp @s 0.5 64 0.5 0 10",
                "/summon galvatra:saiyan_raider 0.5 64 4.5 {NoAI:1b,CustomName:\"Nappa\"}",
                "/summon galvatra:saiyan_raider 2.5 64 8.5 {NoAI:1b,CustomName:\"Raditz\"}");
        // Released before its minimum charge, the beam does not fire.
        String out = play.run("hud", "press skill_3 5", "tick 5", "hud");
        assertEquals(Shown.ki(out.substring(0, out.indexOf("> press")))[0], Shown.ki(out)[0], out);

        String health = play.run("/data get entity @e[name=Raditz,limit=1] Health");
        out = play.run("press skill_3 40", "tick 30", "/data get entity @e[name=Nappa,limit=1] Health",
                "/data get entity @e[name=Raditz,limit=1] Health", "hud");
        // Every hit of the beam lands in full, past the game's hit cooldown: Nappa, in its path, falls.
        assertTrue(out.contains("Nappa,limit=1] Health\n[chat] No entity was found"), out);
        assertTrue(Shown.data(out, "Raditz") < Shown.data(health, "Raditz"), out);
        assertTrue(Shown.ki(out)[0] < 120, out);
    }
}
