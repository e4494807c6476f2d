/*
 * Writes unparsable text into the common config of a fresh game directory and starts a game on it.
 * It then checks two things: the bad text was saved unchanged to a .broken.bak file, and the live
 * file was rewritten as valid JSON holding the default starting training points.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Job 2: a broken common config is kept as a backup and replaced by the defaults. */
class BrokenConfigTest {

    @Test
    void brokenFileIsKeptAndDefaultsWritten() throws IOException {
        Path dir = Play.newGameDir();
        Path file = dir.resolve("config/galvatra-common.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{ not json");
        // Only constructing Play loads the config, so the backup and the rewrite both happen
        // during startup.
        new Play(dir);

        assertEquals("{ not json", Files.readString(dir.resolve("config/galvatra-common.json.broken.bak")));
        assertEquals(150, JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("gameplay").get("startingTrainingPoints").getAsInt());
    }
}
