package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Job 31: -Dgalvatra.smokeTest=true runs the server smoke test to its verdict. */
class ServerSmokeTest {

    @Test
    void everyCheckOfTheModsOwnSystemsPasses() {
        Logs logs = new Logs();
        System.setProperty("galvatra.smokeTest", "true");
        Play play = new Play();
        play.run("click Confirm");
        for (int i = 0; i < 30 && !logs.text().contains("[DBT-SMOKE] RESULT"); i++) play.run("tick 20");
        String log = logs.text();
        assertTrue(log.contains("[DBT-SMOKE] RESULT"), "the run reached its verdict");

        List<String> failed = new ArrayList<>();
        Matcher m = Pattern.compile("\\[DBT-SMOKE] FAIL (.*)").matcher(log);
        while (m.find()) failed.add(m.group(1).trim());
        // Mixins are not applied here: vanilla explosions are spared only by ServerExplosionMixin
        // (and the rebuild check looks at the blocks it lets through), and on Fabric a mob's
        // refused join rests on ServerLevelMixin.
        List<String> restOnMixins = new ArrayList<>(List.of("Tenkaichi and vanilla explosions cannot damage landmarks",
                "damaged landmarks were rebuilt"));
        if (System.getProperty("loader", "fabric").equals("fabric")) restOnMixins.add("mobs cannot spawn inside a landmark safe zone");
        failed.removeAll(restOnMixins);
        assertEquals(List.of(), failed);
        assertTrue(log.split("\\[DBT-SMOKE] PASS").length > 40, "the checks ran");
    }
}
