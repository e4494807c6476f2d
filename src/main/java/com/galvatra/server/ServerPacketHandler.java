/*
 * Turns decoded client packets into changes on the sending player's server-side state. Each public
 * entry point first fetches the player's PlayerData and passes it through allow(), which shares
 * one per-second action counter in RuntimeState across all packet kinds, then validates the packet
 * before calling the combat, ki, flight, transformation, training or player-manager systems.
 * createCharacter builds and sanitizes the appearance, seeds stats only on first creation,
 * refreshes cached maxima before filling ki and stamina, and ends with a full flush. action blocks
 * most actions during training, clamps small numeric arguments and dispatches through one switch.
 */
package com.galvatra.server;

import com.galvatra.Tenkaichi;
import com.galvatra.combat.CombatSystem;
import com.galvatra.config.ConfigManager;
import com.galvatra.config.GameplayConfig;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.form.TransformationSystem;
import com.galvatra.item.Outfits;
import com.galvatra.ki.BeamClashManager;
import com.galvatra.ki.KiSystem;
import com.galvatra.ki.Techniques;
import com.galvatra.movement.FlightSystem;
import com.galvatra.network.ActionType;
import com.galvatra.network.Packets;
import com.galvatra.player.Appearance;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.race.Race;
import com.galvatra.stats.StatBlock;
import com.galvatra.stats.StatType;
import com.galvatra.training.TrainingSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Routes validated client packets into the authoritative systems. */
public final class ServerPacketHandler {
    private ServerPacketHandler() {}

    /** Per-second rate limit; malformed spam must never cost the server more than this. */
    private static boolean allow(ServerPlayer player, PlayerData data) {
        // The window is 20 game ticks. Rejected packets still increment the counter, so a spamming
        // client stays blocked until the window expires.
        RuntimeState rt = data.runtime();
        long now = player.level().getGameTime();
        // A new window starts at the current tick rather than at actionWindow plus 20, so idle
        // gaps are not carried over.
        if (now - rt.actionWindow >= 20) {
            rt.actionWindow = now;
            rt.actionsThisSecond = 0;
        }
        rt.actionsThisSecond++;
        if (rt.actionsThisSecond > ConfigManager.gameplay().maxActionsPerSecond) {
            // The warning is logged only on the first excess packet in a window. With a limit of
            // 10, the 11th packet logs and is rejected, and the 12th onward is rejected silently.
            if (rt.actionsThisSecond == ConfigManager.gameplay().maxActionsPerSecond + 1) {
                Tenkaichi.LOG.warn("{} exceeded the Tenkaichi action rate limit",
                        player.getPlainTextName());
            }
            return false;
        }
        // The liveness and spectator checks come after counting, so packets from dead or
        // spectating players still use up the budget.
        return player.isAlive() && !player.isSpectator();
    }

    // --- character --------------------------------------------------------------------------------

