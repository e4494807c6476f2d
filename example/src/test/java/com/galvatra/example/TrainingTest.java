package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvatra.config.ConfigManager;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.stats.DerivedStats;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 20: Roshi's meditation and ki control minigames score the player's input and pay TP. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrainingTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    @Order(1)
    void meditationScoresPressesOnTheBeatOnly() {
        PLAY.run("/tp Player 159 64 68 180 0", "interact galvatra:master", "click Meditation");
        // The ring's beat comes every 30 ticks from the session's start (the ring is only drawn, so the
        // wait for the first beat is read here): three presses on it, then one half a period off.
        long wait = Math.floorMod(Services.PLATFORM.playerData(PLAY.example.player()).runtime().trainingStart
                - PLAY.example.player().level().getGameTime(), 30);
        String run = PLAY.run("tick " + wait, "press ,", "tick 28", "press ,", "tick 28", "press ,", "tick 14", "press ,", "screen");
        assertTrue(run.contains("Meditation") && run.contains("Presses: 4") && run.contains("Press , on the beat"), run);
        String summary = PLAY.run("click Stop", "screen", "/tenkaichi stats");
        assertTrue(summary.contains("Score: 3") && summary.matches("(?s).*Reward: [1-9][0-9.]* TP.*"), summary);
        assertTrue(summary.matches("(?s).*TP 15[1-9].*"), "TP paid: " + summary);
    }

    @Test
    @Order(2)
    void kiControlScoresAReleaseInsideTheBand() {
        PLAY.run("click Done", "interact galvatra:master", "click Ki Control");
        PlayerData data = Services.PLATFORM.playerData(PLAY.example.player());
        var rt = data.runtime();
        // The band is only drawn as a bar, so its middle is read here to know how long to hold.
        double perTick = DerivedStats.kiChargePerSecond(data.stats(), data.race(), ConfigManager.balance()) / 20.0;
        long hold = Math.round(((rt.bandMin + rt.bandMax) / 2 * rt.cachedMaxKi - data.ki()) / perTick);
        String run = PLAY.run("press charge " + hold, "screen");
        assertTrue(run.contains("Ki Control") && run.contains("Score: 1"), "released at the band's middle: " + run);
        String miss = PLAY.run("press charge 2", "screen");
        assertTrue(miss.contains("Score: 1"), "a release below the band scores nothing: " + miss);
        String summary = PLAY.run("click Stop", "screen");
        assertTrue(summary.contains("Ki Control") && summary.contains("Score: 1") && summary.contains("Reward: 2.3 TP"), summary);
    }
}
