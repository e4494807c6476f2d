package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 4: the loader starts the mod, and a joining player without a character gets the creator. */
class StartTest {

    @Test
    void modStartsAndJoinOpensTheCreator() {
        Play play = new Play();
        String out = play.run();
        assertTrue(Files.isRegularFile(play.gameDir.resolve("config/galvatra-common.json")), "config written");
        assertTrue(out.contains("[screen] CharacterCreatorScreen"), out);
        assertTrue(play.run("screen").contains("Character Creator"));
    }
}
