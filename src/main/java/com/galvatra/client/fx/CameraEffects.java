/*
 * Keeps one global camera-shake level. Callers raise it through addShake, and tick decays it by
 * 20% each client tick while topping it up from the local player's cinematic, charging and clash
 * state. yawOffset and pitchOffset turn it into per-frame angle offsets. shake and shakeO hold
 * this tick's and the previous tick's level so the offsets can interpolate by the partial tick,
 * while phase advances 1.7 per tick to drive the oscillation.
 */
package com.galvatra.client.fx;

import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.config.ConfigManager;
import com.galvatra.player.RuntimeState;

import net.minecraft.client.Minecraft;

public final class CameraEffects {
    private static float shake;
    private static float shakeO;
    private static float phase;

    private CameraEffects() {
    }

    public static void addShake(float amount) {
        float scaled = amount * ConfigManager.client().cameraShake;
        // Keeps the larger of the current and new shake rather than summing them, capped at 3;
        // e.g. 0.25 with a config multiplier of 2 gives 0.5, which leaves a current 0.8 unchanged.
        shake = Math.min(3.0F, Math.max(shake, scaled));
    }

    public static void tick() {
        shakeO = shake;
        shake *= 0.8F;
        if (shake < 0.01F) {
            // Snapping tiny residue to zero lets the offset methods return early instead of
            // jittering forever.
            shake = 0.0F;
        }
        phase += 1.7F;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Ongoing cinematic keeps the camera restless.
        EntityVisual visual = ClientState.existing(mc.player.getId());
        if (visual != null && visual.cinematicFull && ClientState.clientTicks - visual.cinematicStart < visual.cinematicTicks) {
            // Progress runs from 0 to 1 across the cinematic, so the requested shake ramps from
            // 0.15 to 0.75 before config scaling; Math.max guards a zero length.
            float progress = (float) (ClientState.clientTicks - visual.cinematicStart) / Math.max(1, visual.cinematicTicks);
            addShake(0.15F + progress * 0.6F);
        }
        if (visual != null && (visual.flags & RuntimeState.FLAG_CHARGING) != 0) {
            addShake(0.06F);
        }
        // Clash involvement adds tension.
        if (ClientState.clashId >= 0 && (ClientState.clashFirst == mc.player.getId()
                || ClientState.clashSecond == mc.player.getId())) {
            addShake(0.25F);
        }
    }

    public static float yawOffset(float partial) {
        float s = shakeO + (shake - shakeO) * partial;
        if (s <= 0.0F) {
            return 0.0F;
        }
        // Time is interpolated the same way phase advances per tick, so the wobble stays smooth
        // between ticks.
        float t = phase + partial * 1.7F;
        return (float) (Math.sin(t * 2.3) + Math.sin(t * 5.1) * 0.5) * s * 0.9F;
    }

    public static float pitchOffset(float partial) {
        float s = shakeO + (shake - shakeO) * partial;
        if (s <= 0.0F) {
            return 0.0F;
        }
        float t = phase + partial * 1.7F;
        return (float) (Math.cos(t * 2.9) + Math.sin(t * 6.3) * 0.5) * s * 0.7F;
    }
}
