package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 5: the creator's choices make the character, with its race, stats and starting points. */
class CharacterCreationTest {

    @Test
    void creatorMakesTheChosenCharacter() {
        Play play = new Play();
        String out = play.run("click >", "screen", "click Confirm", "/tenkaichi stats");
        assertTrue(out.contains("< | Race: Half-Saiyan | >"), out);
        assertTrue(out.contains("[chat] Your Half-Saiyan warrior is ready!"), out);
        assertTrue(out.contains("[screen] closed"), out);
        assertTrue(out.contains("Player - Half-Saiyan, BP") && out.contains("TP 150"), out);
    }
}
