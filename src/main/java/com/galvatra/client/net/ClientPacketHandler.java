/*
 * Applies server payloads to client-side state: the local player's PlayerData and its runtime, the
 * static fields of ClientState, and per-entity EntityVisual records looked up by entity id.
 * Handlers that touch the local player first check mc.player and skip that part when it is null,
 * while the entity-scoped parts run for any id. The remaining payloads are passed straight on to
 * the combat effects, the form registry, the config manager or the screens. Every handler is a
 * static method that ClientPayloads binds to one payload type.
 */
package com.galvatra.client.net;

import com.galvatra.anim.AnimClip;
import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.client.anim.FirstPersonCombat;
import com.galvatra.client.fx.CombatFxHandler;
import com.galvatra.client.screen.CharacterCreatorScreen;
import com.galvatra.client.screen.TrainingScreen;
import com.galvatra.config.ConfigManager;
import com.galvatra.form.FormRegistry;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.Appearance;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.race.Race;
import com.galvatra.server.PlayerManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Handles server payloads on the client. The registrations live in {@link ClientPayloads}.
 */
public final class ClientPacketHandler {
    private ClientPacketHandler() {}

    /**
     * Reloads the whole PlayerData from the packet, then mirrors race, appearance, created and
     * form into the local player's EntityVisual, so renderers that read the visual see the same
     * values as the data.
     */
    public static void syncData(Packets.SyncData packet) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player there is no PlayerData to load into, so the entire packet is
        // dropped.
        if (mc.player == null) return;
        PlayerData data = Services.PLATFORM.playerData(mc.player);
        RuntimeState runtime = data.runtime();
        boolean flying = runtime.flying;
        boolean fastFlight = runtime.fastFlight;
        // The two flight flags are saved before the load and written back after it, so a full
        // resync keeps the flight state last decoded from the flag bits by vitals or entityState.
        data.load(packet.data());
        runtime.flying = flying;
        runtime.fastFlight = fastFlight;

