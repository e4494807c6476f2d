/*
 * Takes a character to Roshi at Kame House and buys a lesson from his training screen. It then
 * spars, landing hits, and walks away so the master follows. After the session it checks that the
 * master, left alone, heals fully and returns within about six blocks of where it stood. Finally
 * it starts the dodge drill and checks that its blasts hurt the player. The master entity is held
 * directly, so its health and position are read between input batches.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvatra.entity.MasterEntity;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 19: right-clicking Roshi at Kame House opens his training screen, a lesson is bought, sparring
 *  and the dodge drill start, and afterwards the master heals and walks back home. */
class MasterTest {

    @Test
    void masterTeachesSparsDrillsThenHealsAndGoesHome() {
        Play play = Play.withCharacter();
        // The 200 TP given, on top of the character's own, make the 350 from which the 300 TP
        // lesson is paid.
        String menu = play.run("/tenkaichi givetp Player 200", "/tp Player 159 64 68 180 0",
                "interact galvatra:master", "screen");
        assertTrue(menu.contains("[screen] TrainingScreen") && menu.contains("Master Roshi"), menu);
        assertTrue(menu.contains("Kamehameha") && menu.contains("Learn (300 TP)"), menu);

        String bought = play.run("click Learn", "screen", "/tenkaichi stats");
        assertTrue(bought.contains("[chat] Learned Kamehameha!") && bought.contains("Learned | Trial"), bought);
        assertTrue(bought.contains("TP 50"), "300 of 350 TP paid: " + bought);

        // Finds a master within 8 blocks of the player; getFirst throws if there is none.
        MasterEntity roshi = play.example.player().level().getEntitiesOfClass(MasterEntity.class,
                play.example.player().getBoundingBox().inflate(8)).getFirst();
        // Home is taken before sparring so the distance checks measure from where the master
        // started.
        Vec3 home = roshi.position();
        String spar = play.run("click Done", "interact galvatra:master", "click Sparring", "press combat_stance");
        assertTrue(spar.contains("[chat] Sparring: land your hits!"), spar);
        for (int i = 0; i < 8; i++) play.run("press attack", "tick 3");
        assertTrue(roshi.getHealth() < roshi.getMaxHealth(), "the player's hits land on the master");
        // Backing off for 30 ticks and waiting 1200 lets the session end. The regex requires a
        // score starting with a digit from 1 to 9.
        String summary = play.run("press back 30", "tick 1200", "screen");
        assertTrue(summary.contains("Sparring") && summary.matches("(?s).*Score: [1-9].*") && summary.contains("Reward:"), summary);
        assertTrue(roshi.position().distanceTo(home) > 6, "the master followed its partner away");

        play.run("click Done", "tick 400");
        // 400 idle ticks must bring the master back to full health.
        assertEquals(roshi.getMaxHealth(), roshi.getHealth(), "healed while idle");
        assertTrue(roshi.position().distanceTo(home) <= 6.5, "walked back home: " + roshi.position());

        // The player is moved back in front of Roshi, because sparring led them away.
        String drill = play.run("/tp Player 159 64 68 180 0", "interact galvatra:master", "click Dodge Drill", "tick 100");
        assertTrue(drill.contains("[chat] Dodge drill: evade the incoming blasts!"), drill);
        assertTrue(play.example.player().getHealth() < play.example.player().getMaxHealth(), "training blasts hit");
    }
}
