/*
 * Keeps each player's custom progression state (ki, stamina, forms, training points, stats) in
 * step with the server's attributes and the clients' displays. Join, respawn, leave and
 * start-tracking hooks reset runtime combat state, refresh cached maxima and push full syncs.
 * tickServer runs tickPlayer once per game tick per player, which applies regeneration and drains,
 * calls the other systems and ends with flush. Mutating methods set the dirty flags on the
 * player's RuntimeState instead of sending packets, and flush turns those flags into the packets
 * that are actually sent. Purchase and upgrade methods check their preconditions in order and
 * spend training points only after every check passes.
 */
package com.galvatra.server;

import com.galvatra.Tenkaichi;
import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.Fighter;
import com.galvatra.config.BalanceConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.form.TransformationSystem;
import com.galvatra.item.Outfits;
import com.galvatra.ki.BeamClashManager;
import com.galvatra.ki.Techniques;
import com.galvatra.movement.FlightSystem;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.progression.ProgressionMath;
import com.galvatra.race.RaceMechanics;
import com.galvatra.race.RacePassive;
import com.galvatra.registry.ModSounds;
import com.galvatra.stats.BattlePower;
import com.galvatra.stats.DerivedStats;
import com.galvatra.stats.StatType;
import com.galvatra.training.TrainingSystem;
import com.galvatra.training.TrialManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** Owns the lifecycle and periodic simulation of player progression state. */
public final class PlayerManager {
    /**
     * Screen ids sent as the first field of Packets.OpenScreen; openCreator uses SCREEN_CREATOR.
     */
    public static final int SCREEN_CREATOR = 0;
    public static final int SCREEN_CHARACTER = 1;
    public static final int SCREEN_TRAINING = 2;

    /**
     * Fixed modifier ids, one per attribute effect, so setModifier can replace or remove each one
     * in place instead of stacking copies.
     */
    private static final Identifier HEALTH_ID = id("constitution_health");
    private static final Identifier SPEED_ID = id("speed_bonus");
    private static final Identifier SCALE_ID = id("character_height");
    private static final Identifier FALL_ID = id("trained_body_fall");
    private static final Identifier FORM_SPEED_ID = id("form_speed");
    private static final Identifier CHARGE_SLOW_ID = id("charge_slow");

    private PlayerManager() {}

    private static Identifier id(String path) { return Tenkaichi.id(path); }
    public static PlayerData data(Player player) { return Services.PLATFORM.playerData(player); }

    public static void onJoin(ServerPlayer player) {
        PlayerData data = data(player);
        data.runtime().resetCombat();
        // A saved form that is no longer registered falls back to base before caches are computed,
        // so the maxima and BP match a form that exists.
        if (data.isTransformed() && FormRegistry.get(data.form(), false) == null) data.setForm(FormRegistry.BASE);
        refreshCaches(player, data);
        // A negative ki or stamina means "unset" and is filled to the cached maximum, which is why
        // refreshCaches must run first.
        if (data.ki() < 0) data.setKi(data.runtime().cachedMaxKi);
        if (data.stamina() < 0) data.setStamina(data.runtime().cachedMaxStamina);
        applyAttributes(player, data);
        // The outfit is handed out once per created character, and the flag is persisted through
        // dataDirty.
        if (data.isCreated() && !data.outfitGiven()) {
            Outfits.equip(player, data.appearance()); data.setOutfitGiven(true); data.runtime().dataDirty = true;
        }
        Services.NETWORK.sendToPlayer(player, new Packets.ServerConfig(ConfigManager.serializeCommon()));
        Services.NETWORK.sendToPlayer(player, new Packets.Forms(FormRegistry.serializeServer()));
        // Everything is marked dirty so the immediate flush sends the complete data, appearance,
        // state and vitals to the joining client.
        markAllDirty(data);
        flush(player, data, player.level().getGameTime());
        if (!data.isCreated()) openCreator(player);
    }

    public static void onRespawn(ServerPlayer player, boolean died) {
        PlayerData data = data(player); RuntimeState rt = data.runtime(); rt.resetCombat(); player.setNoGravity(false);
        if (died) {
            if (data.isTransformed()) data.setForm(FormRegistry.BASE);
            // On death the form is dropped and caches are recomputed before refilling, so ki
            // restarts at half of the current maximum and stamina at full.
            refreshCaches(player, data); data.setKi(rt.cachedMaxKi * 0.5); data.setStamina(rt.cachedMaxStamina);
        }
        refreshCaches(player, data); applyAttributes(player, data);
        // Health is topped up after applyAttributes, so it fills the new maximum including the
        // constitution bonus.
        if (died) player.setHealth(player.getMaxHealth());
        markAllDirty(data); flush(player, data, player.level().getGameTime());
    }

