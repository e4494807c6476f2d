/*
 * Runs three ordered blasts on one shared character. The first carves a crater at x=20 in the
 * default real mode. The second switches the config to regenerating mode with a one-second delay,
 * carves at x=40 and waits for the ground to return, while the first crater stays. The config edit
 * stays in effect for the third test, which blasts twice at x=60 and expects every block to come
 * back as it was.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 25: a Big Bang Attack carves a crater; in the config's regenerating mode the blocks come back. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DestructionTest {
    /**
     * Static, because JUnit makes a new instance per test method; this keeps one game and its
     * config changes across the ordered tests.
     */
    private static final Play PLAY = Play.withCharacter();

    /** Air blocks in the 9x5x9 box under the column (x, 63, 0). */
    private static int airBelow(int x) {
        // The box spans y 59 to 63 and 9 by 9 around the column, 405 blocks in all. More than 60
        // air blocks means a bowl rather than a single hole.
        ServerLevel level = PLAY.example.server().overworld();
        int air = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x - 4, 59, -4), new BlockPos(x + 4, 63, 4))) {
            if (level.getBlockState(pos).isAir()) air++;
        }
        return air;
    }

    @Test
    @Order(1)
    void bigBangAttackCarvesACrater() {
        // Pitch 90 aims straight down, so the blast hits the ground right under the player at
        // x=20.
        String out = PLAY.run("/tenkaichi learn Player galvatra:big_bang_attack", "/tp Player 20 64 0 0 90", "press skill_2",
                "tick 20", "/execute if block 20 63 0 minecraft:air", "/execute if block 20 61 0 minecraft:air");
        // Splitting with limit -1 keeps trailing empties, so pieces minus one counts the "Test
        // passed" lines: two means both checked blocks are air.
        assertEquals(2, out.split("Test passed", -1).length - 1, out);
        assertTrue(airBelow(20) > 60, "a bowl was dug: " + airBelow(20));
    }

    @Test
    @Order(2)
    void regeneratingModePutsTheBlocksBack() throws IOException, InterruptedException {
        // The config file is edited on disk and takes effect only at the reload below.
        Path config = PLAY.gameDir.resolve("config/galvatra-common.json");
        JsonObject json = JsonParser.parseString(Files.readString(config)).getAsJsonObject();
        json.getAsJsonObject("gameplay").addProperty("destructionMode", "regenerating");
        json.getAsJsonObject("gameplay").addProperty("terrainRegenSeconds", 1);
        Files.writeString(config, json.toString());
        // (100 ticks: the attack's cooldown)
        String out = PLAY.run("/tenkaichi reload", "tick 100", "/tp Player 40 64 0 0 90", "press skill_2", "tick 20", "/execute if block 40 63 0 minecraft:air");
        // Both the reload message and the air test at (40, 63, 0) must appear.
        assertTrue(out.contains("Tenkaichi config reloaded.") && out.contains("Test passed"), out);
        int carved = airBelow(40);
        assertTrue(carved > 60, "carved first: " + carved);

        // Restores are due a second after the blast (wall-clock), then 15 ms apart, nearest first.
        long deadline = System.currentTimeMillis() + 20_000;
        // Restores run on wall-clock time, so the loop really sleeps, then ticks so the server
        // applies what is due. It gives up after 20 seconds.
        while (airBelow(40) > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(250);
            PLAY.run("tick 5");
        }
        // All 405 blocks of the box are back.
        assertEquals(0, airBelow(40), "every block came back");
        // The top block comes back as grass and the one two below as dirt, so the original block
        // types are restored, not just any solid block.
        assertTrue(PLAY.run("/execute if block 40 63 0 minecraft:grass_block", "/execute if block 40 61 0 minecraft:dirt")
                .split("Test passed", -1).length - 1 == 2);
        // The crater carved before the mode change is not put back.
        assertTrue(airBelow(20) > 60, "the crater made in real mode stays");
    }

    @Test
    @Order(3)
    void aSecondBlastOverTheFirstStillRestoresTheGround() throws InterruptedException {
        // The second blast, from the bottom of the first crater, carves the first one's scorched floor.
        String out = PLAY.run("/tenkaichi setstat Player all 20", "tick 100", "/tp Player 60 64 0 0 90", "press skill_2", "tick 20",
                "tick 100", "/tenkaichi restore Player", "press skill_2", "tick 20", "/tp Player 100 64 0");
        // The command output is the failure message in case the first blast dug too little.
        assertTrue(airBelow(60) > 60, out);
        long deadline = System.currentTimeMillis() + 20_000;
        // Polls with the same wall-clock wait as before, but compares against untouched ground
        // instead of counting air, so blocks restored as the wrong type also keep the loop going.
        while (changed(60) > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(250);
            PLAY.run("tick 5");
        }
        // Zero means every block in the box matches its counterpart 30 blocks south.
        assertEquals(0, changed(60), "every block came back as it was");
    }

    /** Blocks around (x, 63, 0) that differ from the untouched ground 30 blocks south. */
    private static int changed(int x) {
        // The box, 17 wide and 16 deep down to y 48, is larger than the one airBelow uses, so it
        // covers the second crater dug from the first one's floor.
        ServerLevel level = PLAY.example.server().overworld();
        int changed = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x - 8, 48, -8), new BlockPos(x + 8, 63, 8))) {
            // Compares with the block 30 blocks along z, taken as untouched ground. BlockState
            // objects are shared per state, so != detects any difference in block or properties.
            if (level.getBlockState(pos) != level.getBlockState(pos.offset(0, 0, 30))) changed++;
        }
        return changed;
    }
}
