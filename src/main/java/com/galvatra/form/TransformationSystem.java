package com.galvatra.form;

import com.galvatra.anim.AnimClip;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.combat.Fighter;
import com.galvatra.config.ConfigManager;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.stats.BattlePower;
import com.galvatra.stats.StatType;
import com.galvatra.training.TrialManager;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Validates transformation requirements and drives transformation states.
 * Transforming up goes one step, to {@link FormRegistry#next}; transforming
 * down returns to the current form's parent.
 */
public final class TransformationSystem {
    /**
     * Cinematic modes. AUTO plays the full cinematic only on the first transformation into a form.
     * SKIP uses the quick transition unless the transformation is forced. SHORT caps a full
     * cinematic at 30 ticks and a quick one at 24.
     */
    public static final int CINEMATIC_AUTO = 0;
    public static final int CINEMATIC_SKIP = 1;
    public static final int CINEMATIC_SHORT = 2;

    private TransformationSystem() {
    }

    /** Key of the first unmet requirement, or null when the form may be
     *  transformed into right now. */
    @Nullable
    public static String missingRequirement(ServerPlayer player, PlayerData data, FormDefinition form) {
        // Checks run in a fixed order and only the first failure is reported, so a player failing
        // several requirements sees race before battle_power before stats before mastery.
        if (!form.allows(data.race())) {
            return "race";
        }
        FormDefinition.Requirements req = form.requirements;
        var balance = ConfigManager.balance();
        long baseBp = BattlePower.base(data.stats(), balance);
        if (baseBp < req.battlePower) {
            return "battle_power";
        }
        for (Map.Entry<String, Integer> entry : req.stats.entrySet()) {
            // Stat ids that StatType does not recognise are skipped and never block the form.
            StatType type = StatType.byId(entry.getKey());
            if (type != null && data.stat(type) < entry.getValue()) {
                return "stat:" + type.id();
            }
        }
        // The mastery check applies only when a required form is named; null or empty skips it.
        if (req.requiredForm != null && !req.requiredForm.isEmpty()
                && data.mastery(req.requiredForm) < req.requiredMastery) {
            return "mastery";
        }
        return null;
    }

    /** One-step transform up. */
    public static void transformUp(ServerPlayer player, PlayerData data, int cinematicMode, long now) {
        RuntimeState rt = data.runtime();
        // No transformation starts mid-transition, while a beam is active or during a clash.
        if (rt.busy(now) || rt.activeBeam >= 0 || rt.clashId >= 0) {
            return;
        }
        FormDefinition next = FormRegistry.next(data.race(), data.form(), false);
        if (next == null) {
            player.sendSystemMessage(Component.translatable("message.galvatra.no_next_form"));
            return;
        }
        String missing = missingRequirement(player, data, next);
        if (missing != null) {
            player.sendSystemMessage(Component.translatable("message.galvatra.form_locked",
                    Component.translatable(next.name),
                    Component.translatable("requirement.galvatra." + missing.replace(':', '.'))));
            return;
        }
        // Forms not yet unlocked may be gated behind a trial or another unlock.
        if (!data.hasUnlockedForm(next.id)) {
            // A null unlock means the form has no gate.
            String unlock = next.requirements.unlock == null ? "none" : next.requirements.unlock;
            if ("trial".equals(unlock)) {
                // First use asks; second use within the prompt window starts
                // the trial.
                if (rt.trialPromptUntil >= now) {
                    // Clearing the window means a later press asks again instead of starting a
                    // second trial.
                    rt.trialPromptUntil = 0L;
                    TrialManager.startForm(player, data, next);
                } else {
                    // The prompt stays open for 100 ticks, in the same units as now and
                    // transformingUntil.
                    rt.trialPromptUntil = now + 100L;
                    player.sendSystemMessage(Component.translatable("message.galvatra.form_trial_ready",
                            Component.translatable(next.name)));
                }
                return;
            }
            // Any other unlock value only shows a hint whose message key is built from that value.
            if (!"none".equals(unlock)) {
                player.sendSystemMessage(Component.translatable(
                        "message.galvatra.form_hint." + unlock, Component.translatable(next.name)));
                return;
            }
        }
        // Ki is spent only after every gate has passed, so a refused transformation costs nothing.
        if (!PlayerManager.spendKi(player, data, next.kiActivationCost)) {
            player.sendSystemMessage(Component.translatable("message.galvatra.no_ki"));
            return;
        }
        begin(player, data, next, cinematicMode, false, now);
    }

    /** Starts the animated transition into {@code form}. */
    public static void begin(ServerPlayer player, PlayerData data, FormDefinition form,
            int cinematicMode, boolean forced, long now) {
        RuntimeState rt = data.runtime();
        boolean firstTime = !data.hasSeenCinematic(form.id);
        int ticks;
        boolean full;
        // SKIP is ignored for forced transformations.
        if (cinematicMode == CINEMATIC_SKIP && !forced) {
            ticks = form.quickTicks;
            full = false;
        } else if (firstTime || forced) {
            // The first transformation into a form, or a forced one, plays
            // the full cinematic, capped by the configured duration.
            ticks = cinematicMode == CINEMATIC_SHORT
                    ? Math.min(form.cinematicTicks, 30)
                    : Math.min(form.cinematicTicks, ConfigManager.gameplay().cinematicTicks);
            full = true;
        } else {
            // SHORT can lengthen a quick transition. Quick 10 becomes 20, and quick 20 is capped
            // at 24.
            ticks = cinematicMode == CINEMATIC_SHORT
                    ? Math.min(form.quickTicks + 10, 24)
                    : form.quickTicks;
            full = false;
        }
        // At least one tick, so the form is applied no earlier than the next tick.
        ticks = Math.max(1, ticks);

        rt.charging = false;
        rt.guarding = false;
        rt.skillSlot = -1;
        // The form is not applied here; tickTransforming applies it once transformingUntil has
        // passed.
        rt.pendingForm = form.id;
        rt.transformingUntil = now + ticks;
        // A full cinematic keeps the player invulnerable for its whole duration.
        if (full) {
            // Taking the max keeps a longer existing invulnerability from being shortened.
            rt.invulnerableUntil = Math.max(rt.invulnerableUntil, rt.transformingUntil);
        }
        rt.stateDirty = true;

        Services.NETWORK.sendToTrackingAndSelf(player,
                new Packets.Cinematic(player.getId(), form.id, ticks, full));
        CombatSystem.anim(player, full ? AnimClip.TRANSFORM : AnimClip.POWER_UP, ticks, 0);
        ServerLevel level = player.level();
        // Only quick transitions get the sound and burst at the start; full ones rely on the
        // cinematic packet and clip.
        if (!full) {
            CombatSystem.playSound(level, player, ModSounds.TRANSFORM.get(), 1.4f, 1.0f);
            CombatSystem.fx(player, CombatFxKind.AURA_BURST, player, player,
                    player.position(), 1.0f);
        }
    }

    /** Completes a pending transformation once its window has elapsed. */
    public static void tickTransforming(ServerPlayer player, PlayerData data, long now) {
        RuntimeState rt = data.runtime();
        if (rt.pendingForm == null || now < rt.transformingUntil) {
            return;
        }
        FormDefinition form = FormRegistry.get(rt.pendingForm, false);
        // Cleared before the lookup, so an id missing from the registry is dropped rather than
        // retried every tick.
        rt.pendingForm = null;
        if (form == null) {
            return;
        }
        data.setForm(form.id);
        // Completing unlocks the form and marks its cinematic seen. Later transformations into it
        // take the quick path and skip the unlock gate.
        data.unlockForm(form.id);
        data.markCinematicSeen(form.id);
        // Kaioken ends when the new form does not allow it.
        if (rt.kaioken > 0 && !form.kaiokenCompatible) {
            rt.kaioken = 0;
        }
        rt.stateDirty = true;
        rt.dataDirty = true;
        PlayerManager.refreshCaches(player, data);
        PlayerManager.applyAttributes(player, data);

        ServerLevel level = player.level();
        CombatSystem.fx(player, CombatFxKind.AURA_BURST, player, player, player.position(), 2.0f);
        CombatSystem.fx(player, CombatFxKind.SHOCKWAVE, player, player, player.position(), 2.0f);
        CombatSystem.playSound(level, player, ModSounds.AURA_BURST.get(), 1.6f, 0.9f);
        // The metamorphosis shoves nearby entities back.
        for (var other : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(4), e -> e != player && e.isAlive())) {
            // The push is horizontal only, since y is zeroed.
            Vec3 push = other.position().subtract(player.position()).multiply(1, 0, 1);
            // Entities almost exactly at the player's horizontal position are skipped, because a
            // near-zero vector has no direction to normalise.
            if (push.lengthSqr() > 1.0E-4) {
                // Knockback is 0.9 outward plus 0.3 upward.
                CombatSystem.knockback(other, push.normalize().scale(0.9).add(0, 0.3, 0));
            }
        }
    }

    /** Turns off Kaioken if active, otherwise drops back to the parent form. */
    public static void transformDown(ServerPlayer player, PlayerData data, long now) {
        RuntimeState rt = data.runtime();
        // An active Kaioken is switched off first, once no transition is running. A further press
        // then reverts the form.
        if (rt.kaioken > 0 && rt.transformingUntil <= now) {
            KaiokenSystem.off(player, data, now, null);
            return;
        }
        if (!data.isTransformed() || rt.transformingUntil > now) {
            return;
        }
        FormDefinition current = FormRegistry.get(data.form(), false);
        // An unknown current form falls back to base. Otherwise this moves one step down to the
        // parent.
        String target = current == null ? FormRegistry.BASE : current.parent;
        data.setForm(target);
        rt.stateDirty = true;
        rt.dataDirty = true;
        PlayerManager.refreshCaches(player, data);
        PlayerManager.applyAttributes(player, data);
        CombatSystem.playSound(player.level(), player, ModSounds.REVERT.get(), 1.0f, 1.0f);
        CombatSystem.anim(player, AnimClip.POWER_UP, 8, 1);
    }

    /** Drops straight back to base form with no cinematic. The optional
     *  reason is sent to the player as a message. */
    public static void forceRevert(ServerPlayer player, PlayerData data, @Nullable Component reason) {
        // Kaioken is cleared even when the player is already in base form. So is the pending form:
        // dropping it keeps tickTransforming from applying a form after the revert.
        data.runtime().kaioken = 0;
        data.runtime().pendingForm = null;
        if (!data.isTransformed()) {
            return;
        }
        data.setForm(FormRegistry.BASE);
        data.runtime().stateDirty = true;
        data.runtime().dataDirty = true;
        PlayerManager.refreshCaches(player, data);
        PlayerManager.applyAttributes(player, data);
        CombatSystem.playSound(player.level(), player, ModSounds.REVERT.get(), 1.0f, 0.8f);
        if (reason != null) {
            player.sendSystemMessage(reason);
        }
    }

    /** Rage auto-unlock: low health against a strong attacker unlocks the
     *  first rage-gated form above base. Returns true when the unlock
     *  fires and the forced transformation begins. */
    public static boolean tryRageUnlock(ServerPlayer player, PlayerData data,
            @Nullable LivingEntity attacker, long now) {
        RuntimeState rt = data.runtime();
        // Rage needs an attacker, an idle player and base form.
        if (attacker == null || rt.busy(now) || data.isTransformed()) {
            return false;
        }
        // The divisor is at least 1, avoiding division by zero. For example, 5/20 = 0.25
        // qualifies, while 7/20 = 0.35 does not.
        float hpFraction = player.getHealth() / Math.max(1f, player.getMaxHealth());
        if (hpFraction > 0.30f) {
            return false;
        }
        var self = Fighter.of(player);
        var enemy = Fighter.of(attacker);
        // The attacker must have at least 80% of our battle power.
        if (enemy.battlePower() < self.battlePower() * 0.80) {
            return false;
        }
        // The first matching form in chain order wins. It must be rage-gated, not yet unlocked,
        // directly above base and meet every other requirement.
        for (FormDefinition form : FormRegistry.chainFor(data.race(), false)) {
            if ("rage".equals(form.requirements.unlock)
                    && !data.hasUnlockedForm(form.id)
                    && FormRegistry.BASE.equals(form.parent)
                    && missingRequirement(player, data, form) == null) {
                data.unlockForm(form.id);
                // Ki is raised to at least 60% of the cached maximum and never lowered.
                data.setKi(Math.max(data.ki(), data.runtime().cachedMaxKi * 0.6));
                // Health is raised to at least 35% of maximum.
                player.setHealth(Math.max(player.getHealth(), player.getMaxHealth() * 0.35f));
                player.sendSystemMessage(Component.translatable("message.galvatra.rage_unlock",
                        Component.translatable(form.name)));
                // Forced means the full cinematic plays with invulnerability whatever the player's
                // mode. No ki is charged because begin is called directly.
                begin(player, data, form, CINEMATIC_AUTO, true, now);
                return true;
            }
        }
        return false;
    }
}