    public static void onLeave(ServerPlayer player) {
        PlayerData data = data(player); BeamClashManager.onLeave(player); TrialManager.onLeave(player);
        // Flight turns off gravity, so it is restored before the player leaves.
        if (data.runtime().flying) player.setNoGravity(false);
        data.runtime().resetCombat();
    }

    /**
     * A player who comes into view gets sent to the tracker directly, because the tracking-wide
     * broadcasts in flush only reach clients already tracking.
     */
    public static void onStartTracking(ServerPlayer tracker, Entity target) {
        if (target instanceof ServerPlayer other) {
            PlayerData data = data(other);
            Services.NETWORK.sendToPlayer(tracker, appearancePacket(other, data));
            Services.NETWORK.sendToPlayer(tracker, statePacket(other, data, other.level().getGameTime()));
        }
    }

    public static void openCreator(ServerPlayer player) {
        CompoundTag extra = new CompoundTag();
        StringBuilder races = new StringBuilder();
        // Enabled races are sent as one comma-joined string, for example "a,b,c", with no trailing
        // comma.
        for (String race : ConfigManager.gameplay().enabledRaces) {
            if (!races.isEmpty()) races.append(',');
            races.append(race);
        }
        extra.putString("races", races.toString());
        extra.putFloat("min_height", ConfigManager.gameplay().minHeight);
        extra.putFloat("max_height", ConfigManager.gameplay().maxHeight);
        Services.NETWORK.sendToPlayer(player, new Packets.OpenScreen(SCREEN_CREATOR, extra));
    }

