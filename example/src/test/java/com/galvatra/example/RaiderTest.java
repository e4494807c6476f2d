package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvatra.combat.TenkaichiDamage;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.entity.ai.RaiderBrain.State;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 22: a summoned raider hunts the player through its brain states, hurts with Tenkaichi damage,
 *  and enrages into its rage form once below half health. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RaiderTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void summonedRaiderFightsAndEnragesAtHalfHealth() {
        Play play = PLAY;
        String summoned = play.run("/summon galvatra:saiyan_raider ~ ~ ~8", "press lock_on");
        assertTrue(summoned.contains("[chat] Summoned new Saiyan Raider"), summoned);
        ServerPlayer player = play.example.player();
        RaiderEntity raider = player.level().getEntitiesOfClass(RaiderEntity.class, player.getBoundingBox().inflate(16)).getFirst();

        Set<State> seen = EnumSet.noneOf(State.class);
        boolean tenkaichiHit = false;
        for (int i = 0; i < 60; i++) {
            play.run("tick 2");
            seen.add(raider.brain().state());
            // (a launcher may add fall damage afterwards, so every hit is looked at)
            tenkaichiHit |= player.getLastDamageSource() != null && TenkaichiDamage.isTenkaichi(player.getLastDamageSource());
        }
        assertEquals(player, raider.getTarget(), "the raider targets the player");
        assertTrue(seen.contains(State.APPROACH) && seen.size() >= 3, "brain states: " + seen);
        assertTrue(player.getHealth() < player.getMaxHealth() && tenkaichiHit, "the raider's attacks land with Tenkaichi damage");

        // A stronger player's ki blasts (homing on the locked raider) beat it down: below half health it
        // enrages (rage form, a heal), then falls.
        String fight = play.run("/tenkaichi setstat Player all 20", "/tenkaichi restore Player");
        for (int i = 0; i < 60 && raider.isAlive(); i++) {
            fight += play.run("press skill_1", "tick 8");
            seen.add(raider.brain().state());
        }
        assertTrue(seen.contains(State.ENRAGE) && raider.brain().enraged(), "enraged: " + seen);
        assertEquals(RaiderEntity.RAGE_FORM, raider.fighterForm());
        assertTrue(!raider.isAlive() && fight.matches("(?s).*\\[overlay\\] \\+\\d+ TP.*"), "defeated for TP: " + fight);
    }

    @Test
    @Order(2)
    void aRaiderLoadedBackKeepsItsStats() {
        Play play = PLAY;
        String query = "/data get entity @e[type=galvatra:saiyan_raider,limit=1]";
        String saved = play.run("/tenkaichi setstat Player all 30", "/summon galvatra:saiyan_raider ~ ~ ~8", "tick 5", query);
        String stats = play.run(query + " tenkaichi_stats");
        // Loaded back from its saved data (with a much weaker player nearby), it rolls nothing new.
        play.run("/kill @e[type=galvatra:saiyan_raider]", "/tenkaichi setstat Player all 5",
                "/summon galvatra:saiyan_raider ~ ~ ~8 " + saved.substring(saved.indexOf('{'), saved.lastIndexOf('}') + 1), "tick 5");
        assertEquals(stats, play.run(query + " tenkaichi_stats"));
    }

    @Test
    @Order(3)
    void theCannonPickedOnTheApproachCharges() {
        Play play = PLAY;
        play.run("/kill @e[type=galvatra:saiyan_raider]", "/tp Player 0.5 64 0.5", "/summon galvatra:saiyan_raider 0.5 64 20.5",
                "/tenkaichi setstat Player all 20", "/tenkaichi restore Player");
        ServerPlayer player = play.example.player();
        RaiderEntity raider = player.level().getEntitiesOfClass(RaiderEntity.class, player.getBoundingBox().inflate(30),
                RaiderEntity::isAlive).getFirst();
        // Kept at range, it picks its cannon on one of the approach's rolls.
        for (int i = 0; i < 1200 && raider.brain().state() != State.CANNON; i++) {
            play.run(raider.distanceTo(player) < 12 ? "/tp @e[type=galvatra:saiyan_raider] 0.5 64 20.5" : "tick");
        }
        play.run("tick");
        assertEquals(State.CANNON, raider.brain().state());
        assertEquals(0, raider.fighterRuntime().skillSlot, "the cannon is charging");
    }
}
