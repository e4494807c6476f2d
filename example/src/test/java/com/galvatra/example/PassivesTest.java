/*
 * Remakes the shared character three times, each time with a different race chosen by clicking the
 * creator's race arrow, and checks that race's passive. Falls lower health before each check. The
 * Namekian gains at least 3 health within 100 ticks. The Majin gains at least 5 from killing a
 * 2-health raider. The Demon's hit, once below 30% of maximum health, must beat its full-health
 * hit by more than 15%.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Job 18, the race passives: a Namekian regenerates out of combat, a Majin absorbs health from a
 * kill, a Demon hits harder near death. (Zenkai: ZenkaiTest.) Falls bring the health down.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PassivesTest {
    /**
     * One game for all three tests; becomes() kills raiders and resets the character, so each test
     * starts from a new race.
     */
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void namekianRegenerates() {
        Play play = PLAY;
        assertTrue(becomes(play, 3, "Namekian"));
        // A 20-block fall and 40 ticks to land take health below the 30 that the check needs.
        int hurt = Shown.health(play.run("/tp @s ~ ~20 ~", "tick 40", "hud"))[0];
        int healed = Shown.health(play.run("tick 100", "hud"))[0];
        assertTrue(hurt < 30 && healed >= hurt + 3, hurt + " -> " + healed);
    }

    @Test
    @Order(2)
    void majinAbsorbsAKill() {
        Play play = PLAY;
        assertTrue(becomes(play, 5, "Majin"));
        int hurt = Shown.health(play.run("/tp @s ~ ~30 ~", "tick 40",
                "/summon galvatra:saiyan_raider ~ ~ ~2 {NoAI:1b,Health:2f}", "press combat_stance", "hud"))[0];
        String out = play.run("press attack", "tick 3", "hud");
        assertTrue(Shown.health(out)[0] >= hurt + 5, hurt + " -> " + out);
        // Leaves combat stance after the kill.
        play.run("press combat_stance");
    }

    @Test
    @Order(3)
    void demonHitsHarderNearDeath() {
        Play play = PLAY;
        assertTrue(becomes(play, 9, "Demon"));
        String nappa = "/data get entity @e[name=Nappa,limit=1] Health";
        double health = Shown.data(play.run("/summon galvatra:saiyan_raider ~ ~ ~2 {NoAI:1b,CustomName:\"Nappa\"}",
                "press combat_stance", nappa), "Nappa");
        double full = health - (health = Shown.data(play.run("press attack", "tick 25", nappa), "Nappa"));
        while (play.example.player().getHealth() > play.example.player().getMaxHealth() * 0.3f) play.run("/tp @s ~ ~12 ~", "tick 30");
        double low = health - Shown.data(play.run("press attack", "tick 25", nappa), "Nappa");
        // The near-death hit must beat the full-health hit by more than 15%; a full hit of 4 needs
        // more than 4.6.
        assertTrue(low > full * 1.15, "full health " + full + ", near death " + low);
    }

    /** Remakes the character with the race that many clicks of the creator's race arrow away. */
    private static boolean becomes(Play play, int clicks, String race) {
        play.run("/kill @e[type=galvatra:saiyan_raider]", "/tenkaichi reset Player");
        // Each click moves the race arrow one step from the creator's default.
        for (int i = 0; i < clicks; i++) play.run("click >");
        // True only when the confirmation chat names the expected race.
        return play.run("click Confirm").contains("[chat] Your " + race + " warrior is ready!");
    }
}
