/*
 * Handles server-side ki input for a player. The charge key toggles a charging flag, and
 * skill-slot keys either fire a blast at once or start a beam charge that skillRelease turns into
 * a beam sized by how long it was held. While the player has an active beam, the same keys are
 * redirected to BeamClashManager as pulses or holding. All of this state lives in the player's
 * RuntimeState (charging, skillSlot, skillStart, activeBeam, nextKiBlast) and is flagged through
 * stateDirty whenever it changes.
 */
package com.galvatra.ki;

import com.galvatra.anim.AnimClip;
import com.galvatra.combat.CombatFxKind;
import com.galvatra.combat.CombatSystem;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.entity.KiBlastEntity;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.race.RaceMechanics;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;
import com.galvatra.training.TrainingSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side charging and firing for ki techniques.
 */
public final class KiSystem {
    /**
     * Technique id of the basic ki blast.
     */
    public static final String DEFAULT_SKILL = Techniques.KI_BLAST.id();

    private KiSystem() {}

    public static void chargeStart(ServerPlayer player, PlayerData data, long now) {
        RuntimeState rt = data.runtime();
        // The clash comes first: the player's own beam is active throughout it.
        if (rt.clashId >= 0) {
            // During a clash the charge key becomes a rhythm pulse, and returning here keeps
            // charging from starting.
            BeamClashManager.pulse(player, now);
            return;
        }
        // Charging is refused while busy, guarding, charging a skill, firing a beam or exhausted.
        if (rt.busy(now) || rt.guarding || rt.skillSlot >= 0 || rt.activeBeam >= 0 || rt.exhaustedUntil > now) {
            return;
        }
        // A repeated press while already charging keeps the original chargeStart.
        if (rt.charging) {
            return;
        }
        rt.charging = true;
        rt.chargeStart = now;
        rt.stateDirty = true;
        // Applied after the flag flips so the attribute refresh sees the new charging state.
        PlayerManager.applyAttributes(player, data);
        CombatSystem.playSound(player.level(), player, ModSounds.KI_CHARGE_START.get(), 0.9f, 1.0f);
        if (data.ki() >= rt.cachedMaxKi * 0.98) {
            // Near-full ki shows an aura burst.
            CombatSystem.fx(player, CombatFxKind.AURA_BURST, player, player, player.position(), 0.6f);
        }
    }

    /**
     * Does nothing when not charging, so it can be called unconditionally, as skillPress does.
     */
    public static void chargeEnd(ServerPlayer player, PlayerData data) {
        RuntimeState rt = data.runtime();
        if (rt.charging) {
            rt.charging = false;
            rt.stateDirty = true;
            PlayerManager.applyAttributes(player, data);
        }
    }

    public static void skillPress(ServerPlayer player, PlayerData data, int slot, long now) {
        RuntimeState rt = data.runtime();
        // The activeBeam check comes before every other check, so during a beam a press only sets
        // holding, which makes BeamClashManager spend ki each clash tick.
        if (rt.activeBeam >= 0) {
            BeamClashManager.setHolding(player, true);
            return;
        }
        // Only slots 0 to 3 are accepted.
        if (rt.busy(now) || rt.guarding || slot < 0 || slot >= 4) {
            return;
        }
        String id = data.skillInSlot(slot);
        if (id.isEmpty() || !data.hasSkill(id)) {
            player.sendSystemMessage(Component.translatable("message.galvatra.empty_slot"));
            return;
        }
        Technique technique = Techniques.get(id);
        if (technique == null) {
            return;
        }
        // Pressing a skill always ends ki charging first, even if nothing ends up firing.
        chargeEnd(player, data);
        if (technique.type() == Technique.Type.BLAST) {
            fireBlast(player, data, technique, now);
            return;
        }
        // Only the first press starts a beam charge; another slot press while charging leaves
        // skillStart and the slot unchanged.
        if (rt.skillSlot < 0) {
            rt.skillStyle = SkillStyle.of(id).ordinal();
            rt.skillSlot = slot;
            rt.skillStart = now;
            rt.stateDirty = true;
            CombatSystem.playSound(player.level(), player, ModSounds.BEAM_CHARGE.get(), 1.0f, 1.0f);
        }
    }

