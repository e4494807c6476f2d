package com.galvatra.server;

import com.galvatra.Tenkaichi;
import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.Fighter;
import com.galvatra.combat.TenkaichiDamage;
import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.TransformationSystem;
import com.galvatra.ki.BeamClashManager;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.progression.ProgressionMath;
import com.galvatra.race.RaceMechanics;
import com.galvatra.stats.StatType;
import com.galvatra.training.TrialManager;
import com.galvatra.world.DestructionManager;
import com.galvatra.world.Landmarks;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Loader-neutral bridge for server-side gameplay hooks; keeping the gameplay here means every
 * loader runs identical rules.
 */
public final class ServerEvents {
    private ServerEvents() {}

    // --- server tick ----------------------------------------------------------------------------

    /** Start of every server tick. */
    public static void onServerTick(MinecraftServer server) {
        // Player state advances before beams, destruction, landmarks and trials, so those systems
        // see this tick's player values.
        PlayerManager.tickServer(server);
        BeamClashManager.tick(server);
        DestructionManager.tick(server);
        Landmarks.tick(server);
        TrialManager.tick(server);
        SmokeTest.tick(server);
    }

    /** The world is closing: make sure every live beam is gone and every crater is patched. */
    public static void onServerStopping(MinecraftServer server) {
        BeamClashManager.stopAll();
        DestructionManager.restoreAll(server);
    }

