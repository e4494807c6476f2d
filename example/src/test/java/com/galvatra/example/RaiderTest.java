package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvatra.combat.TenkaichiDamage;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.entity.ai.RaiderBrain.State;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Job 22: a summoned raider hunts the player through its brain states, hurts with Tenkaichi damage,
 *  and enrages into its rage form once below half health. */
class RaiderTest {

    @Test
    void summonedRaiderFightsAndEnragesAtHalfHealth() {
        Play play = Play.withCharacter();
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
}
