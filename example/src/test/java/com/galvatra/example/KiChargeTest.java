package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 9: holding charge raises ki far faster than regeneration and slows the player; release ends it. */
class KiChargeTest {

    @Test
    void holdingChargeRaisesKiAndSlowsUntilReleased() {
        Play play = Play.withCharacter();
        // More ki capacity leaves the pool below its new maximum.
        play.run("/tenkaichi setstat Player ki_capacity 30");
        int start = Shown.ki(play.run("hud"))[0];
        int regen = Shown.ki(play.run("tick 40", "hud"))[0] - start;
        int charged = Shown.ki(play.run("press charge 40", "hud"))[0] - start - regen;
        int afterRelease = Shown.ki(play.run("tick 40", "hud"))[0] - start - regen - charged;
        assertTrue(charged > 10 * Math.max(1, regen), "charged " + charged + ", regen " + regen);
        assertTrue(afterRelease <= regen + 1, "still charging after release: " + afterRelease);
        // The default binding is the keyboard's R.
        int beforeKeyR = Shown.ki(play.run("hud"))[0];
        int keyR = Shown.ki(play.run("press r 40", "hud"))[0] - beforeKeyR;
        assertTrue(keyR > 10 * Math.max(1, regen), "R charged " + keyR);

        double walk = -Shown.pos(play.run("/data get entity @s Pos"))[2]
                + Shown.pos(play.run("press forward 20", "/data get entity @s Pos"))[2];
        double before = Shown.pos(play.run("tick 10", "/data get entity @s Pos"))[2];
        double chargeWalk = Shown.pos(play.run("press charge+forward 20", "/data get entity @s Pos"))[2] - before;
        assertTrue(chargeWalk > 0 && chargeWalk < walk * 0.6, "charging walked " + chargeWalk + " of " + walk);

        // A blast fired while charging ends the charge, and the slow with it.
        double fired = Shown.pos(play.run("press charge+skill_1 10", "tick 10", "/data get entity @s Pos"))[2];
        double afterBlast = Shown.pos(play.run("press forward 20", "/data get entity @s Pos"))[2] - fired;
        assertTrue(afterBlast > walk * 0.9, "walked " + afterBlast + " of " + walk + " after the blast");
    }
}
