package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 18: a Saiyan brought below 15% health by a stronger raider gains stats once recovered, not once respawned. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ZenkaiTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void noZenkaiForAHitThatKilled() {
        // A zombie beats the weakened player near death (arming the Zenkai), then kills him.
        String out = PLAY.run("/tenkaichi setstat Player all 1", "/tenkaichi restore Player", "/summon minecraft:zombie ~ 64 ~2");
        for (int i = 0; i < 600 && !out.contains("[respawn]"); i++) out += PLAY.run("tick");
        out += PLAY.run("/kill @e[type=minecraft:zombie]", "tick 700");
        assertTrue(out.contains("[respawn]") && !out.contains("Zenkai!"), out);
    }

    @Test
    @Order(2)
    void nearDeathHitByStrongerRaiderGivesZenkaiAfterRecovering() {
        Play play = PLAY;
        play.run("/tenkaichi reset Player", "click Confirm");
        // The raider's stats follow the player's; lowering stats that do not keep the player alive
        // after it spawned makes it the stronger one.
        String out = play.run("/summon galvatra:saiyan_raider ~ ~ ~2", "/tenkaichi setstat Player ki_control 1",
                "/tenkaichi setstat Player ki_capacity 1", "/tenkaichi setstat Player stamina 1",
                "/tenkaichi setstat Player spirit 1", "/tenkaichi setstat Player martial_arts 1");
        // A fall after a launch arms nothing, so the fight goes on until a raider's hit has armed it.
        for (int i = 0; i < 3000 && !out.contains("Zenkai!"); i++) {
            ServerPlayer player = play.example.player();
            out = play.run(player.getHealth() <= player.getMaxHealth() * 0.15f ? "/tenkaichi restore Player" : "tick");
        }
        assertTrue(out.contains("[chat] Zenkai! Your stats rose by"), out);
    }
}
