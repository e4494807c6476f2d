package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Job 24: landmark blocks cannot be broken by players, and mobs do not join inside a safe zone. */
class SafeZoneTest {
    private static final Play PLAY = Play.withCharacter();

    @Test
    void kameHouseBlockIsNotBrokenButOneOutsideIs() {
        assertFalse(breaksBlockBelow(PLAY, kameHouse(PLAY)), "Kame House floor kept");
        assertTrue(breaksBlockBelow(PLAY, "20 64 20"), "ground outside broken");
    }

    @Test
    void zombieSummonedInsideASafeZoneDoesNotJoin() {
        assumeTrue("neoforge".equals(System.getProperty("loader")),
                "on Fabric spawn denial rests on mixin fabric.ServerLevelMixin, which is not applied here");
        String out = PLAY.run("/tp Player " + kameHouse(PLAY), "/summon minecraft:zombie ~ ~ ~1");
        assertTrue(out.contains("Unable to summon"), out);
        assertTrue(PLAY.example.player().level().getEntitiesOfClass(Zombie.class, PLAY.example.player().getBoundingBox().inflate(8)).isEmpty());
        assertTrue(PLAY.run("/tp Player 20 64 20", "/summon minecraft:zombie ~ ~ ~1").contains("Summoned new"));
        PLAY.run("/kill @e[type=minecraft:zombie]");
    }

    /** Stands the player at "x y z" looking down, holds attack and tells whether the block below broke. */
    private static boolean breaksBlockBelow(Play play, String xyz) {
        play.run("/tp Player " + xyz + " 0 90", "tick 20");
        Level level = play.example.player().level();
        BlockPos below = play.example.player().blockPosition().below();
        assertFalse(level.getBlockState(below).isAir());
        play.run("press attack 15");
        return level.getBlockState(below).isAir();
    }

    /** "x y z" of Kame House as /tenkaichi landmarks lists it. */
    private static String kameHouse(Play play) {
        Matcher m = Pattern.compile("Kame House at (-?\\d+ -?\\d+ -?\\d+)").matcher(play.run("/tenkaichi landmarks"));
        assertTrue(m.find());
        return m.group(1);
    }
}