        EntityVisual visual = ClientState.visual(mc.player.getId());
        visual.race = data.race();
        visual.appearance = data.appearance().copy();
        visual.created = data.isCreated();
        visual.form = data.form();
    }

    public static void vitals(Packets.Vitals packet) {
        ClientState.ki = packet.ki();
        // Maxima are floored at 1 in ClientState, so a server maxKi of 0 is stored as 1.0, while
        // the cached runtime maxima below keep the raw values.
        ClientState.maxKi = Math.max(1.0F, packet.maxKi());
        ClientState.stamina = packet.stamina();
        ClientState.maxStamina = Math.max(1.0F, packet.maxStamina());
        ClientState.fatigue = packet.fatigue();
        ClientState.battlePower = packet.battlePower();
        ClientState.trainingPoints = packet.trainingPoints();
        // The same flags word is also decoded bit by bit into the runtime below.
        ClientState.flags = packet.flags();
        ClientState.chargeTicks = packet.chargeTicks();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            PlayerData data = Services.PLATFORM.playerData(mc.player);
            RuntimeState rt = data.runtime();
            // For example, flags with only FLAG_FLYING set give flying true and fastFlight false.
            rt.flying = (packet.flags() & RuntimeState.FLAG_FLYING) != 0;
            rt.fastFlight = (packet.flags() & RuntimeState.FLAG_FAST_FLIGHT) != 0;
            data.setKi(packet.ki());
            data.setStamina(packet.stamina());
            rt.cachedMaxKi = packet.maxKi();
            rt.cachedMaxStamina = packet.maxStamina();
        }
    }

    /**
     * Works for any entity id, building the appearance on the race's defaults before loading the
     * packet's tag.
     */
    public static void appearance(Packets.Appearance packet) {
        EntityVisual visual = ClientState.visual(packet.entityId());
        visual.race = Race.byOrdinal(packet.race());
        Appearance appearance = Appearance.defaultsFor(visual.race);
        appearance.load(packet.appearance());
        visual.appearance = appearance;
        // Read from the same tag, with false when the "created" key is absent.
        visual.created = packet.appearance().getBooleanOr("created", false);
    }

    /**
     * Updates the visual of any entity; when the id is the local player's, it also syncs
     * ClientState flags, the flight bits and the form in PlayerData.
     */
    public static void entityState(Packets.EntityState packet) {
        EntityVisual visual = ClientState.visual(packet.entityId());
        visual.form = packet.form();
        visual.flags = packet.flags();
        visual.kiRatio = packet.kiRatio();
        visual.mastery = packet.formMastery();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && packet.entityId() == mc.player.getId()) {
            ClientState.flags = packet.flags();
            PlayerData data = Services.PLATFORM.playerData(mc.player);
            data.runtime().flying = (packet.flags() & RuntimeState.FLAG_FLYING) != 0;
            data.runtime().fastFlight = (packet.flags() & RuntimeState.FLAG_FAST_FLIGHT) != 0;
            data.setForm(packet.form());
        }
    }

    /**
     * Starts the clip on the entity's visual at the current client tick; for the local player, the
     * first-person combat view also gets the clip and duration.
     */
    public static void anim(Packets.Anim packet) {
        EntityVisual visual = ClientState.visual(packet.entityId());
        AnimClip clip = AnimClip.byOrdinal(packet.clip());
        visual.anim.play(clip, packet.durationTicks(), packet.variant(), ClientState.clientTicks);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && packet.entityId() == mc.player.getId()) {
            FirstPersonCombat.onLocalAnim(clip, packet.durationTicks());
        }
    }

    public static void combatFx(Packets.CombatFx packet) {
        CombatFxHandler.handle(packet);
    }

    public static void forms(Packets.Forms packet) {
        FormRegistry.applyClient(packet.definitions());
    }

    public static void serverConfig(Packets.ServerConfig packet) {
        ConfigManager.applyServerConfig(packet.json());
    }

    /**
     * The creator screen always replaces the current screen; an open TrainingScreen is updated in
     * place rather than reopened; unknown screen ids are ignored.
     */
    public static void openScreen(Packets.OpenScreen packet) {
        Minecraft mc = Minecraft.getInstance();
        switch (packet.screen()) {
            case PlayerManager.SCREEN_CREATOR -> mc.gui.setScreen(new CharacterCreatorScreen(packet.data()));
            case PlayerManager.SCREEN_TRAINING -> {
                Screen current = mc.gui.screen();
                if (current instanceof TrainingScreen training) {
                    training.update(packet.data());
                } else {
                    mc.gui.setScreen(new TrainingScreen(packet.data()));
                }
            }
            default -> {}
        }
    }

    public static void clash(Packets.Clash packet) {
        // phase 2 ends the clash
        if (packet.phase() == 2) {
            // -1 marks that no clash is active; no effects are run for this phase.
            ClientState.clashId = -1;
            return;
        }
        ClientState.clashId = packet.clashId();
        ClientState.clashFirst = packet.firstId();
        ClientState.clashSecond = packet.secondId();
        ClientState.clashBalance = packet.balance();
        ClientState.clashPulse = packet.pulseTick();
        // Stamps the client tick of this update; every phase other than 2 overwrites all clash
        // fields.
        ClientState.clashUpdated = ClientState.clientTicks;
        CombatFxHandler.clashTick(packet);
    }

    public static void cinematic(Packets.Cinematic packet) {
        EntityVisual visual = ClientState.visual(packet.entityId());
        // The cinematic's start tick is recorded on the visual before the effects handler runs.
        visual.cinematicStart = ClientState.clientTicks;
        visual.cinematicTicks = packet.ticks();
        visual.cinematicFull = packet.full();
        visual.cinematicForm = packet.form();
        CombatFxHandler.cinematic(packet);
    }
}
