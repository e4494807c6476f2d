/*
 * Sets the smoke property and starts a game so the client script runs. The test then ticks in
 * batches of 20, up to 70 batches (1400 ticks), until the log shows the RESULT marker. All checks
 * read only the text from that marker on, so earlier log lines cannot satisfy them.
 */
package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 32: -Dgalvatra.clientSmoke=true runs the client script to its result. */
class ClientScriptsTest {

    @Test
    void clientSmokeScriptRunsToItsResult() {
        // Log capture starts before the game so the script's lines from startup onward are
        // collected.
        Logs logs = new Logs();
        // A system property stays set for the rest of the JVM, so any game started later in the
        // same run also sees it.
        System.setProperty("galvatra.clientSmoke", "true");
        Play play = new Play();
        for (int i = 0; i < 70 && !logs.text().contains("[DBT-CLIENT] RESULT"); i++) play.run("tick 20");
        String log = logs.text();
        assertTrue(log.contains("[DBT-CLIENT] RESULT"), "the script reached its end");
        String result = log.substring(log.indexOf("[DBT-CLIENT] RESULT"));
        // Any failed script step would be listed after the marker.
        assertFalse(result.contains("FAIL step"), result);
        assertTrue(result.contains("character created client-side: true race=saiyan"), result);
        assertTrue(result.contains("flying after toggle: true"), result);
        assertTrue(result.contains("form after transformation: galvatra:super_saiyan"), result);
        assertTrue(result.contains("kamehameha slot: 1"), result);
        assertTrue(result.contains("kaioken level after first press: 1"), result);
        assertTrue(result.contains("trial dimension: galvatra:training_realm") && result.contains("sacred water true"), result);
    }
}
