/*
 * Captures standard error, starts a game with the marketing property set, and ticks in steps of 20
 * until the tour logs DONE. The limit is 150 steps, 3000 ticks. The log must then show no
 * failed-step line and at least one race_majin shot.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 32: -Dgalvatra.marketing=true runs the marketing tour to its end. */
class MarketingScriptTest {

    @Test
    void marketingTourRunsToItsEnd() {
        // Both the capture and the property must be in place before the game starts, or start-up
        // output and the flag are missed.
        Logs logs = new Logs();
        System.setProperty("galvatra.marketing", "true");
        Play play = new Play();
        for (int i = 0; i < 150 && !logs.text().contains("[DBT-MARKETING] DONE"); i++) play.run("tick 20");
        String log = logs.text();
        assertTrue(log.contains("[DBT-MARKETING] DONE"), "the tour reached its end");
        assertFalse(log.contains("[DBT-MARKETING] step"), "no step failed");
        assertTrue(log.contains("[DBT-MARKETING] race_majin:"), "its shots were taken");
    }
}
