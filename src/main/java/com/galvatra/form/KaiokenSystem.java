/*
 * Runs the stackable Kaioken boost on the server and stores it as a level in the player's runtime
 * state. Level 0 is off, and levels 1 to 5 index the table below. cycle steps the level up and
 * wraps it to off. set applies a level with its effects, and off forces it down with an optional
 * reason. tick runs each game tick while the boost is active: it drains health, trains mastery and
 * returns that tick's ki cost.
 */
package com.galvatra.form;

import com.galvatra.anim.AnimClip;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.config.BalanceConfig;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class KaiokenSystem {
    private KaiokenSystem() {}

    public static final String ABILITY = "galvatra:kaioken";

    public static final int FLAG_SHIFT = 14;

    /**
     * Covers three bits starting at bit 14, which hold levels 0 to 5. For example, fromFlags turns
     * 0b011 in bits 14–16 into level 3.
     */
    public static final int FLAG_MASK = 0b111 << FLAG_SHIFT;

    public static final int SHOP_INDEX = 99;
    public static final int PRICE = 600;
    public static final long BATTLE_POWER = 4_000;

    public record Level(int multiplier, double kiDrain, double healthDrain, double speed, float mastery) {}

    /**
     * Each row holds the per-second ki and health drain, the speed factor, and the mastery needed
     * to reach that level. Index 0 is level 1.
     */
    private static final Level[] LEVELS = {
            new Level(2, 2.0, 0.3, 1.10, 0f),
            new Level(3, 3.5, 0.6, 1.16, 0.10f),
            new Level(4, 5.0, 1.0, 1.22, 0.25f),
            new Level(10, 9.0, 2.0, 1.34, 0.50f),
            new Level(20, 16.0, 3.5, 1.50, 0.80f),
    };

    public static int maxLevel() {
        return LEVELS.length;
    }

    public static Level level(int level) {
        // Out-of-range input is clamped, so level(0) returns level 1's row and level(9) returns
        // level 5's. multiplier and speed return 1 for 0 or below instead.
        return LEVELS[Math.max(1, Math.min(LEVELS.length, level)) - 1];
    }

    public static double multiplier(int level) {
        return level <= 0 ? 1 : level(level).multiplier();
    }

    public static double speed(int level) {
        return level <= 0 ? 1 : level(level).speed();
    }

    public static int fromFlags(int flags) {
        return (flags & FLAG_MASK) >> FLAG_SHIFT;
    }

    /**
     * Untransformed players can always use it. A transformed player needs a loaded server form
     * with kaiokenCompatible set, so an unknown form counts as incompatible.
     */
    public static boolean compatible(PlayerData data) {
        if (!data.isTransformed()) {
            return true;
        }
        var form = FormRegistry.get(data.form(), false);
        return form != null && form.kaiokenCompatible;
    }

    public static void cycle(ServerPlayer player, PlayerData data, long now) {
        var rt = data.runtime();
        if (!data.hasSkill(ABILITY)) {
            player.sendOverlayMessage(Component.translatable("message.galvatra.kaioken_unknown"));
            return;
        }
        if (rt.busy(now) || rt.activeBeam >= 0 || rt.clashId >= 0) {
            return;
        }
        if (!compatible(data)) {
            player.sendOverlayMessage(Component.translatable("message.galvatra.kaioken_incompatible"));
            return;
        }
        float mastery = data.mastery(ABILITY);
        int next = rt.kaioken + 1;
        // The step wraps to off past level 5, or when mastery is below what the next level needs.
        // For example, at level 3 with mastery 0.3, level 4 needs 0.50, so the press turns Kaioken
        // off.
        if (next > LEVELS.length || LEVELS[next - 1].mastery() > mastery) {
            next = 0;
        }

        // Raising the level costs 8 + 4 × level ki, which is 12 for level 1 and 28 for level 5;
        // turning it off is free.
        if (next > 0 && !PlayerManager.spendKi(player, data, 8 + 4.0 * next)) {
            player.sendOverlayMessage(Component.translatable("message.galvatra.no_ki"));
            return;
        }
        set(player, data, next, now);
    }

    public static void set(ServerPlayer player, PlayerData data, int level, long now) {
        var rt = data.runtime();
        // An unchanged level returns before any dirty flags, effects or messages.
        if (rt.kaioken == level) {
            return;
        }
        rt.kaioken = level;
        rt.stateDirty = true;
        rt.dataDirty = true;
        PlayerManager.refreshCaches(player, data);
        PlayerManager.applyAttributes(player, data);
        if (level > 0) {
            // Burst size and, below, sound pitch grow with level; level 5 plays at pitch 0.9 + 0.4
            // = 1.3.
            CombatSystem.fx(player, CombatFxKind.AURA_BURST, player, player, player.position(), 1f + level * 0.15f);
            CombatSystem.playSound(player.level(), player, ModSounds.AURA_BURST.get(), 1f, 0.9f + level * 0.08f);
            CombatSystem.anim(player, AnimClip.POWER_UP, 10, 0);
            player.sendOverlayMessage(Component.translatable("message.galvatra.kaioken_on",
                    (int) multiplier(level)));
        } else {
            CombatSystem.playSound(player.level(), player, ModSounds.REVERT.get(), 0.9f, 1.1f);
            player.sendOverlayMessage(Component.translatable("message.galvatra.kaioken_off"));
        }
    }

    public static void off(ServerPlayer player, PlayerData data, long now, String reason) {
        if (data.runtime().kaioken <= 0) {
            return;
        }
        set(player, data, 0, now);
        // The reason key is sent as a chat message on top of the overlay message that set already
        // shows.
        if (reason != null) {
            player.sendSystemMessage(Component.translatable(reason));
        }
    }

    public static double tick(ServerPlayer player, PlayerData data, BalanceConfig cfg, long now) {
        var rt = data.runtime();
        if (rt.kaioken <= 0) {
            return 0;
        }
        if (!compatible(data)) {
            off(player, data, now, "message.galvatra.kaioken_incompatible");
            return 0;
        }
        var level = level(rt.kaioken);
        float mastery = data.mastery(ABILITY);

        // Checked before draining: at 3 health or less Kaioken ends, and the drain below never
        // takes health under 2.
        if (player.getHealth() <= 3f) {
            off(player, data, now, "message.galvatra.kaioken_strain");
            return 0;
        }
        // Per-second values are divided by 20 ticks, and full mastery halves them. Level 4 at
        // mastery 0.5 drains 2.0 × 0.75 / 20 = 0.075 health per tick.
        float drained = (float) (level.healthDrain() * (1 - 0.5 * mastery) / 20.0);
        player.setHealth(Math.max(2f, player.getHealth() - drained));
        if (mastery < 1f) {
            // The gain is doubled within 100 ticks of the last combat and scaled by the configured
            // training speed.
            float gain = (float) (0.0012 / 20.0 * (now - rt.lastCombat < 100 ? 2 : 1) * cfg.trainingSpeedMultiplier);
            data.setMastery(ABILITY, mastery + gain);
            // The gain per tick is tiny, so the data is flagged for saving only every 100 ticks.
            if (now % 100 == 0) {
                rt.dataDirty = true;
            }
        }
        // Returns the ki per tick for the caller to subtract. Level 5 at mastery 0 costs 16 / 20 =
        // 0.8.
        return level.kiDrain() * (1 - 0.5 * mastery) / 20.0;
    }
}