    /** {@code /reload} recompiled the datapacks; adopt the new configuration mid-session. */
    public static void onDataReloaded(MinecraftServer server) {
        // The configuration reloads before either packet is built, so both packets carry the new
        // values.
        ConfigManager.reloadCommon();
        Packets.Forms forms = new Packets.Forms(FormRegistry.serializeServer());
        Packets.ServerConfig config = new Packets.ServerConfig(ConfigManager.serializeCommon());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Services.NETWORK.sendToPlayer(player, config);
            Services.NETWORK.sendToPlayer(player, forms);
            PlayerData data = PlayerManager.data(player);
            // A datapack may have removed the very form they were standing in.
            if (data.isTransformed() && FormRegistry.get(data.form(), false) == null) {
                // The revert runs before refreshCaches so the recomputed caches use the
                // untransformed state.
                TransformationSystem.forceRevert(player, data, null);
            }
            // Old formulas and forms no longer apply; recompute.
            PlayerManager.refreshCaches(player, data);
            PlayerManager.applyAttributes(player, data);
        }
    }

    // --- combat ---------------------------------------------------------------------------------

    /**
     * Rescale incoming vanilla damage (zombies, explosions, fall damage...). Our own martial hits
     * pass through untouched: they already carry exact Tenkaichi damage and must never be diluted.
     */
    public static float modifyIncomingDamage(LivingEntity target, ServerLevel level,
            DamageSource source, float amount) {
        // Zero or negative amounts come back unchanged and skip all scaling.
        if (amount <= 0.0f || TenkaichiDamage.applyingDirect() || TenkaichiDamage.isTenkaichi(source)) {
            return amount;
        }
        BalanceConfig cfg = ConfigManager.balance();

        // Attacker strength (players only; mobs hit their vanilla numbers).
        float dealt = amount;
        if (source.getEntity() instanceof Player attacker && source.isDirect()
                && attacker != target) {
            PlayerData data = PlayerManager.data(attacker);
            if (data.isCreated()) {
                Fighter atk = Fighter.of(attacker);
                // For example, STRENGTH 50 with statMultiplier 1.0 gives str = 2.0, so damage is
                // multiplied by 3.0 and then by the attacker's multiplier.
                double str = data.stat(StatType.STRENGTH) * 0.04 * cfg.statMultiplier;
                dealt *= (float) ((1.0 + str) * atk.attackMultiplier(cfg));
            }
        }

        // Defender resilience + i-frames.
        if (target instanceof Player defender) {
            PlayerData data = PlayerManager.data(defender);
            // Void and kill damage skip resilience and i-frames, so they always land at full
            // value.
            if (data.isCreated() && !source.is(DamageTypes.FELL_OUT_OF_WORLD)
                    && !source.is(DamageTypes.GENERIC_KILL)) {
                Fighter def = Fighter.of(defender);
                double resist = data.stat(StatType.DEFENSE) * cfg.defenseScale * cfg.statMultiplier
                        * def.defenseMultiplier(cfg);
                // Damage is scaled by reference / (reference + resist). With defenseReference 100
                // and resist 100, damage is halved. For any resist of zero or more, damage never
                // grows.
                dealt *= (float) (cfg.defenseReference / (cfg.defenseReference + resist));
                RuntimeState rt = data.runtime();
                // Only hits with an entity source are blocked. Environmental damage such as falls
                // still lands during the window.
                if (rt.invulnerableUntil > level.getGameTime() && source.getEntity() != null) {
                    return 0.0f; // invulnerability window
                }
            }
        }
        return dealt;
    }

    /** After the hit lands: combat timers, beam clashes, Zenkai and rage transformations. */
    public static void afterDamage(LivingEntity target, ServerLevel level, DamageSource source,
            float amount) {
        long now = level.getGameTime();
        RuntimeState rt = CombatSystem.runtime(target);
        // Only hits traced to an entity refresh the combat timer, interrupt a charge or reach the
        // beam clash.
        if (rt != null && source.getEntity() instanceof LivingEntity) {
            rt.lastCombat = now;
            if (rt.charging) { // a hit interrupts a charge
                rt.charging = false;
                rt.stateDirty = true;
            }
            BeamClashManager.onAttacked(target, now);
        }

        // Zenkai and rage unlocks for a player hurt by another living entity.
        if (target instanceof ServerPlayer victim
                && source.getEntity() instanceof LivingEntity attacker && attacker != victim) {
            PlayerData data = PlayerManager.data(victim);
            if (data.isCreated()) {
                ZenkaiSystem.onDamaged(victim, data, attacker, now);
                TransformationSystem.tryRageUnlock(victim, data, attacker, now);
            }
        }
    }

    /** A living enemy is dying: hand out per-contributor TP. */
    public static void onLivingDeath(LivingEntity entity, DamageSource source) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Battle power is read once, before rewards, and shared by every contributor's
        // calculation.
        long enemyBp = Fighter.of(entity).battlePower();

        rewardContributors(level, entity, enemyBp);

        // Race kill mechanics for the actual killer.
        if (source.getEntity() instanceof ServerPlayer killer
                && PlayerManager.data(killer).isCreated()) {
            RaceMechanics.onKill(killer, PlayerManager.data(killer), entity);
        }
    }

    /** Defeat hook; currently does nothing. */
    public static void onFighterDefeated(ServerLevel level, LivingEntity entity, long enemyBp) {
    }

    private static void rewardContributors(ServerLevel level, LivingEntity entity, long enemyBp) {
        BalanceConfig cfg = ConfigManager.balance();
        int id = entity.getId();
        // The floor of 1 keeps the fraction finite for entities with zero max health.
        float maxHealth = Math.max(1.0f, entity.getMaxHealth());
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            PlayerData data = PlayerManager.data(player);
            // The tally is removed before the skip checks, so every player's entry for this id is
            // cleared, including players who are skipped.
            Double dealt = data.runtime().damageDealt.remove(id);
            if (dealt == null || !data.isCreated() || player == entity) continue;
            // The share is capped at 1. For example, 30 damage on a 20-health target counts as
            // 1.0.
            double fraction = Math.min(1.0, dealt / maxHealth);
            long ownBp = Fighter.of(player).battlePower();
            double reward = ProgressionMath.combatReward(
                    ownBp, enemyBp, fraction, data.fatigue(), cfg)
                    * data.race().combatTpMultiplier();
            if (entity instanceof Player) reward *= 0.5; // PvP grants less training
            PlayerManager.grantTp(player, data, reward);
            // Rewards below 1 TP are still granted, but no message is shown for them. The message
            // shows the reward rounded down.
            if (reward >= 1.0) {
                player.sendOverlayMessage(Component.translatable(
                        "message.galvatra.tp_gained",
                        (long) Math.floor(reward)));
            }
        }
    }

    // --- death & respawn ------------------------------------------------------------------------

    /** The player died (not a respawn): clear per-attempt battle state. */
    public static void onPlayerDeath(ServerPlayer player) {
        PlayerData data = PlayerManager.data(player);
        // Damage tallies from this life must not pay out TP for kills after respawn.
        data.runtime().damageDealt.clear();
        // A Zenkai rewards surviving the hit, so one armed in this life is dropped.
        data.runtime().zenkaiPendingBp = 0;
        // Flight ends with death.
        if (data.runtime().flying) {
            player.setNoGravity(false);
        }
    }

    /** Copy persistent progression across the clone. */
    public static void onClone(ServerPlayer original, ServerPlayer clone, boolean alive) {
        PlayerData from = PlayerManager.data(original);
        PlayerData to = PlayerManager.data(clone);
        // The same PlayerData can come back for both players. In that case the copy is skipped.
        if (from != to) to.copyFrom(from);
    }

    // --- startup --------------------------------------------------------------------------------

    public static void logStartup() {
        Tenkaichi.LOG.info("Dragon Block: Tenkaichi server hooks ready on {}", Services.PLATFORM.loaderName());
    }
}