    public static void createCharacter(Packets.CreateCharacter p, ServerPlayer player) {
        PlayerData data = PlayerManager.data(player);
        if (!allow(player, data)) return;
        GameplayConfig gp = ConfigManager.gameplay();
        // If a character already exists and resets are disabled, the packet is dropped without any
        // message.
        if (data.isCreated() && !gp.allowCharacterReset) return;

        Race race = Race.byOrdinal(p.race());
        // The race must be both implemented and listed in the config. Otherwise the creator screen
        // is reopened so the player can choose again.
        if (!race.implemented() || !gp.enabledRaces.contains(race.id())) {
            player.sendSystemMessage(Component.translatable(
                    "message.galvatra.race_unavailable"));
            PlayerManager.openCreator(player);
            return;
        }

        Appearance appearance = new Appearance();
        appearance.presentation = p.presentation();
        appearance.height = p.height();
        appearance.build = p.build();
        appearance.skinColor = p.skinColor();
        appearance.eyeStyle = p.eyeStyle();
        appearance.eyeColor = p.eyeColor();
        appearance.eyebrowStyle = p.eyebrowStyle();
        appearance.hairStyle = p.hairStyle();
        appearance.hairColor = p.hairColor();
        appearance.expression = p.expression();
        appearance.voice = p.voice();
        appearance.auraColor = p.auraColor();
        appearance.outfit = p.outfit();
        appearance.outfitPrimary = p.outfitPrimary();
        appearance.outfitSecondary = p.outfitSecondary();
        appearance.featureColor = p.featureColor();
        appearance.tail = p.tail();
        appearance.useOwnSkin = p.useOwnSkin();
        // Every field above is copied raw from the packet, so this call is the only place height
        // and the other values are bounded.
        appearance.sanitize(race, gp.minHeight, gp.maxHeight); // never trust client numbers

        // This flag is read before setCreated(true) below. On a reset it is false, so stats,
        // training points and learned skills are kept and only race and appearance change.
        boolean firstCreation = !data.isCreated();
        if (firstCreation) {
            data.resetCharacter();
            StatBlock stats = new StatBlock();
            // Each stat starts at 5 plus the race bonus, so a bonus of 3 gives 8.
            for (StatType t : StatType.all()) stats.set(t, 5 + race.startBonus(t));
            data.setStats(stats);
            data.setTrainingPoints(gp.startingTrainingPoints);
            data.learnSkill(Techniques.KI_BLAST.id());
        }
        data.setRace(race);
        data.setAppearance(appearance);
        data.setCreated(true);

        // Equip the outfit chosen in the creator.
        Outfits.equip(player, appearance);
        data.setOutfitGiven(true);

        // The caches must be rebuilt from the new race and stats before the next two lines read
        // cachedMaxKi and cachedMaxStamina, or ki and stamina would be filled to stale maxima.
        PlayerManager.refreshCaches(player, data);
        data.setKi(data.runtime().cachedMaxKi);
        data.setStamina(data.runtime().cachedMaxStamina);
        PlayerManager.applyAttributes(player, data);
        // Health is topped up only on first creation. A reset keeps current health.
        if (firstCreation) player.setHealth(player.getMaxHealth());
        // Marking everything dirty first makes the flush send the full state rather than only the
        // parts that changed.
        PlayerManager.markAllDirty(data);
        PlayerManager.flush(player, data, player.level().getGameTime());
        player.sendSystemMessage(Component.translatable(
                "message.galvatra.character_created", Component.translatable(race.translationKey())));
    }

    // --- action -----------------------------------------------------------------------------------

    public static void action(Packets.Action p, ServerPlayer player) {
        PlayerData data = PlayerManager.data(player);
        if (!allow(player, data)) return;
        ActionType action = ActionType.byOrdinal(p.action());
        // An unknown ordinal yields null and the packet is ignored.
        if (action == null) return;

        // This is the only action accepted before a character exists. Once one exists, it does
        // nothing here.
        if (action == ActionType.OPEN_MENU) {
            if (!data.isCreated()) PlayerManager.openCreator(player);
            return;
        }
        if (!data.isCreated()) return;

        RuntimeState rt = data.runtime();
        long now = player.level().getGameTime();
        int arg = p.arg();

        // During a training activity only charging, combat and movement actions go through.
        if (rt.trainingActivity != null
                && action != ActionType.CHARGE_START && action != ActionType.CHARGE_END
                && action != ActionType.LIGHT_ATTACK && action != ActionType.HEAVY_ATTACK
                && action != ActionType.GUARD_START && action != ActionType.GUARD_END
                && action != ActionType.DODGE && action != ActionType.DASH
                && action != ActionType.LOCK_TARGET && action != ActionType.FLIGHT_TOGGLE
                && action != ActionType.FLIGHT_FAST && action != ActionType.LANDED
                && action != ActionType.COMBAT_STANCE) return;
        // Heavy-attack, dodge, dash and transform arguments are clamped to 0–40, 0–6, 0–6 and 0–2.
        // Skill, landing, technique and trial arguments are passed through unchanged. Ordinals
        // without a case fall into the empty default.
        switch (action) {
            case LIGHT_ATTACK -> CombatSystem.lightAttack(player, now);
            case HEAVY_ATTACK -> CombatSystem.heavyAttack(player, Math.max(0, Math.min(40, arg)), now);
            case GUARD_START -> CombatSystem.guardStart(player, now);
            case GUARD_END -> CombatSystem.guardEnd(player);
            case DODGE -> CombatSystem.dodge(player, Math.max(0, Math.min(6, arg)), now);
            case DASH -> CombatSystem.dash(player, Math.max(0, Math.min(6, arg)), now);
            case CHARGE_START -> KiSystem.chargeStart(player, data, now);
            case CHARGE_END -> {
                KiSystem.chargeEnd(player, data);
                TrainingSystem.onChargeEnd(player, data);
            }
            case FLIGHT_TOGGLE -> FlightSystem.toggle(player, data, now);
            case FLIGHT_FAST -> FlightSystem.setFast(player, data, arg != 0);
            case TRANSFORM_UP -> TransformationSystem.transformUp(
                    player, data, Math.max(0, Math.min(2, arg)), now);
            case TRANSFORM_DOWN -> TransformationSystem.transformDown(player, data, now);
            case SKILL_PRESS -> KiSystem.skillPress(player, data, arg, now);
            case SKILL_RELEASE -> KiSystem.skillRelease(player, data, arg, now);
            case LOCK_TARGET -> lockTarget(player, data, arg);
            case CLASH_PULSE -> BeamClashManager.pulse(player, now);
            case UPGRADE_STAT -> {
                // An out-of-range ordinal gives null, so no upgrade happens.
                StatType stat = StatType.byOrdinal(arg);
                if (stat != null) PlayerManager.upgradeStat(player, data, stat);
            }
            case COMBAT_STANCE -> {
                // Any non-zero argument enables the stance. stateDirty marks the change for
                // syncing.
                rt.combatStance = arg != 0;
                rt.stateDirty = true;
            }
            case LANDED -> FlightSystem.landed(player, data, arg, now);
            case KAIOKEN -> KaiokenSystem.cycle(player, data, now);
            case BUY_TECHNIQUE -> PlayerManager.buyTechnique(player, data, arg);
            case FORM_TRIAL -> PlayerManager.formTrial(player, data, arg);
            default -> {
            }
        }
    }

