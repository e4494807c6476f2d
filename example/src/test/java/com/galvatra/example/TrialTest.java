/*
 * Runs trials end to end on one shared Play in a fixed order, so each test inherits the position,
 * TP, unlocked forms and recent-fight timing left by the one before. fight locks on and punches
 * until TrialManager.active turns false. inRealm checks whichever level the player is in at that
 * moment.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvatra.platform.Services;
import com.galvatra.training.TrialManager;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Job 21: a trial moves the player to the training realm, builds the arena, and its opponent fights;
 * beating it unlocks the lesson or form, losing unlocks nothing, and either way the player comes home.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrialTest {
    /**
     * Shared by all five ordered tests: a second-test refusal only happens because the first
     * test's fight has just ended.
     */
    private static final Play PLAY = Play.withCharacter();

    /** Closes in on the opponent and punches until the trial ends (at most 60 punches). */
    private static String fight() {
        // Ten ticks of walking forward after locking on close the distance before the punching
        // starts.
        StringBuilder out = new StringBuilder(PLAY.run("press lock_on", "press combat_stance", "press forward 10"));
        // Each round is a punch plus three ticks, so a fight lasts at most 60 rounds (180 ticks)
        // and stops as soon as the trial is no longer active. All output is kept, so messages from
        // any round can be asserted.
        for (int i = 0; i < 60 && TrialManager.active(PLAY.example.player()); i++) out.append(PLAY.run("press attack", "tick 3"));
        // One tick lets the trial's end be processed before the same two keys are pressed again,
        // so the next fight presses them from the same starting state.
        return out.append(PLAY.run("tick 1", "press combat_stance", "press lock_on")).toString();
    }

    private static boolean inRealm() {
        return TrialManager.isRealm(PLAY.example.player().level());
    }

    @Test
    @Order(1)
    void lessonTrialWonTeachesTheLessonAndSendsThePlayerHome() {
        // Facing yaw 180 from this spot is what interact galvatra:master relies on to find the
        // master.
        String start = PLAY.run("/tp Player 159 64 68 180 0", "interact galvatra:master", "click Trial");
        assertTrue(start.contains("[title] ClientboundSetTitleTextPacket[text=Kame Island]"), start);
        assertTrue(inRealm(), "moved to " + TrialManager.REALM);
        // The execute command prints "Test passed" only if the block below is not air. The 100
        // ticks let the countdown reach "Fight!".
        String arena = PLAY.run("/execute unless block ~ ~-1 ~ minecraft:air", "tick 100");
        assertTrue(arena.contains("[chat] Test passed"), "the arena floor is under the player: " + arena);
        assertTrue(arena.contains("text=Fight!"), arena);

        String won = fight();
        assertTrue(won.contains("text=Trial cleared!") && won.contains("[chat] Learned Kamehameha!"), won);
        assertEquals(Level.OVERWORLD, PLAY.example.player().level().dimension(), "home again");
        // The tp to whole-block coordinates puts the player at block centre 159.5, 68.5, and the
        // return trip must land within one block of it.
        assertTrue(PLAY.example.player().position().distanceTo(new net.minecraft.world.phys.Vec3(159.5, 64, 68.5)) < 1);
    }

    @Test
    @Order(2)
    void formTrialLostUnlocksNothing() {
        String busy = PLAY.run("/tenkaichi trial form Player galvatra:super_saiyan");
        // The refusal must also leave the player in the overworld.
        assertTrue(busy.contains("[chat] You cannot start a trial right now.") && !inRealm(), "refused within 5 s of a fight: " + busy);
        // The first 100 ticks (5 s at 20 ticks per second) clear the recent-fight block, and the
        // second 100 cover the countdown.
        String start = PLAY.run("tick 100", "/tenkaichi trial form Player galvatra:super_saiyan", "tick 100");
        assertTrue(start.contains("text=Face your own Super Saiyan") && inRealm(), start);
        StringBuilder out = new StringBuilder();
        // The mirror beats a player who does not fight back.
        for (int i = 0; i < 40 && inRealm(); i++) out.append(PLAY.run("tick 20"));
        // The wait is at most 40 × 20 = 800 ticks and ends early once the player is back out of
        // the realm.
        assertTrue(out.toString().contains("text=Trial failed."), out.toString());
        assertFalse(inRealm());
        assertFalse(Services.PLATFORM.playerData(PLAY.example.player()).hasUnlockedForm("galvatra:super_saiyan"));
        assertEquals(PLAY.example.player().getMaxHealth(), PLAY.example.player().getHealth(), "health is not carried home");
    }

    @Test
    @Order(3)
    void formTrialWonUnlocksTheForm() {
        // The same 100-tick wait as before, since the previous test ended with a fight.
        String start = PLAY.run("tick 100", "/tenkaichi trial form Player galvatra:super_saiyan", "tick 100");
        assertTrue(start.contains("text=Fight!") && inRealm(), start);
        String won = fight();
        assertTrue(won.contains("[chat] Trial cleared: Super Saiyan unlocked!"), won);
        assertFalse(inRealm());
        assertTrue(Services.PLATFORM.playerData(PLAY.example.player()).hasUnlockedForm("galvatra:super_saiyan"));
    }

    @Test
    @Order(4)
    void adminStartsAndEndsALessonTrialOnceTheBattlePowerIsThere() {
        String locked = PLAY.run("tick 100", "/tenkaichi trial start Player time_chamber");
        // The trial is refused and the player is not moved.
        assertTrue(locked.contains("[chat] You need 6000 battle power for this.") && !inRealm(), locked);
        String started = PLAY.run("/tenkaichi setstat Player all 30", "/tenkaichi trial start Player time_chamber");
        assertTrue(started.contains("text=Time Chamber") && inRealm(), started);
        String ended = PLAY.run("/tenkaichi trial end Player win", "/tenkaichi stats");
        assertTrue(ended.contains("text=Trial cleared!") && ended.contains("[chat] A year in the Time Chamber hardens you."), ended);
        // The regex accepts any TP from 400 to 499, not an exact total.
        assertTrue(ended.matches("(?s).*TP 4\\d\\d.*") && !inRealm(), "250 TP granted, home again: " + ended);
    }

    @Test
    @Order(5)
    void aPlayerWhoDiesInATrialRespawnsAndComesHome() {
        // 101 ticks, one more than the countdown, so "Fight!" is already in the output that the
        // ordered 5 to 1 regex checks.
        String start = PLAY.run("tick 100", "/tenkaichi trial form Player galvatra:super_saiyan_2", "tick 101");
        assertTrue(start.matches("(?s).*text=5].*text=4].*text=3].*text=2].*text=1].*text=Fight!.*"), "the countdown: " + start);
        // 40 ticks cover both the respawn and the trial being marked as failed.
        String died = PLAY.run("/kill Player", "tick 40");
        assertTrue(died.contains("text=Trial failed.") && died.contains("[respawn]"), died);
        assertTrue(PLAY.example.player().isAlive() && !inRealm());
        // The player comes back to the same spot the first test's trial was started from.
        assertTrue(PLAY.example.player().position().distanceTo(new net.minecraft.world.phys.Vec3(159.5, 64, 68.5)) < 1);
    }
}
