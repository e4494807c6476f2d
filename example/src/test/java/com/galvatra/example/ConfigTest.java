/*
 * Writes a schema-1 common config into a fresh game directory and starts the game on it. The test
 * checks that startup backs the file up, migrates it to schema 4 and keeps a custom value. It then
 * narrows the enabled races in the file and reloads. A Confirm in the still-open creator must be
 * refused and the creator reopened.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Job 2: an old common config is migrated with a backup, and /tenkaichi reload re-reads it. */
class ConfigTest {

    /**
     * Parses the whole file as one JSON object.
     */
    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void oldSchemaIsMigratedWithABackupAndReloadAppliesAnEdit() throws IOException {
        Path dir = Play.newGameDir();
        Path file = dir.resolve("config/galvatra-common.json");
        Files.createDirectories(file.getParent());
        // Three things are tested here: the old race list, a cinematic length of 70, and a custom
        // explosion radius of 9.
        Files.writeString(file, "{\"schemaVersion\":1,\"gameplay\":{\"enabledRaces\":[\"human\",\"saiyan\"],"
                + "\"cinematicTicks\":70,\"maxExplosionRadius\":9}}");
        Play play = new Play(dir);

        // The backup's name carries the old schema version.
        assertTrue(Files.isRegularFile(dir.resolve("config/galvatra-common.json.v1.bak")));
        JsonObject migrated = read(file);
        assertEquals(4, migrated.get("schemaVersion").getAsInt());
        JsonObject gameplay = migrated.getAsJsonObject("gameplay");
        // The old two-race list is replaced by the ten races, and 70 cinematic ticks becomes 200.
        assertEquals(10, gameplay.getAsJsonArray("enabledRaces").size(), "the old default race list becomes all races");
        assertEquals(200, gameplay.get("cinematicTicks").getAsInt());
        assertEquals(9, gameplay.get("maxExplosionRadius").getAsInt(), "a custom value is kept");

        // Job 5's refusal: a race the reloaded config disables cannot be created.
        Files.writeString(file, Files.readString(file).replaceFirst("\"enabledRaces\": \\[[^]]*]", "\"enabledRaces\": [\"human\"]"));
        // Reload re-reads the edited file without restarting the game.
        assertTrue(play.run("/tenkaichi reload").contains("Tenkaichi config reloaded."));
        // The game was made without a character, so the creator is still open. Its preselected
        // race is not human, so confirming it is refused.
        String refused = play.run("click Confirm");
        assertTrue(refused.contains("That race is not available."), refused);
        assertTrue(refused.contains("[screen] CharacterCreatorScreen"), "the creator opens again: " + refused);
    }
}
