/*
 * Checks the HUD through three ordered tests that share one game, so each test starts from the
 * state the one before it left. The first counts the vanilla bar markers before and after the
 * character is created and in creative mode. The second times the transformation cinematic and
 * measures charging. The third checks the lock-on reticle, then retries a beam until a clash
 * appears. The two helpers count vanilla bar markers and pull the current ki out of the HUD text.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 28: the Tenkaichi HUD (stat plate, hotbar, reticle, clash bar, cinematic) and the vanilla bars it replaces. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudTest {
    /**
     * One game serves all three tests: the character confirmed in test 1 is the one that
     * transforms and fights in tests 2 and 3.
     */
    private static final Play PLAY = new Play();

    @Test
    @Order(1)
    void plateAndHotbarReplaceTheVanillaBarsOnlyForACreatedCharacterOutsideCreative() {
        String before = PLAY.run("hud");
        // Before Confirm there is no character, so three vanilla bar markers must draw and no ki
        // line may appear.
        assertEquals(3, vanillaBars(before), "no character yet: vanilla bars draw\n" + before);
        assertFalse(before.contains("Ki "), before);

        PLAY.run("click Confirm");
        String hud = PLAY.run("hud");
        for (String text : new String[] {"  Saiyan\n", "  BP | 1,918", "  34/34", "  Ki 160 / 160", "  TP 150", "  X | C | N | M"}) {
            assertTrue(hud.contains(text), text + " in\n" + hud);
        }
        assertEquals(0, vanillaBars(hud), hud);
        // Creative mode brings all three vanilla bars back. The next line returns to survival so
        // the later tests see the stat plate again.
        assertEquals(3, vanillaBars(PLAY.run("/gamemode creative", "hud")), "health, armour and food bars draw in creative");
        PLAY.run("/gamemode survival");
    }

    @Test
    @Order(2)
    void transformationShowsTheCinematicThenTheFormAndChargeRefillsKi() {
        // The transformation needs enough potential and the unlocked form before the transform key
        // does anything.
        PLAY.run("/tenkaichi setstat Player potential 10", "/tenkaichi unlockform Player galvatra:super_saiyan", "press transform");
        String cinematic = PLAY.run("tick 20", "hud");
        assertFalse(cinematic.contains("Ki "), "only the cinematic overlay draws while it runs\n" + cinematic);
        // After 110 ticks in total (20 plus 90), the cinematic is showing the form name; 30 more
        // ticks end it.
        assertTrue(PLAY.run("tick 90", "hud").contains("  Super Saiyan\n"), "the form name is revealed near the end");
        String transformed = PLAY.run("tick 30", "hud");
        assertTrue(transformed.contains("  Saiyan · Super Saiyan\n"), transformed);

        // ki() fails the test rather than returning a default when no ki line is drawn.
        int spent = ki(transformed);
        int charged = ki(PLAY.run("press charge 40", "hud"));
        assertTrue(spent < 160 && charged > spent, "charging raised ki from " + spent + " to " + charged);
        // Reverting and restoring leaves a plain, full character for the lock-on test.
        PLAY.run("press revert", "/tenkaichi restore Player", "tick 20");
    }

    @Test
    @Order(3)
    void lockOnShowsTheReticleAndABeamClashTheClashBar() {
        PLAY.run("/tenkaichi learn Player galvatra:kamehameha", "/summon galvatra:saiyan_raider ~ ~ ~16");
        assertTrue(PLAY.run("press lock_on", "hud").contains("  Saiyan Raider"), "the lock-on reticle names the target");
        assertFalse(PLAY.run("press lock_on", "hud").contains("  Saiyan Raider"), "pressed again, the lock is released");

        // A raider answers a beam aimed at it with its cannon, or dodges it, at random: the beams
        // clash once it answers. Each try faces a fresh raider.
        String clash = "";
        // At most 20 raiders are tried. Each is watched for up to 30 batches of 2 ticks, and both
        // loops stop as soon as the clash prompt shows.
        for (int beam = 0; beam < 20 && !clash.contains("Beam clash! Press R"); beam++) {
            PLAY.run("/kill @e[type=galvatra:saiyan_raider]", "/summon galvatra:saiyan_raider ~ ~ ~16",
                    "/tenkaichi restore Player", "/tp Player ~ ~ ~ 0 0", "press skill_2 20");
            for (int i = 0; i < 30 && !clash.contains("Beam clash! Press R"); i++) clash = PLAY.run("tick 2", "hud");
        }
        assertTrue(clash.contains("Beam clash! Press R"), clash);
    }

    private static int vanillaBars(String hud) {
        // The limit of -1 keeps trailing empty pieces, so a marker at the very end still counts;
        // text holding two markers splits into three pieces, giving 2.
        return hud.split("\\[vanilla] minecraft:", -1).length - 1;
    }

    private static int ki(String hud) {
        // The pattern only matches a pool whose maximum is 160, the maximum shown for a default
        // character.
        Matcher m = Pattern.compile("Ki (\\d+) / 160").matcher(hud);
        assertTrue(m.find(), hud);
        return Integer.parseInt(m.group(1));
    }
}
