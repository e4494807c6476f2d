/*
 * Drives the character creator in a fresh game: one click on ">" moves to Half-Saiyan, then the
 * screen is drawn while the local player has unusual rotations. The rotation checks make sure
 * drawing the preview through the player's renderer leaves the real yaw and pitch as they were.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** Job 5: the creator (its preview drawn through the player's renderer) makes the character with its race and points. */
class CharacterCreationTest {

    @Test
    void creatorMakesTheChosenCharacter() {
        Play play = new Play();
        String out = play.run("click >");
        var self = Minecraft.getInstance().player;
        // Non-zero angles that no default pose uses, so a preview that posed the player and failed
        // to restore the pose would change them.
        self.setYRot(33f);
        self.setXRot(-12f);
        out += play.run("screen");
        assertEquals(33f, self.getYRot(), "the preview puts the player's rotations back");
        assertEquals(-12f, self.getXRot());
        out += play.run("click Confirm", "/tenkaichi stats");
        assertTrue(out.contains("< | Race: Half-Saiyan | >"), out);
        assertTrue(out.contains("[chat] Your Half-Saiyan warrior is ready!"), out);
        assertTrue(out.contains("[screen] closed"), out);
        // The 150 TP matches the default starting training points of the common config.
        assertTrue(out.contains("Player - Half-Saiyan, BP") && out.contains("TP 150"), out);
    }
}
