package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvatra.client.ClientState;
import com.galvatra.network.ActionType;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.RuntimeState;

import org.junit.jupiter.api.Test;

/**
 * Job 12: a Kamehameha fired past a raider makes it answer with its cannon; the two beams clash,
 * charge presses on the beat surge (off the beat or too fast they stagger), and one side wins.
 */
class BeamClashTest {

    @Test
    void opposedBeamsClashPulsesCountAndOneSideWins() {
        Play play = Play.withCharacter();
        // The raider's stats are rolled when it appears; the player trains up after that.
        play.run("/tenkaichi learn Player galvatra:kamehameha", "/summon galvatra:saiyan_raider 0.5 64 40.5",
                "/tenkaichi setstat Player all 20");
        // Whether the raider answers with its cannon or dodges is its own roll: try a few times.
        for (int attempt = 0; attempt < 20 && ClientState.clashId < 0; attempt++) {
            play.run("/tenkaichi restore Player", "/tp @e[type=galvatra:saiyan_raider] 0.5 64 40.5", "/tp @s 0.5 64 0.5 6 0",
                    "press skill_2 50", "/tp @e[type=galvatra:saiyan_raider] 0.5 64 20.5");
            for (int i = 0; i < 40 && ClientState.clashId < 0; i++) play.run("tick");
        }
        assertTrue(play.run("hud").contains("Beam clash! Press R"), "no clash");

        // A press inside the 16-tick beat's window surges; another straight after it staggers.
        RuntimeState rt = Services.PLATFORM.playerData(play.example.player()).runtime();
        while ((ClientState.clientTicks - ClientState.clashUpdated + ClientState.clashPulse) % 16 != 0) play.run("tick");
        play.run("press charge");
        long now = play.example.server().overworld().getGameTime();
        assertTrue(rt.clashSurgeUntil > now && rt.clashStaggerUntil <= now, "timed press did not surge");
        play.run("press charge");
        assertTrue(rt.clashStaggerUntil > play.example.server().overworld().getGameTime(), "spam did not stagger");
        // A charge start from a client not yet told of the clash is a pulse as well.
        long lastPulse = rt.lastClashPulse;
        Services.NETWORK.sendToServer(new Packets.Action(ActionType.CHARGE_START.ordinal(), 0));
        play.run("tick");
        assertTrue(rt.lastClashPulse > lastPulse, "charge start lost in the clash");

        for (int i = 0; i < 300 && ClientState.clashId >= 0; i++) play.run("tick");
        boolean first = ClientState.clashFirst == play.example.player().getId();
        float balance = first ? ClientState.clashBalance : -ClientState.clashBalance;
        assertTrue(ClientState.clashId < 0 && balance > 0.9f, "clash still on or lost: " + balance);
        assertTrue(!play.run("hud").contains("Beam clash!"));
    }
}
