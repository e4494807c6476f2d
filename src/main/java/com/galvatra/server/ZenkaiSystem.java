/*
 * Turns a near-death survival against a stronger attacker into permanent stat gains for races with
 * the Zenkai passive. onDamaged arms a pending boost in the player's runtime data, keeping the
 * highest enemy battle power seen. tick fires it once the player is back above 60% health, or once
 * 600 ticks have passed since arming and 200 since the last combat. Firing clears the pending
 * value, respects a cooldown, adds capped gains to five stats and refreshes the player's caches
 * and attributes.
 */
package com.galvatra.server;

import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.Fighter;
import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.player.PlayerData;
import com.galvatra.progression.ProgressionMath;
import com.galvatra.race.RaceMechanics;
import com.galvatra.race.RacePassive;
import com.galvatra.registry.ModSounds;
import com.galvatra.stats.StatType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Zenkai boost: when a Zenkai-enabled character survives a hit from a
 * stronger enemy at low health, the strongest such encounter grants
 * permanent stat growth once the player has recovered or calmed down.
 */
public final class ZenkaiSystem {
    private ZenkaiSystem() {
    }

    /**
     * POTENTIAL is not boosted. It only sets the per-stat cap in tick.
     */
    private static final StatType[] BOOSTED = {StatType.STRENGTH, StatType.DEFENSE,
            StatType.CONSTITUTION, StatType.KI_OUTPUT, StatType.KI_CAPACITY};

    /** Called whenever the player takes damage; arms the pending Zenkai. */
    public static void onDamaged(ServerPlayer player, PlayerData data, LivingEntity attacker, long now) {
        if (!data.race().has(RacePassive.ZENKAI)) {
            return;
        }
        // The maximum is floored at 1 to avoid dividing by zero. A player at 3 of 20 health has a
        // ratio of exactly 0.15, which still qualifies.
        if (player.getHealth() / Math.max(1f, player.getMaxHealth()) > 0.15f) {
            return; // not near death
        }
        long enemyBp = Fighter.of(attacker).battlePower();
        long ownBp = Fighter.of(player).battlePower();
        if (enemyBp <= ownBp) {
            return; // only surviving stronger enemies counts
        }
        var rt = data.runtime();
        // The start time is set only on the first arming hit, so later hits do not push back the
        // 600-tick timer.
        if (rt.zenkaiPendingBp <= 0) {
            rt.zenkaiPendingSince = now;
        }
        rt.zenkaiPendingBp = Math.max(rt.zenkaiPendingBp, enemyBp);
    }

    /** Per-tick check whether the pending Zenkai should trigger now. */
    public static void tick(ServerPlayer player, PlayerData data, long now) {
        var rt = data.runtime();
        if (rt.zenkaiPendingBp <= 0) {
            return;
        }
        boolean recovered = player.getHealth() / Math.max(1f, player.getMaxHealth()) > 0.6f;
        boolean survived = now - rt.zenkaiPendingSince > 600 && now - rt.lastCombat > 200;
        if (!recovered && !survived) {
            return;
        }
        double enemyBp = rt.zenkaiPendingBp;
        // Cleared before the cooldown check, so a boost armed during cooldown is thrown away
        // rather than delayed.
        rt.zenkaiPendingBp = 0;
        if (now < data.zenkaiReadyAt()) {
            return; // cooldown active, the surviving hit is spent
        }
        BalanceConfig cfg = ConfigManager.balance();
        long ownBp = Fighter.of(player).battlePower();
        int cap = ProgressionMath.statCap(data.stat(StatType.POTENTIAL), cfg);
        int total = 0;
        for (StatType type : BOOSTED) {
            double gain = ProgressionMath.zenkaiLevels(data.stat(type), ownBp, (long) enemyBp, cfg)
                    * RaceMechanics.zenkaiFactor(data.race());
            int amount = (int) Math.round(gain);
            // Clamps each gain to the room left under the cap and never lets it go below zero.
            // With a cap of 100, a stat of 97 and a gain of 4.6, the rounded 5 becomes 3.
            amount = Math.max(0, Math.min(amount, cap - data.stat(type)));
            data.stats().add(type, amount);
            total += amount;
        }
        // The cooldown restarts even when every gain was clamped to zero.
        data.setZenkaiReadyAt(now + cfg.zenkaiCooldownTicks);
        if (total > 0) {
            data.incrementZenkai();
            PlayerManager.refreshCaches(player, data);
            PlayerManager.applyAttributes(player, data);
            rt.dataDirty = true;
            player.sendSystemMessage(Component.translatable("message.galvatra.zenkai", total));
            CombatSystem.fx(player, CombatFxKind.ZENKAI, player, player, player.position(), 1.0f);
            CombatSystem.playSound(player.level(), player, ModSounds.AURA_BURST.get(), 1.0f, 1.3f);
        }
    }
}
