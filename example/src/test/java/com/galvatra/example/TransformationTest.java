package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Job 15: the transform key refuses a form whose requirements are not met and says why, enters it
 * once they are, drains ki there and reverts; a form unlocked by a trial starts that trial.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TransformationTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void superSaiyanOnceItsRequirementsAreMetThenDrainsAndReverts() {
        Play play = PLAY;
        assertTrue(play.run("press transform").contains("[chat] Super Saiyan is locked: Potential too low"));
        assertTrue(play.run("/tenkaichi setstat Player potential 10", "press transform")
                .contains("[chat] Super Saiyan awakens only in a moment of true rage."));

        String base = play.run("/tenkaichi unlockform Player galvatra:super_saiyan", "hud");
        play.run("press transform", "tick 90");
        // Rubble thrown up by the awakening falls back; it never climbs three blocks over the ground.
        List<Particle> rocks = particles().stream().filter(p -> p.getLifetime() >= 50).toList();
        assertTrue(!rocks.isEmpty() && rocks.stream().allMatch(p -> p.getY() < 67), "rocks floated up");
        // Near the end the aura track is below 1, and its column still rises around the fighter.
        play.run("tick 28");
        assertTrue(particles().stream().filter(p -> p.getLifetime() < 50 && p.getY() > 69).count() >= 15, "no aura column");
        String ssj = play.run("tick 12", "hud");
        assertTrue(ssj.contains("  Saiyan · Super Saiyan\n"), ssj);
        assertTrue(bp(ssj) > bp(base) * 10, ssj);
        String later = play.run("tick 100", "hud");
        assertTrue(Shown.ki(later)[0] < Shown.ki(ssj)[0], "no ki drain:\n" + ssj + later);

        String reverted = play.run("press revert", "hud");
        assertTrue(reverted.contains("  Saiyan\n") && bp(reverted) < bp(ssj) / 10, reverted);
    }

    @Test
    @Order(2)
    void superSaiyan3StartsItsTrial() {
        Play play = PLAY;
        play.run("/tenkaichi setstat Player all 100", "/tenkaichi unlockform Player galvatra:super_saiyan_2",
                "press transform", "tick 130");
        assertTrue(play.run("press transform", "tick 130", "hud").contains("  Saiyan · Super Saiyan 2\n"));
        assertTrue(play.run("press transform").contains("[chat] Transform again to face the trial of Super Saiyan 3."));
        assertTrue(play.run("press transform").contains("Face your own Super Saiyan 3"));
    }

    @Test
    @Order(3)
    void aRaceWithoutFormsHasNoneToTake() {
        Play play = PLAY;
        play.run("/tenkaichi trial end Player lose", "tick 100", "/tenkaichi reset Player", "click >", "click >", "click Confirm");
        assertTrue(play.run("press transform").contains("[chat] There is no further form for you."));
    }

    private static List<Particle> particles() {
        return Minecraft.getInstance().particleEngine.particles();
    }

    private static long bp(String out) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("BP \\| ([\\d,]+)").matcher(out);
        long bp = -1;
        while (m.find()) bp = Long.parseLong(m.group(1).replace(",", ""));
        return bp;
    }
}
