/*
 * Runs three ordered tests on one shared game. First, the outfit colour picked in the creator must
 * show in the screen text, the HUD armour value and the worn items' data. Next, ki blasts and
 * dashes spend health, ki and stamina, and a senzu bean must restore all three; health and ki are
 * read from the HUD, and stamina from the platform's player data. Last, each spawn egg's entity is
 * proved to exist, by opening the master's screen and by killing the raider.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 26: the outfit chosen in the creator is worn in its colour, a senzu bean restores, both spawn eggs spawn. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ItemsTest {
    /**
     * Shared so the character confirmed in test 1 wears the outfit and eats the bean in test 2.
     */
    private static final Play PLAY = new Play();

    @Test
    @Order(1)
    void creatorOutfitIsEquippedAndDyed() {
        // On the "Ki & Outfit" tab the third row is the outfit's primary colour: #F07A1A -> #1F3FAE.
        String out = PLAY.run("click Ki & Outfit", "click #3 >", "screen", "click Confirm", "hud", "/data get entity Player equipment");
        assertTrue(out.contains("< | Outfit: Gi | >") && out.contains("< | Outfit Primary: #1F3FAE | >"), out);
        // The HUD armour figure of 6 is the sum of the three gi pieces.
        assertTrue(out.contains("TP 150 | ⛨ 6"), "gi top, pants and boots give 3 + 2 + 1 armor: " + out);
        for (String piece : new String[] {"feet:{id:\"galvatra:gi_boots\"", "legs:{id:\"galvatra:gi_pants\"", "chest:{id:\"galvatra:gi_top\""}) {
            // The colour int is concatenated in decimal, so the equipment data must print the dye
            // as that decimal number.
            assertTrue(out.contains(piece + ",count:1,components:{minecraft:dyed_color:" + 0x1F3FAE), piece + " in " + out);
        }
    }

    @Test
    @Order(2)
    void senzuBeanRestoresHealthKiAndStamina() {
        // Player data fetched through the platform service; its stamina is compared with the
        // runtime's cached maximum both before and after eating.
        PlayerData data = Services.PLATFORM.playerData(PLAY.example.player());
        // A fall, a few ki blasts and dashes spend health, ki and stamina.
        String spent = PLAY.run("/tp Player ~ ~15 ~", "tick 40", "press skill_1", "tick 10", "press skill_1", "tick 10",
                "press dash", "tick 25", "press dash", "hud");
        // Full health (34/34) and full ki must both be gone before the bean can prove anything.
        assertTrue(!spent.contains("34/34") && !spent.contains("Ki 160 / 160"), spent);
        assertTrue(data.stamina() < data.runtime().cachedMaxStamina, "stamina " + data.stamina());

        String eaten = PLAY.run("/give Player galvatra:senzu_bean", "use", "tick 1", "hud");
        assertTrue(eaten.contains("[chat] Gave 1 [Senzu Bean] to Player"), eaten);
        assertTrue(eaten.contains("34/34") && eaten.contains("Ki 160 / 160"), eaten);
        // Stamina must be back to the cached maximum, within half a point.
        assertEquals(data.runtime().cachedMaxStamina, data.stamina(), 0.5);
        // An empty main hand shows the single given bean was used up.
        assertTrue(PLAY.example.player().getMainHandItem().isEmpty(), "the bean was eaten");
    }

    @Test
    @Order(3)
    void spawnEggsSpawnTheirEntities() {
        String master = PLAY.run("/give Player galvatra:master_spawn_egg", "use", "interact galvatra:master", "screen", "press escape");
        assertTrue(master.contains("[screen] TrainingScreen") && master.contains("Martial Arts Master"), master);
        // The kill message appears only if the egg actually spawned a raider.
        String raider = PLAY.run("/give Player galvatra:saiyan_raider_spawn_egg", "use", "/kill @e[type=galvatra:saiyan_raider]");
        assertTrue(raider.contains("[chat] Killed Saiyan Raider"), raider);
    }
}
