/*
 * Takes the character screen through four ordered tests on one shared character: buying a stat,
 * buying and slotting a technique, listing forms, and saving a client setting. The tests depend on
 * each other's leftovers. The first ends by granting 100000 TP, which pays for the technique in
 * the second. Run alone or reordered, they see other state.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 6, 7, 3 and 29's settings through the character screen: stats, techniques, forms, client settings. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CharacterTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void statUpgradeSpendsPointsAndIsRefusedWithoutThemOrAtTheCap() {
        String out = PLAY.run("press character_menu", "click +", "screen");
        // 150 starting TP minus the 149 strength cost leaves 1.
        assertTrue(out.contains("TP 1 |"), "149 TP spent on strength: " + out);
        assertTrue(out.contains("Strength | 9 |"), out);
        String refused = PLAY.run("click +", "screen");
        assertTrue(refused.contains("TP 1 |") && refused.contains("Strength | 9 |"), "nothing bought: " + refused);
        // Strength is set to its cap of 75 and TP is made plentiful, so the cap alone refuses the
        // click.
        assertTrue(PLAY.run("/tenkaichi setstat Player strength 75", "/tenkaichi givetp Player 100000", "click +")
                .contains("[chat] Strength is capped at 75."));
    }

    @Test
    @Order(2)
    void techniqueIsBoughtAndAssignedToASlot() {
        // All stats at 40 meet the technique's requirements, and TP is left over from the 100000
        // granted in the first test.
        PLAY.run("/tenkaichi setstat Player all 40", "press character_menu", "click Skills");
        String bought = PLAY.run("click Buy Galick Gun", "screen");
        assertTrue(bought.contains("Learned Galick Gun!"), bought);
        // A technique is selected first, then the slot button assigns it.
        String slotted = PLAY.run("click Galick Gun", "click Slot 2", "screen");
        assertTrue(slotted.contains("Slot 2: Galick Gun"), slotted);
    }

    @Test
    @Order(3)
    void formsTabShowsTheDataPackForms() {
        // The three forms listed here come from the data pack, not from code.
        String out = PLAY.run("press character_menu", "click Forms", "screen");
        assertTrue(out.contains("Super Saiyan") && out.contains("Super Saiyan 2") && out.contains("Super Saiyan 3"), out);
    }

    @Test
    @Order(4)
    void settingIsSavedToTheClientConfig() throws IOException {
        // One click moves effects quality from its default to Ultra.
        String out = PLAY.run("press character_menu", "click Settings", "click Effects quality", "screen");
        assertTrue(out.contains("Effects quality: Ultra"), out);
        // The on-screen setting is stored under the key graphicsQuality in the client config.
        assertEquals("ultra", JsonParser.parseString(Files.readString(PLAY.gameDir.resolve("config/galvatra-client.json")))
                .getAsJsonObject().get("graphicsQuality").getAsString());
    }
}
