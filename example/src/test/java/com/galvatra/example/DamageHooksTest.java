package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 14: vanilla damage scaled by the defender's stats, the mod's i-frames, TP for a kill. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DamageHooksTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void zombieHitsLessOnHighDefenseAndNotAtAllInIframes() {
        assumeTrue("neoforge".equals(System.getProperty("loader")),
                "on Fabric the scaling and i-frames rest on mixin fabric.LivingEntityMixin, which is not applied here");
        Play play = PLAY;
        play.run("/tenkaichi unlockform Player galvatra:super_saiyan", "/tenkaichi setstat Player potential 10",
                "/summon minecraft:zombie ~ ~ ~1");
        float newCharacter = nextHit(play);
        play.run("/tenkaichi setstat Player defense 100");
        float highDefense = nextHit(play);
        assertTrue(highDefense > 0 && highDefense < newCharacter, highDefense + " vs " + newCharacter);

        // A transformation's cinematic is an i-frame window: the zombie's hits in it take nothing.
        play.run("press transform");
        ServerPlayer player = play.example.player();
        float health = player.getHealth();
        int lastHit = player.getLastHurtByMobTimestamp();
        play.run("tick 60");
        assertNotEquals(lastHit, player.getLastHurtByMobTimestamp(), "the zombie hit again");
        assertEquals(health, player.getHealth());
        play.run("tick 70", "press revert", "/kill @e[type=minecraft:zombie]");
    }

    @Test
    @Order(2)
    void killingARaiderGivesTp() {
        Play play = PLAY;
        // Strong enough to win in a few blows: the blow that kills is tallied after the death hook.
        play.run("/summon galvatra:saiyan_raider ~ ~ ~2", "/tenkaichi setstat Player all 50", "press combat_stance", "press lock_on");
        String out = "";
        for (int i = 0; i < 30 && !out.contains("TP"); i++) out += play.run("press attack", "tick 6");
        assertTrue(out.matches("(?s).*\\[overlay] \\+\\d+ TP.*"), out);
    }

    /** Ticks until the next hit lands (at most 100 ticks) and returns the health it took. */
    private static float nextHit(Play play) {
        float before = play.example.player().getHealth();
        for (int i = 0; i < 100 && play.example.player().getHealth() == before; i++) play.run("tick");
        return before - play.example.player().getHealth();
    }
}