    public static void skillRelease(ServerPlayer player, PlayerData data, int slot, long now) {
        RuntimeState rt = data.runtime();
        if (rt.activeBeam >= 0) {
            BeamClashManager.setHolding(player, false);
            return;
        }
        // A release is ignored unless it matches the slot that started the charge.
        if (rt.skillSlot < 0 || rt.skillSlot != slot) {
            return;
        }
        String id = data.skillInSlot(slot);
        // The charge slot is cleared before the checks, so a release that fails any later check
        // still ends the charge.
        rt.skillSlot = -1;
        rt.stateDirty = true;
        Technique technique = Techniques.get(id);
        if (technique == null || technique.type() != Technique.Type.BEAM || rt.busy(now)) {
            return;
        }
        // Held ticks below minCharge fire nothing and spend nothing.
        int charged = (int) (now - rt.skillStart);
        if (charged < technique.minCharge()) {
            return;
        }
        // Example: minCharge 20, maxCharge 60 and 40 ticks held give (40-20)/40 = 0.5; Math.max(1,
        // ...) avoids dividing by zero when both bounds are equal.
        double ratio = Math.min(1.0, (double) (charged - technique.minCharge())
                / Math.max(1, technique.maxCharge() - technique.minCharge()));
        double cost = technique.costAt(ratio);
        // If the full cost cannot be paid, an uncharged beam still fires when ki covers at least
        // 35% of that cost and the ratio-0 cost can be paid: cost 100 with 40 ki gives 0.4, so
        // costAt(0.0) is tried.
        if (!PlayerManager.spendKi(player, data, cost)) {
            // Fall back to an uncharged beam when enough of the full cost is available.
            double affordable = data.ki() / Math.max(1.0, cost);
            if (affordable < 0.35 || !PlayerManager.spendKi(player, data, technique.costAt(0.0))) {
                player.sendSystemMessage(Component.translatable("message.galvatra.no_ki"));
                return;
            }
            ratio = 0.0;
        }
        ServerLevel level = player.level();
        KiBeamEntity beam = KiBeamEntity.create(level, player, technique, ratio);
        level.addFreshEntity(beam);
        // Storing the entity id makes later skill presses and releases drive clash holding instead
        // of charging.
        rt.activeBeam = beam.getId();
        rt.lastCombat = now;
        CombatSystem.anim(player, AnimClip.BEAM_FIRE, technique.duration() + 10, 0);
        CombatSystem.playSound(level, player, ModSounds.BEAM_FIRE.get(), 1.6f, 1.0f);
        // Mastery grows a little with every cast.
        float mastery = data.skillMastery(id);
        // Each cast adds 0.01 mastery scaled by the race factor; no upper bound is applied here.
        data.setSkillMastery(id, mastery + 0.01f * RaceMechanics.skillMasteryFactor(data.race()));
        // The training gain rises from 2.0 for an uncharged beam to 4.0 at full charge.
        TrainingSystem.passiveGain(player, data, "technique_" + id, technique.trainedStat(), 2.0 + ratio * 2.0);
    }

    public static void fireBlast(ServerPlayer player, PlayerData data, Technique technique, long now) {
        RuntimeState rt = data.runtime();
        if (now < rt.nextKiBlast || rt.busy(now)) {
            return;
        }
        if (!PlayerManager.spendKi(player, data, technique.kiCost())) {
            player.sendSystemMessage(Component.translatable("message.galvatra.no_ki"));
            return;
        }
        // The cooldown is set only after the ki has been spent successfully.
        rt.nextKiBlast = now + technique.cooldownTicks();
        rt.lastCombat = now;
        ServerLevel level = player.level();
        int color = data.appearance().auraColor;
        KiBlastEntity blast = KiBlastEntity.create(level, player, technique, color, rt.lockedTarget, 1.0);
        level.addFreshEntity(blast);
        // The hand flips before the animation is chosen, so when blastHand was false the blast
        // uses the left-hand clip.
        rt.blastHand = !rt.blastHand;
        SkillStyle style = SkillStyle.of(technique.id());
        // Big Bang and Death Beam use their own full-length animations instead of the alternating
        // hand clips.
        if (style == SkillStyle.BIG_BANG) {
            CombatSystem.anim(player, AnimClip.BIG_BANG, AnimClip.BIG_BANG.defaultDuration, 0);
        } else if (style == SkillStyle.DEATH_BEAM) {
            CombatSystem.anim(player, AnimClip.DEATH_BEAM, AnimClip.DEATH_BEAM.defaultDuration, 0);
        } else {
            CombatSystem.anim(player, rt.blastHand ? AnimClip.KI_BLAST_LEFT : AnimClip.KI_BLAST_RIGHT, 6, 0);
        }
        CombatSystem.playSound(level, player, ModSounds.KI_BLAST.get(), 0.8f, 0.9f + player.getRandom().nextFloat() * 0.3f);
        TrainingSystem.passiveGain(player, data, "ki_blast", technique.trainedStat(), 0.15);
    }
}