    private static void lockTarget(ServerPlayer player, PlayerData data, int entityId) {
        RuntimeState rt = data.runtime();
        // A negative id is the client's way of clearing the lock.
        if (entityId < 0) {
            rt.lockedTarget = -1;
            return;
        }
        Entity e = player.level().getEntity(entityId);
        int max = ConfigManager.gameplay().maxLockOnDistance;
        // Distance is compared in squared form. A limit of 32 blocks allows a squared distance of
        // up to 1024. Any failed check clears the lock instead of keeping the old target.
        if (e instanceof LivingEntity living && living.isAlive() && e != player
                && e.distanceToSqr(player) <= (double) max * max) {
            rt.lockedTarget = entityId;
        } else {
            rt.lockedTarget = -1;
        }
    }

    // --- skills -----------------------------------------------------------------------------------

    public static void assignSlot(Packets.AssignSlot p, ServerPlayer player) {
        PlayerData data = PlayerManager.data(player);
        if (!allow(player, data) || !data.isCreated()) return;
        // Out-of-range slot indices are dropped before any slot is touched.
        if (p.slot() < 0 || p.slot() >= PlayerData.SKILL_SLOTS) return;
        String skill = p.skill();
        // An empty string is allowed through and clears the slot.
        if (!skill.isEmpty() && !data.hasSkill(skill)) return; // cannot slot what you do not know
        // A skill occupies one slot.
        for (int i = 0; i < PlayerData.SKILL_SLOTS; i++) {
            // Any earlier copy of the skill is removed first, which moves it rather than
            // duplicating it. For example, a skill in slot 2 assigned to slot 4 leaves slot 2
            // empty. Clearing a slot with an empty string skips this loop.
            if (!skill.isEmpty() && data.skillInSlot(i).equals(skill)) data.setSkillSlot(i, "");
        }
        data.setSkillSlot(p.slot(), skill);
        // dataDirty marks the new slot layout for syncing.
        data.runtime().dataDirty = true;
    }

    // --- training ---------------------------------------------------------------------------------

    public static void trainingInput(Packets.TrainingInput p, ServerPlayer player) {
        PlayerData data = PlayerManager.data(player);
        if (!allow(player, data) || !data.isCreated()) return;
        // The activity, phase and value fields are forwarded unchecked together with the current
        // game tick.
        TrainingSystem.handleInput(player, data, p.activity(), p.phase(), p.value(),
                player.level().getGameTime());
    }
}
