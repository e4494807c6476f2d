package com.galvatra.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Job 30: a frame runs the registered renderers, with the player layers, over the entities present.
 * The effect meshes (beam, blast, aura) get their render type from TenkaichiRenderTypes.aura(), which
 * rests on the mixin accessor RenderPipelinesAccessor: with no Mixin runtime here, that part is
 * named in the output instead of drawn.
 */
class RenderFrameTest {
    private static final String LAYERS = "\\[BustLayer, OutfitLayer, TailLayer, FeatureLayer, GearLayer, HairLayer, AuraLayer]";

    @Test
    void aFrameRunsTheRenderersOfABeamABlastAMasterARaiderAndATransformedPlayer() {
        Play play = Play.withCharacter();
        play.run("/tenkaichi setstat Player potential 10", "/tenkaichi unlockform Player galvatra:super_saiyan", "press transform",
                "tick 130", "/tenkaichi learn Player galvatra:kamehameha", "/tenkaichi restore Player",
                "/summon galvatra:master ~ ~ ~-3", "/summon galvatra:saiyan_raider ~ ~ ~-30", "press togglePerspective");
        String frame = "";
        // Blasts fire again a little after the beam's release, while the beam still shows.
        for (int beam = 0; beam < 5 && !(frame.contains("galvatra:ki_beam") && frame.contains("galvatra:ki_blast")); beam++) {
            play.run("/tenkaichi restore Player", "press skill_2 20");
            frame = "";
            for (int i = 0; i < 12 && !frame.contains("galvatra:ki_blast"); i++) frame = play.run("tick 3", "press skill_1", "frame");
        }

        assertDrew(frame, "minecraft:player AvatarRenderer " + LAYERS);
        assertDrew(frame, "galvatra:master FighterNpcRenderer " + LAYERS);
        assertDrew(frame, "galvatra:saiyan_raider FighterNpcRenderer " + LAYERS);
        assertTrue(frame.contains("galvatra:ki_beam KiBeamRenderer") && frame.contains("galvatra:ki_blast KiBlastRenderer"), frame);
        for (String line : frame.split("\n")) {
            if (line.startsWith("    ")) {
                assertTrue(line.matches("    (KiBeamRenderer|KiBlastRenderer|TenkaichiLayers\\$AuraLayer)\\.submit -> TenkaichiRenderTypes\\.aura"
                        + " rests on mixin RenderPipelinesAccessor \\(mixins are not applied here\\)"), line);
            }
        }
    }

    private static void assertDrew(String frame, String renderer) {
        assertTrue(Pattern.compile("  " + renderer + ": [1-9]\\d* vertices").matcher(frame).find(), renderer + " in\n" + frame);
    }
}