    /**
     * Each player is ticked inside its own try, so an exception for one player is logged and the
     * others are still ticked.
     */
    public static void tickServer(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            try { tickPlayer(player); }
            catch (RuntimeException e) { Tenkaichi.LOG.error("Error ticking Tenkaichi data for {}", player.getPlainTextName(), e); }
        }
    }

    public static void buyTechnique(ServerPlayer player, PlayerData data, int index) {
        // The Kaioken shop index is checked before the range check against UNLOCKS, so it is
        // served by buyKaioken.
        if (index == KaiokenSystem.SHOP_INDEX) { buyKaioken(player, data); return; }
        if (!data.isCreated() || index < 0 || index >= Techniques.UNLOCKS.size()) return;
        Techniques.Unlock unlock = Techniques.UNLOCKS.get(index);
        String id = unlock.technique().id();
        // A skill already known or not allowed for the race is refused with no message. The BP and
        // price checks that follow each send a message and stop before any points are spent.
        if (data.hasSkill(id) || !unlock.allows(data.race())) return;
        if (BattlePower.base(data.stats(), ConfigManager.balance()) < unlock.battlePower()) {
            player.sendSystemMessage(Component.translatable("message.galvatra.lesson_locked", unlock.battlePower())); return;
        }
        if (data.trainingPoints() < unlock.price()) {
            player.sendSystemMessage(Component.translatable("message.galvatra.not_enough_tp", unlock.price())); return;
        }
        data.setTrainingPoints(data.trainingPoints() - unlock.price());
        data.learnSkill(id); data.runtime().dataDirty = true;
        player.sendSystemMessage(Component.translatable("message.galvatra.learned", Component.translatable(unlock.technique().translationKey())));
        CombatSystem.playSound(player.level(), player, ModSounds.UI_CONFIRM.get(), 1, 1);
    }

    public static void formTrial(ServerPlayer player, PlayerData data, int index) {
        // The race's form chain is copied into a list and indexed by the client-supplied position.
        List<FormDefinition> chain = new ArrayList<>(FormRegistry.chainFor(data.race(), false));
        if (!data.isCreated() || index < 0 || index >= chain.size()) return;
        FormDefinition form = chain.get(index); if (data.hasUnlockedForm(form.id)) return;
        // Forms whose parent is base need no prior unlock. Otherwise the parent must be unlocked
        // first, and its raw id is shown if the parent is no longer registered.
        if (!FormRegistry.BASE.equals(form.parent) && !data.hasUnlockedForm(form.parent)) {
            FormDefinition parent = FormRegistry.get(form.parent, false);
            player.sendSystemMessage(Component.translatable("message.galvatra.form_trial_parent", Component.translatable(parent == null ? form.parent : parent.name)));
            return;
        }
        String missing = TransformationSystem.missingRequirement(player, data, form);
        if (missing != null) {
            // The requirement key has its colons turned into dots to build the translation key, so
            // "a:b" becomes "requirement.galvatra.a.b".
            player.sendSystemMessage(Component.translatable("message.galvatra.form_locked", Component.translatable(form.name), Component.translatable("requirement.galvatra." + missing.replace(':', '.')))); return;
        }
        TrialManager.startForm(player, data, form);
    }

    private static void buyKaioken(ServerPlayer player, PlayerData data) {
        if (!data.isCreated() || data.hasSkill(KaiokenSystem.ABILITY)) return;
        if (BattlePower.base(data.stats(), ConfigManager.balance()) < KaiokenSystem.BATTLE_POWER) {
            player.sendSystemMessage(Component.translatable("message.galvatra.lesson_locked", KaiokenSystem.BATTLE_POWER)); return;
        }
        if (data.trainingPoints() < KaiokenSystem.PRICE) {
            player.sendSystemMessage(Component.translatable("message.galvatra.not_enough_tp", KaiokenSystem.PRICE)); return;
        }
        data.setTrainingPoints(data.trainingPoints() - KaiokenSystem.PRICE);
        data.learnSkill(KaiokenSystem.ABILITY); data.runtime().dataDirty = true;
        player.sendSystemMessage(Component.translatable("message.galvatra.learned", Component.translatable("technique.galvatra.kaioken")));
        CombatSystem.playSound(player.level(), player, ModSounds.UI_CONFIRM.get(), 1, 1);
    }

    private static void tickPlayer(ServerPlayer player) {
        PlayerData data = data(player); RuntimeState rt = data.runtime(); long now = player.level().getGameTime();
        // Players without a created character get no simulation and no flush.
        if (!data.isCreated()) return;
        // The charge slow follows the charge however it ended (a hit, a skill, a dash...).
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // The charge-slow modifier exists only while its amount is non-zero, so a mismatch between
        // its presence and rt.charging means the charge state changed since the last apply.
        if (speed != null && speed.hasModifier(CHARGE_SLOW_ID) != rt.charging) applyAttributes(player, data);
        BalanceConfig cfg = ConfigManager.balance();
        // Caches are refreshed every 10 ticks, not every tick, and the values read below may be up
        // to half a second old.
        if (now % 10 == 0) refreshCaches(player, data);
        double maxKi = rt.cachedMaxKi, maxStamina = rt.cachedMaxStamina;
        // Ki and stamina are worked on as locals and written back once, clamped, after all gains
        // and drains are applied.
        double ki = data.ki() < 0 ? maxKi : data.ki(), stamina = data.stamina() < 0 ? maxStamina : data.stamina();
        if (player.isSpectator() || player.isDeadOrDying()) { if (rt.flying) FlightSystem.stop(player, data); return; }
        // While exhausted, neither charging nor passive regeneration adds ki.
        boolean exhausted = rt.exhaustedUntil > now;
        if (rt.charging && !exhausted && !rt.busy(now)) {
            // Per-second rates are divided by 20 for one tick. A charge rate of 40/s adds 2 ki per
            // tick, while stamina drops 0.5 per second.
            ki += DerivedStats.kiChargePerSecond(data.stats(), data.race(), cfg) / 20.0;
            stamina -= 0.025;
            if (now % 20 == 0) TrainingSystem.passiveGain(player, data, "ki_charge", StatType.KI_CONTROL, 0.6);
        } else if (!exhausted) {
            double regen = DerivedStats.kiRegenPerSecond(data.stats(), data.race(), cfg);
            if (data.race().has(RacePassive.ENERGY_RESERVE)) regen *= 2.0;
            // Within 100 ticks (5 seconds) of the last combat, the ki regen is halved after any
            // race doubling.
            if (now - rt.lastCombat < 100) regen *= 0.5;
            ki += regen / 20.0;
        }
        if (data.isTransformed()) {
            FormDefinition form = FormRegistry.get(data.form(), false);
            if (form == null) { data.setForm(FormRegistry.BASE); rt.stateDirty = true; rt.dataDirty = true; }
            else {
                // The form's drain at the current mastery is scaled by the player's ki cost
                // multiplier, as are Kaioken costs below.
                double drain = form.drainAt(data.mastery(form.id)) * DerivedStats.kiCostMultiplier(data.stats(), data.race(), cfg);
                ki -= drain / 20.0; stamina -= form.staminaDrainPerSecond / 20.0;
                if (form.healthDrainPerSecond > 0 && player.getHealth() > 2) {
                    // Health drain shrinks with mastery and halves at mastery 1. A drain of 4/s at
                    // mastery 0.5 costs 4 × 0.75 / 20 = 0.15 HP per tick and never takes health
                    // below 2.
                    float hp = (float) (form.healthDrainPerSecond * (1.0 - 0.5 * data.mastery(form.id)) / 20.0);
                    player.setHealth(Math.max(2, player.getHealth() - hp));
                }
                // Mastery grows twice as fast within 5 seconds of combat and is scaled by the
                // config training speed.
                float gain = (float) (form.masteryPerSecond / 20.0 * (now - rt.lastCombat < 100 ? 2.0 : 1.0) * cfg.trainingSpeedMultiplier);
                float mastery = data.mastery(form.id);
                // Mastery is stored every tick but only marked for sync every 100 ticks, which
                // limits full data packets.
                if (mastery < 1 && gain > 0) { data.setMastery(form.id, mastery + gain); if (now % 100 == 0) rt.dataDirty = true; }
                // Running out of ki in a form forces a revert, adds 0.1 fatigue and blocks regen
                // and charging for 100 ticks.
                if (ki <= 0) {
                    ki = 0; TransformationSystem.forceRevert(player, data, Component.translatable("message.galvatra.form_exhausted"));
                    rt.exhaustedUntil = now + 100; data.setFatigue(data.fatigue() + 0.1);
                }
            }
        }
        if (rt.kaioken > 0) {
            ki -= KaiokenSystem.tick(player, data, cfg, now) * DerivedStats.kiCostMultiplier(data.stats(), data.race(), cfg);
            if (ki <= 0) { ki = 0; KaiokenSystem.off(player, data, now, "message.galvatra.kaioken_exhausted"); }
        }
        if (rt.flying) {
            ki -= FlightSystem.kiCostPerTick(player, data);
            if (ki <= 0) { ki = 0; FlightSystem.stop(player, data); player.sendSystemMessage(Component.translatable("message.galvatra.flight_exhausted")); }
        }
        // No stamina regenerates while guarding. There is full rate once more than 20 ticks have
        // passed since combat, and one third of the rate before that.
        if (!rt.guarding && now - rt.lastCombat > 20) stamina += DerivedStats.staminaRegenPerSecond(data.stats(), cfg) / 20.0;
        else if (!rt.guarding) stamina += DerivedStats.staminaRegenPerSecond(data.stats(), cfg) / 60.0;
        double fatigueRecovery = player.isSleeping() ? 0.004 : 0.0003;
        // Fatigue recovers only after 200 ticks out of combat: 0.004 per tick while sleeping and
        // 0.0003 otherwise.
        if (now - rt.lastCombat > 200 && data.fatigue() > 0) data.setFatigue(data.fatigue() - fatigueRecovery);
        // The race hook gets the ki value before clamping and returns the value that is then
        // clamped to 0..maxKi.
        ki = RaceMechanics.tick(player, data, ki, now);
        data.setKi(clamp(ki, 0, maxKi)); data.setStamina(clamp(stamina, 0, maxStamina));
        ZenkaiSystem.tick(player, data, now);
        TransformationSystem.tickTransforming(player, data, now);
        // flush runs last, so every flag set during this tick goes out in the same tick.
        FlightSystem.tick(player, data, now); TrainingSystem.tick(player, data, now); flush(player, data, now);
    }

    public static void refreshCaches(ServerPlayer player, PlayerData data) {
        BalanceConfig cfg = ConfigManager.balance(); RuntimeState rt = data.runtime();
        rt.cachedMaxKi = DerivedStats.maxKi(data.stats(), data.race(), cfg);
        rt.cachedMaxStamina = DerivedStats.maxStamina(data.stats(), cfg);
        // BP is read through Fighter rather than from stats, so it shows the displayed value.
        rt.cachedBp = Fighter.of(player).displayedBattlePower();
    }

    public static void applyAttributes(ServerPlayer player, PlayerData data) {
        BalanceConfig cfg = ConfigManager.balance();
        // The health fraction is taken before the modifiers change, so it can be restored against
        // the new maximum.
        float healthRatio = player.getMaxHealth() > 0 ? player.getHealth() / player.getMaxHealth() : 1;
        setModifier(player, Attributes.MAX_HEALTH, HEALTH_ID, data.isCreated() ? DerivedStats.bonusHealth(data.stats(), cfg) : 0, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player, Attributes.MOVEMENT_SPEED, SPEED_ID, data.isCreated() ? DerivedStats.movementBonus(data.stats()) : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // Height is applied as a fraction of the base scale: a height of 1.1 gives +0.1 (110%),
        // and 1.0 removes the modifier.
        setModifier(player, Attributes.SCALE, SCALE_ID, data.isCreated() ? data.appearance().height - 1.0 : 0.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // Safe fall grows with constitution and agility, capped at 40. With constitution 20 and
        // agility 10 it is 3 + 5 + 1.5 = 9.5.
        setModifier(player, Attributes.SAFE_FALL_DISTANCE, FALL_ID, data.isCreated() ? Math.min(40, 3 + data.stat(StatType.CONSTITUTION) * 0.25 + data.stat(StatType.AGILITY) * 0.15) : 0, AttributeModifier.Operation.ADD_VALUE);
        FormDefinition form = data.isTransformed() ? FormRegistry.get(data.form(), false) : null;
        // The form and Kaioken factors multiply into one total multiplier minus 1. A combined 1.2
        // gives +0.2, and a combined 1 gives 0, which removes the modifier.
        setModifier(player, Attributes.MOVEMENT_SPEED, FORM_SPEED_ID, (form == null ? 1 : form.speedMultiplier * form.controlFactor(data.mastery(form.id))) * KaiokenSystem.speed(data.runtime().kaioken) - 1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // While charging, total movement speed is cut by 60%, leaving 40%.
        setModifier(player, Attributes.MOVEMENT_SPEED, CHARGE_SLOW_ID, data.runtime().charging ? -0.6 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        RaceMechanics.applyAttributes(player, data);
        float newMax = player.getMaxHealth();
        // Health over the new maximum is cut down. Otherwise the old fraction is restored when it
        // drifted by more than 1%. For example, 10/20 with a new maximum of 30 becomes 15, and
        // never less than 1.
        if (player.getHealth() > newMax) player.setHealth(newMax); else if (healthRatio > 0 && healthRatio <= 1 && Math.abs(player.getHealth() / newMax - healthRatio) > 0.01F) player.setHealth(Math.max(1, newMax * healthRatio));
    }

    private static void setModifier(ServerPlayer player, Holder<Attribute> attribute, Identifier id, double amount, AttributeModifier.Operation op) {
        AttributeInstance instance = player.getAttribute(attribute); if (instance == null) return;
        // Amounts within 1e-6 of zero remove the modifier rather than storing a no-op one, which
        // keeps hasModifier meaningful for the charge check in tickPlayer.
        if (Math.abs(amount) < 0.000001) instance.removeModifier(id);
        else instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
    }

    public static void markAllDirty(PlayerData data) { RuntimeState rt = data.runtime(); rt.dataDirty = true; rt.vitalsDirty = true; rt.stateDirty = true; rt.appearanceDirty = true; }
    public static void flush(ServerPlayer player, PlayerData data, long now) {
        RuntimeState rt = data.runtime();
        // A full data sync also forces a vitals packet, since the client's numbers were just
        // replaced.
        if (rt.dataDirty) { rt.dataDirty = false; Services.NETWORK.sendToPlayer(player, new Packets.SyncData(data.save())); rt.vitalsDirty = true; }
        if (rt.appearanceDirty) { rt.appearanceDirty = false; Services.NETWORK.sendToTrackingAndSelf(player, appearancePacket(player, data)); }
        int flags = rt.flags(now);
        // State is sent when forced or when the runtime flags differ from the last sent flags, so
        // flag changes reach trackers without anyone marking them.
        if (rt.stateDirty || flags != rt.lastSentFlags) { rt.stateDirty = false; rt.lastSentFlags = flags; Services.NETWORK.sendToTrackingAndSelf(player, statePacket(player, data, now)); }
        float ki = (float) data.ki(), stamina = (float) data.stamina();
        // Small vitals changes are skipped: ki must move more than max(0.5, 0.4% of max), for
        // example 4 at max 1000, and stamina more than 0.75. Any BP change counts.
        boolean changed = rt.vitalsDirty || Math.abs(ki - rt.lastSentKi) > Math.max(0.5F, (float) rt.cachedMaxKi * 0.004F) || Math.abs(stamina - rt.lastSentStamina) > 0.75F || rt.cachedBp != rt.lastSentBp;
        // Unforced vitals updates go out only on even ticks, at most 10 per second.
        if (changed && (rt.vitalsDirty || now % 2 == 0)) {
            rt.vitalsDirty = false; rt.lastSentKi = ki; rt.lastSentStamina = stamina; rt.lastSentBp = rt.cachedBp;
            // Charge ticks count from skillStart while a skill slot is active, and are 0
            // otherwise.
            int chargeTicks = rt.skillSlot >= 0 ? (int) (now - rt.skillStart) : 0;
            Services.NETWORK.sendToPlayer(player, new Packets.Vitals(ki, (float) rt.cachedMaxKi, stamina, (float) rt.cachedMaxStamina, (float) data.fatigue(), rt.cachedBp, data.trainingPoints(), flags, chargeTicks));
        }
    }
    public static Packets.Appearance appearancePacket(ServerPlayer player, PlayerData data) { CompoundTag tag = data.appearance().save(); tag.putBoolean("created", data.isCreated()); return new Packets.Appearance(player.getId(), data.race().ordinal(), tag); }
    /**
     * Ki is sent as a fraction of the cached maximum, with the divisor floored at 1 and negative
     * ki shown as 0.
     */
    public static Packets.EntityState statePacket(ServerPlayer player, PlayerData data, long now) { double maxKi = Math.max(1, data.runtime().cachedMaxKi); return new Packets.EntityState(player.getId(), data.form(), data.runtime().flags(now), (float) (Math.max(0, data.ki()) / maxKi), data.mastery(data.form())); }
    /**
     * The cost is scaled by the ki cost multiplier before the check. When ki is too low, nothing
     * is deducted and false is returned.
     */
    public static boolean spendKi(ServerPlayer player, PlayerData data, double amount) { double cost = amount * DerivedStats.kiCostMultiplier(data.stats(), data.race(), ConfigManager.balance()); if (data.ki() < cost) return false; data.setKi(data.ki() - cost); data.runtime().vitalsDirty = true; return true; }
    /**
     * Stamina costs are taken unscaled. When stamina is too low, nothing is deducted and false is
     * returned.
     */
    public static boolean spendStamina(PlayerData data, double amount) { if (data.stamina() < amount) return false; data.setStamina(data.stamina() - amount); data.runtime().vitalsDirty = true; return true; }
    /**
     * Fractional amounts are rounded at random in proportion to the fraction, so 2.3 grants 3 with
     * 30% chance and 2 otherwise. Amounts of zero or below grant nothing.
     */
    public static void grantTp(ServerPlayer player, PlayerData data, double amount) { long whole = (long) Math.floor(amount); double frac = amount - whole; if (player.getRandom().nextDouble() < frac) whole++; if (whole > 0) { data.addTrainingPoints(whole); data.runtime().vitalsDirty = true; } }

    public static boolean upgradeStat(ServerPlayer player, PlayerData data, StatType type) {
        BalanceConfig cfg = ConfigManager.balance(); int level = data.stat(type);
        // Potential is capped by the config hard cap, and every other stat by a cap derived from
        // the current potential level.
        int cap = type == StatType.POTENTIAL ? cfg.statHardCap : ProgressionMath.statCap(data.stat(StatType.POTENTIAL), cfg);
        if (level >= cap) { player.sendSystemMessage(Component.translatable("message.galvatra.stat_capped", Component.translatable(type.translationKey()), cap)); return false; }
        // Potential upgrades use half of the race affinity when computing the cost.
        double affinity = data.race().affinity(type); if (type == StatType.POTENTIAL) affinity *= 0.5;
        long cost = ProgressionMath.statUpgradeCost(level, affinity, cfg);
        // A lack of training points returns false with no message, unlike the cap refusal.
        if (data.trainingPoints() < cost) return false;
        data.setTrainingPoints(data.trainingPoints() - cost); data.stats().add(type, 1);
        // Caches and attributes are recomputed at once, so new maxima and health bonuses apply
        // before the next tick.
        refreshCaches(player, data); applyAttributes(player, data); data.runtime().dataDirty = true; return true;
    }

    /**
     * Values below min return min, and all others are limited to max. NaN compares false and is
     * passed to Math.min.
     */
    private static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
}
