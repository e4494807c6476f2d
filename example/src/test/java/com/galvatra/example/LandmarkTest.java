/*
 * Checks that the three landmarks are placed once per world, each with one master. The test reads
 * the recorded generation marker and lists the sites with a command. It probes a block in each
 * build and meets each master at its site. It then turns protection off in the JSON config, blasts
 * a crater into Kame House, rebuilds, and checks the ground is mended. masters() gathers every
 * master entity in a large box around the origin, so both master counts cover all three sites at
 * once.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvatra.entity.MasterEntity;
import com.galvatra.entity.MasterKind;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 23: Kame House, Korin Tower and Kami's Lookout are built once with their masters, listed, and rebuilt. */
class LandmarkTest {

    /**
     * The box spans x and z from -1000 to 1000 and the full build height, which covers all three
     * listed sites.
     */
    private static List<MasterKind> masters(Play play) {
        ServerLevel level = play.example.server().overworld();
        // sorted() orders enum constants by declaration order, so the expected lists follow
        // MasterKind's declaration order.
        return level.getEntitiesOfClass(MasterEntity.class, new AABB(-1000, -64, -1000, 1000, 320, 1000))
                .stream().map(MasterEntity::kind).sorted().toList();
    }

    @Test
    void landmarksAreBuiltWithTheirMastersListedAndRebuilt() throws IOException {
        Play play = Play.withCharacter();
        Path sites = play.gameDir.resolve("world/galvatra_landmarks.properties");
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(sites)) {
            props.load(reader);
        }
        // The properties file must hold generation "1" as soon as the game has started.
        assertEquals("1", props.getProperty("generation"), "recorded for this world, so a restart does not build again");

        String listed = play.run("tick 100", "/tenkaichi landmarks");
        assertTrue(listed.contains("[chat] Kame House at 159 64 67") && listed.contains("[chat] Korin Tower at -170 185 -144")
                && listed.contains("[chat] Kami's Lookout at -170 248 -142"), listed);
        assertEquals(List.of(MasterKind.ROSHI, MasterKind.KARIN, MasterKind.KAMI), masters(play), "one master each, built once");
        String built = play.run("/execute if block 160 63 60 minecraft:oak_planks", "/execute if block -170 184 -150 minecraft:white_concrete",
                "/execute if block -170 247 -150 minecraft:quartz_bricks");
        // Each successful /execute if block prints "Test passed" once, so exactly three means all
        // three probe blocks are in place.
        assertEquals(3, built.split("Test passed", -1).length - 1, "house floor, tower platform, lookout floor: " + built);
        Map<String, String> sitesToMasters = Map.of("159 64 68", "Master Roshi", "-170 185 -143", "Korin", "-170 248 -141", "Kami");
        // Map.of has no fixed iteration order, but each visit begins with its own teleport, so the
        // order does not matter.
        sitesToMasters.forEach((site, name) -> {
            String met = play.run("/tp Player " + site, "interact galvatra:master", "screen", "press escape");
            assertTrue(met.contains("[screen] TrainingScreen") && met.contains("\n  " + name + "\n"), met);
        });

        // With protection switched off a Big Bang Attack breaks into Kame House; the rebuild mends it.
        Path config = play.gameDir.resolve("config/galvatra-common.json");
        // The config is edited on disk; the /tenkaichi reload that follows is what applies the
        // change.
        JsonObject json = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        json.getAsJsonObject("gameplay").addProperty("protectLandmarks", false);
        Files.writeString(config, json.toString());
        // A pitch of 90 faces straight down, so the attack lands in the floor at 157 63 65.
        String damaged = play.run("/tenkaichi reload", "/tenkaichi learn Player galvatra:big_bang_attack",
                "/tp Player 157 64 65 0 90", "press skill_2", "tick 20", "/execute if block 157 63 65 minecraft:air");
        assertTrue(damaged.contains("Test passed"), "the island is cratered: " + damaged);

        // The same block must be grass again once the rebuild has had 40 ticks.
        String rebuilt = play.run("/tenkaichi landmarks rebuild", "tick 40", "/execute if block 157 63 65 minecraft:grass_block");
        assertTrue(rebuilt.contains("[chat] Rebuilt 3 landmarks.") && rebuilt.contains("Test passed"), rebuilt);
        // Still exactly one master of each kind after the rebuild.
        assertEquals(List.of(MasterKind.ROSHI, MasterKind.KARIN, MasterKind.KAMI), masters(play), "the old masters made way for new ones");
    }
}
