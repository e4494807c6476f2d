/*
 * Runs three ordered tests of the /tenkaichi commands on one shared character: commands that
 * change the character, messages for unknown names, and permission checks. The permission test
 * lowers the player's permission level to 0 and leaves it there, so it must stay last.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 27: the /tenkaichi admin commands, their error messages and their permission checks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandsTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void adminCommandsChangeTheCharacter() {
        // The 50 TP granted adds to the starting 150, which gives the 200 checked below. Setting
        // "all" to 30 also sets potential.
        String out = PLAY.run("/tenkaichi setstat Player all 30", "/tenkaichi givetp Player 50",
                "/tenkaichi learn Player galvatra:kamehameha", "/tenkaichi unlockform Player galvatra:super_saiyan",
                "/tenkaichi restore Player", "/tenkaichi stats Player");
        assertTrue(out.contains("TP 200") && out.contains("Potential: 30"), out);
        assertTrue(PLAY.run("press character_menu", "click Skills", "screen").contains("Kamehameha"));
        assertTrue(PLAY.run("click Forms", "screen").contains("Unlocked"));
        assertTrue(PLAY.run("/tenkaichi landmarks").contains("Kame House at"));
        // Reset wipes the character, so the next command finds the creator screen open again.
        assertTrue(PLAY.run("/tenkaichi reset Player", "/tenkaichi stats").contains("[screen] CharacterCreatorScreen"));
    }

    @Test
    @Order(2)
    void badNamesGetTheirMessages() {
        assertTrue(PLAY.run("/tenkaichi setstat Player nothing 5").contains("[chat] Unknown stat."));
        assertTrue(PLAY.run("/tenkaichi learn Player galvatra:nothing").contains("[chat] Unknown technique: galvatra:nothing"));
        assertTrue(PLAY.run("/tenkaichi unlockform Player galvatra:nothing").contains("[chat] Unknown form: galvatra:nothing"));
        // Lesson names are bare words, and form trials take a namespaced form id.
        assertTrue(PLAY.run("/tenkaichi trial start Player nothing").contains("[chat] Unknown lesson."));
        // The form trial names the form, not a lesson.
        assertTrue(PLAY.run("/tenkaichi trial form Player galvatra:nothing").contains("[chat] Unknown form: galvatra:nothing"));
    }

    @Test
    @Order(3)
    void commandsNeedTheirPermission() {
        // Level 2 is not enough for reload; the test only checks that the success text is absent.
        PLAY.example.player().setPermissionLevel(2);
        String admin = PLAY.run("/tenkaichi reload");
        assertFalse(admin.contains("Tenkaichi config reloaded."), admin);
        // At level 0, each of the four commands below must fail. Each check looks for that
        // command's own success text.
        PLAY.example.player().setPermissionLevel(0);
        for (String command : new String[] {"/tenkaichi givetp Player 5", "/tenkaichi stats Player",
                "/tenkaichi landmarks rebuild", "/tenkaichi trial end Player win"}) {
            String out = PLAY.run(command);
            assertFalse(out.contains("[chat] Done.") || out.contains("Player - ") || out.contains("Rebuilt"), out);
        }
        // Listing landmarks works at level 0, while rebuilding them does not.
        assertTrue(PLAY.run("/tenkaichi landmarks").contains("Kame House at"), "listing needs no permission");
    }
}
