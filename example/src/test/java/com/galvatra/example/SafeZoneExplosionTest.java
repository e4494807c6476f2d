package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Job 24: Kame House's safe zone. A Big Bang Attack on the island leaves it whole, and mobs inside are
 * swept away (SafeZoneTest covers block breaking and spawn denial). Vanilla explosions are spared by
 * ServerExplosionMixin, which is not applied here, so no test covers them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SafeZoneExplosionTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void bigBangAttackLeavesTheLandmarkWhole() {
        String out = PLAY.run("/tenkaichi learn Player galvatra:big_bang_attack", "/tp Player 157 64 65 0 90",
                "press skill_2", "tick 20", "hud", "/execute if block 157 63 65 minecraft:grass_block",
                "/execute if block 160 63 60 minecraft:oak_planks", "/execute if block 164 64 61 minecraft:pink_concrete");
        assertTrue(out.contains("Ki ") && !out.contains("Ki 160 / 160"), "the attack was fired: " + out);
        assertTrue(out.split("Test passed", -1).length - 1 == 3, "island, house floor and wall stand: " + out);
    }

    @Test
    @Order(2)
    void mobsInsideAreSweptAway() {
        // Two zombies near spawn; the nearer one is moved onto Kame island.
        String out = PLAY.run("/tp Player 0 64 0", "/summon minecraft:zombie 2 64 2", "/summon minecraft:zombie 20 64 20",
                "/tp @e[type=minecraft:zombie,limit=1,sort=nearest] 157 64 66", "tick 40", "/kill @e[type=minecraft:zombie]");
        assertTrue(out.contains("[chat] Killed Zombie") && !out.contains("Killed 2 entities"), "only the one outside is left: " + out);
    }
}
