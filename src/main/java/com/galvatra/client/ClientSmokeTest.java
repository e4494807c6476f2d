/*
 * Runs a scripted end-to-end walkthrough from the client tick. The tick counter counts in-world
 * client ticks, and step dispatches on the exact tick number, so every action, wait and screenshot
 * is pinned to a fixed point on one timeline. Actions reach the server in three ways: packets sent
 * as a player would send them, commands queued onto the integrated server thread, and direct
 * server-side lambdas that force forms or place entities. Results gather in the shared LOG list,
 * and later ticks check them by reading client-side PlayerData and ClientState. Ticks with no
 * explicit case fall through to showcase and hairGallery, and each of those maps the global tick
 * onto its own local clock.
 */
package com.galvatra.client;

import com.galvatra.Tenkaichi;
import com.galvatra.client.input.LockOn;
import com.galvatra.client.screen.CharacterCreatorScreen;
import com.galvatra.client.screen.CharacterScreen;
import com.galvatra.client.screen.EntityPreview;
import com.galvatra.client.screen.TrainingScreen;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.entity.MasterEntity;
import com.galvatra.entity.MasterKind;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.form.TransformationSystem;
import com.galvatra.ki.SkillStyle;
import com.galvatra.ki.Techniques;
import com.galvatra.network.ActionType;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.Appearance;
import com.galvatra.player.HairStyle;
import com.galvatra.player.PlayerData;
import com.galvatra.race.Race;
import com.galvatra.server.PlayerManager;
import com.galvatra.training.Lessons;
import com.galvatra.world.Landmarks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;

/**
 * Opt-in, client-side end-to-end scenario. Plays the mod the way a player does: checks the
 * character creator opened on first join, creates a Saiyan, charges Ki, takes flight,
 * transforms and fires Kamehameha over the actual packets, all against the integrated server.
 * Screenshots are written to the game dir, and the collected results are logged at the end.
 *
 * Only runs with {@code -Dgalvatra.clientSmoke=true}. Driven entirely by the client tick,
 * one scripted step per tick, so it never sleeps.
 */
public final class ClientSmokeTest {
    /**
     * Read once when the class loads, so the system property must be set at launch; setting it
     * later has no effect.
     */
    private static final boolean ENABLED = Boolean.getBoolean("galvatra.clientSmoke");

    /**
     * Result lines gathered across the whole run and printed in one RESULT log entry when the
     * script finishes; some entries are added from lambdas that run on the server thread.
     */
    private static final List<String> LOG = new ArrayList<>();
    /**
     * Starts at -1 because tick() increments before calling step, so the first scripted step sees
     * tick 0.
     */
    private static int tick = -1;
    /**
     * Set only by the final step, after which tick() returns immediately and the counter stops
     * advancing.
     */
    private static boolean finished;

    /**
     * Position saved just before the trial starts. The post-trial distance check and the teleport
     * at the start of the beam showcase both read it, so it stays null if the run never reaches
     * the trial.
     */
    private static Vec3 trialOrigin;

    private ClientSmokeTest() {}

    public static boolean enabled() {
        return ENABLED;
    }

    /**
     * Must be called once per client tick; the tick number is the only clock, so skipping calls
     * delays every later step by the same amount.
     */
    public static void tick(Minecraft mc) {
        // The counter only advances while a player and level exist, so time spent on loading
        // screens before joining is not counted.
        if (!ENABLED || finished || mc.player == null || mc.level == null) return;
        tick++;
        // A failing step is logged and recorded as a FAIL line, and the script continues on the
        // next tick instead of aborting. Later steps may then see state that the failed step never
        // set up.
        try {
            step(mc);
        } catch (RuntimeException e) {
            Tenkaichi.LOG.error("[DBT-CLIENT] step {} failed", tick, e);
            LOG.add("FAIL step " + tick + ": " + e);
        }
    }

    /**
     * Sends the action type by its ordinal, so the client and server must share the same
     * ActionType declaration order.
     */
    private static void action(ActionType type, int arg) {
        Services.NETWORK.sendToServer(new Packets.Action(type.ordinal(), arg));
    }

    /**
     * Each entry adds a 140-tick block to the showcase and is learned as galvatra:<entry>. The
     * showcase currently spans global ticks 1052 to 1299; a second beam would push it to 1439,
     * overlapping the hair gallery and explicit cases from 1350 onward, which take precedence.
     */
    private static final String[] BEAMS = {
        "final_flash"
    };
    /**
     * Each entry adds a 100-tick block after all the beam blocks, and its label letter continues
     * after the beam letters.
     */
    private static final String[] BLASTS = {
        "big_bang_attack"
    };

    /** Forces or clears a transformation server-side. */
    private static void forceForm(Minecraft mc, String name, String formId) {
        // Without an integrated server, for example on a remote connection, nothing happens.
        var server = mc.getSingleplayerServer();
        if (server == null) return;
        // The lookup and form change are queued onto the server thread rather than run on the
        // client thread; the player is found by name each time.
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
            if (sp == null) return;
            PlayerData pd = PlayerManager.data(sp);
            // A null form id means revert; an unknown id makes FormRegistry.get return null, and
            // then nothing is done.
            if (formId == null) {
                TransformationSystem.forceRevert(sp, pd, null);
                return;
            }
            FormDefinition form = FormRegistry.get(formId, false);
            if (form != null) TransformationSystem.begin(sp, pd, form, 0, true, sp.level().getGameTime());
        });
    }

    /**
     * Same server-thread pattern as forceForm but calls begin with different arguments, and it has
     * no revert path.
     */
    private static void quickForm(Minecraft mc, String name, String formId) {
        var server = mc.getSingleplayerServer();
        if (server == null) return;
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
            FormDefinition form = FormRegistry.get(formId, false);
            if (sp != null && form != null)
                TransformationSystem.begin(sp, PlayerManager.data(sp), form, 1, false, sp.level().getGameTime());
        });
    }

    /** Applies a hair style to a preview appearance (keeping everything else) and opens the pose preview. */
    private static void previewHair(Minecraft mc, int style) {
        PlayerData data = Services.PLATFORM.playerData(mc.player);
        // Race defaults are created first and the player's saved appearance is loaded over them,
        // so the result matches the current look except for the hair style set next.
        Appearance preview = Appearance.defaultsFor(Race.SAIYAN);
        preview.load(data.appearance().save());
        preview.hairStyle = style;
        // Both preview fields are set before the screen opens; hairGallery clears them once the
        // gallery ends.
        ClientState.preview = preview;
        ClientState.previewRace = Race.SAIYAN;
        mc.gui.setScreen(new PosePreview(25f));
    }

    /**
     * Order here sets the shot order and the gallery length: five styles at three ticks each cover
     * local ticks 12 to 26, with cleanup at 27.
     */
    private static final HairStyle[] SSJ2_HAIR = {
        HairStyle.GOKU, HairStyle.GOHAN, HairStyle.VEGETA, HairStyle.TRUNKS, HairStyle.YAMCHA
    };

    /**
     * t is the global tick minus 1310, so the gallery spans global ticks 1310 to 1337. It is
     * called on every default tick and ignores any t outside its windows, including negative
     * values.
     */
    private static void hairGallery(Minecraft mc, String name, int t) {
        if (t == 0) {
            mc.gui.setScreen(null);
            // The 12-tick gap before the first preview leaves the queued form change time to
            // apply.
            quickForm(mc, name, "galvatra:super_saiyan_2");
        } else if (t >= 12 && t < 12 + SSJ2_HAIR.length * 3) {
            // Worked example: t = 17 gives i = (17 - 12) / 3 = 1, so GOHAN; (17 - 12) % 3 = 2 is
            // the capture tick, and the shot is named from that style's id.
            int i = (t - 12) / 3;
            HairStyle style = SSJ2_HAIR[i];
            // Three ticks per hair: open the preview, wait a tick, then capture.
            if ((t - 12) % 3 == 0) previewHair(mc, style.ordinal());
            else if ((t - 12) % 3 == 2) shot(mc, "21_ssj2_" + style.id());
        } else if (t == 12 + SSJ2_HAIR.length * 3) {
            // Runs one tick after the last capture, clearing the preview fields, closing the
            // screen and reverting the form through forceForm.
            ClientState.preview = null;
            ClientState.previewRace = null;
            mc.gui.setScreen(null);
            forceForm(mc, name, null);
        }
    }

    /**
     * Beam and blast showcase: after an 8-tick setup, one block of 140 ticks per beam and
     * 100 ticks per blast, each charging, firing and capturing screenshots.
     */
    private static void showcase(Minecraft mc, String name, int t) {
        // With one beam and one blast: beamsEnd = 8 + 140 = 148 and blastsEnd = 148 + 100 = 248,
        // so local ticks 0 to 247 are active.
        int beamsEnd = 8 + BEAMS.length * 140;
        int blastsEnd = beamsEnd + BLASTS.length * 100;
        // t is the global tick minus 1052, so this range maps to global ticks 1052 to 1299.
        if (t < 0 || t >= blastsEnd) return;
        if (t == 0) {
            mc.gui.setScreen(null);
            // Returns the player to where the trial started; it is skipped if the trial step never
            // ran.
            if (trialOrigin != null) {
                command(mc, String.format(Locale.ROOT, "tp %s %.2f %.2f %.2f",
                        name, trialOrigin.x, trialOrigin.y, trialOrigin.z));
            }
            for (String beam : BEAMS) command(mc, "tenkaichi learn " + name + " galvatra:" + beam);
            for (String blast : BLASTS) command(mc, "tenkaichi learn " + name + " galvatra:" + blast);
            return;
        }
        if (t == 2) {
            action(ActionType.FLIGHT_TOGGLE, 0);
            return;
        }
        // Ticks 1, 3 and 4 to 7 are idle so the teleport, learn commands and flight toggle can
        // settle before the first beam.
        if (t < 8) return;
        // Worked example: t = 60 gives index 0 and phase 52, which is the first-person fire shot
        // of final_flash.
        int index = (t - 8) / 140;
        int phase = (t - 8) % 140;
        if (index < BEAMS.length) {
            String beam = BEAMS[index];
            String key = "galvatra:" + beam;
            // Label letters follow the entry index: 'a' + 0 gives "18a_final_flash".
            String label = "18" + (char) ('a' + index) + "_" + beam;
            // Phases not listed are idle ticks. The 14-tick gap between the press at 4 and the
            // preview at 18 lets the charge build. Each preview opens two ticks before its shot
            // and closes one tick after it.
            switch (phase) {
                case 0 -> {
                    command(mc, "tenkaichi restore " + name);
                    // The beam is put into skill slot 0, which is the slot the press and release
                    // actions below use.
                    Services.NETWORK.sendToServer(new Packets.AssignSlot(0, key));
                }
                case 4 -> action(ActionType.SKILL_PRESS, 0);
                case 18 -> mc.gui.setScreen(new PosePreview(25f));
                case 20 -> {
                    // The style decoded from ClientState.flags is recorded alongside the charge
                    // shot.
                    LOG.add(label + " style " + SkillStyle.fromFlags(ClientState.flags));
                    shot(mc, label + "_charge");
                }
                case 21 -> {
                    mc.gui.setScreen(null);
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                }
                case 25 -> shot(mc, label + "_charge_fp");
                case 26 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                // Releasing at phase 40 gives the beam a 36-tick hold after the press at phase 4.
                case 40 -> action(ActionType.SKILL_RELEASE, 0);
                case 46 -> mc.gui.setScreen(new PosePreview(25f));
                case 48 -> shot(mc, label + "_fire");
                case 49 -> {
                    mc.gui.setScreen(null);
                    mc.options.setCameraType(CameraType.FIRST_PERSON);
                }
                case 50 -> shot(mc, label + "_beam");
                case 52 -> shot(mc, label + "_fire_fp");
                case 53 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                default -> {}
            }
            return;
        }
        // Once all beam blocks are used up, the local tick is rebased at beamsEnd. Example: t =
        // 158 gives blastIndex 0 and blastPhase 10, the fire shot.
        int blastIndex = (t - beamsEnd) / 100;
        int blastPhase = (t - beamsEnd) % 100;
        if (t < beamsEnd || blastIndex >= BLASTS.length) return;
        String blast = BLASTS[blastIndex];
        // Blast letters continue after the beams: 'a' + 1 + 0 gives "18b_big_bang_attack".
        String label = "18" + (char) ('a' + BEAMS.length + blastIndex) + "_" + blast;
        switch (blastPhase) {
            case 0 -> {
                command(mc, "tenkaichi restore " + name);
                Services.NETWORK.sendToServer(new Packets.AssignSlot(0, "galvatra:" + blast));
            }
            // Pitching the view down by 55 degrees before the press aims the blast at the ground;
            // the crater shot comes 49 ticks after the release, and the pitch is reset a tick
            // later.
            case 5 -> mc.player.setXRot(55f);
            case 6 -> action(ActionType.SKILL_PRESS, 0);
            case 10 -> shot(mc, label + "_fire");
            case 11 -> action(ActionType.SKILL_RELEASE, 0);
            case 60 -> shot(mc, label + "_crater");
            case 61 -> mc.player.setXRot(0f);
            default -> {}
        }
    }

    /**
     * Teleports the player to a landmark at an offset (dx, dy, dz from its base), facing a
     * point (lx, ly, lz) relative to the same base.
     */
    private static void tour(Minecraft mc, String name, String landmark, int dx, int dy, int dz,
                             int lx, int ly, int lz) {
        // A missing landmark is logged, and the teleport is skipped.
        BlockPos base = Landmarks.sites().get(landmark);
        if (base == null) {
            LOG.add("missing landmark " + landmark);
            return;
        }
        // Both the position and the facing point are absolute coordinates computed from the base.
        // Example: kame_house with offsets 5, 4, 12 and look 1, 5, -4 puts the player at base +
        // (5, 4, 12) facing base + (1, 5, -4).
        command(mc, String.format(Locale.ROOT, "tp %s %d %d %d facing %d %d %d",
                name, base.getX() + dx, base.getY() + dy, base.getZ() + dz,
                base.getX() + lx, base.getY() + ly, base.getZ() + lz));
    }

    private static void command(Minecraft mc, String command) {
        // Commands run on the server thread with the server's own command source, not the
        // player's, so they do not depend on the player's permission level; with no integrated
        // server they are dropped silently.
        var server = mc.getSingleplayerServer();
        if (server != null) server.execute(() ->
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
    }

    /**
     * The LOG line is added as soon as the capture is requested, so it does not show whether the
     * file was written; only the callback's log message reports the outcome.
     */
    private static void shot(Minecraft mc, String name) {
        // Files are named dbt_<name>.png under the game directory, and the rendered main target is
        // captured.
        Screenshot.grab(mc.gameDirectory, "dbt_" + name + ".png", mc.gameRenderer.mainRenderTarget(), 1,
                message -> Tenkaichi.LOG.info("[DBT-CLIENT] screenshot {}: {}", name, message.getString()));
        LOG.add("shot " + name);
    }

    /**
     * Returns the first of the PlayerData.SKILL_SLOTS slots holding kamehameha, or -1; callers
     * skip the press or release on -1.
     */
    private static int kamehamehaSlot(PlayerData data) {
        for (int i = 0; i < PlayerData.SKILL_SLOTS; i++) {
            if ("galvatra:kamehameha".equals(data.skillInSlot(i))) return i;
        }
        return -1;
    }

    /** Full-screen rendering of the player's pose, openable and closable between phases. */
    private static final class PosePreview extends Screen {
        /**
         * Horizontal rotation passed to EntityPreview.draw; every caller here uses 25.
         */
        private final float yaw;

        PosePreview(float yaw) {
            super(Component.empty());
            this.yaw = yaw;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
            // The current player is drawn afresh on every frame, so the preview follows pose and
            // form changes while it is open.
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                EntityPreview.draw(g, 0, 0, width, height, 70, yaw, -5f, 1f, mc.player);
            }
        }

        /**
         * Returning false keeps the integrated server running while the screen is open; a pause
         * screen would halt server ticks and desynchronise the scripted timeline.
         */
        @Override
        public boolean isPauseScreen() {
            return false;
        }
    }

    /**
     * Dispatches on the exact tick value: each case fires once, and the gaps between cases are the
     * waits that let packets, commands and effects take hold.
     */
    private static void step(Minecraft mc) {
        String name = mc.player.getName().getString();
        // Read on the client side, so the checks below reflect what the client holds at that tick.
        PlayerData data = Services.PLATFORM.playerData(mc.player);
        switch (tick) {
            case 2 -> {
                // Keep the world quiet so the showcase shots stay uncluttered.
                command(mc, "kill @e[type=galvatra:saiyan_raider]");
                command(mc, "kill @e[type=minecraft:husk]");
                command(mc, "difficulty peaceful");
            }
            // Difficulty is set back to normal 28 ticks after the world was made peaceful.
            case 30 -> command(mc, "difficulty normal");
            case 40 -> {
                // The creator is expected to have opened on its own on first join.
                boolean open = mc.gui.screen() instanceof CharacterCreatorScreen;
                LOG.add("creator opened on first join: " + open);
                Tenkaichi.LOG.info("[DBT-CLIENT] creator opened on first join: {}", open);
                shot(mc, "01_creator");
            }
            case 60 -> {
                // Fill the creator as a player would, then create over the real packet.
                Appearance app = Appearance.defaultsFor(Race.SAIYAN);
                app.hairStyle = HairStyle.GOKU.ordinal();
                app.auraColor = 0xE8F4FF;
                app.outfit = 0;
                // The argument order must match the CreateCharacter constructor field by field;
                // race is sent as its ordinal.
                Services.NETWORK.sendToServer(new Packets.CreateCharacter(
                        Race.SAIYAN.ordinal(), app.presentation, 1f, app.build, app.skinColor, app.eyeStyle, app.eyeColor, app.eyebrowStyle, app.hairStyle, app.hairColor,
                        app.expression, app.voice, app.auraColor, app.outfit,
                        app.outfitPrimary, app.outfitSecondary, app.featureColor, true, false));
                mc.gui.setScreen(null);
                // Freeze a clear day for consistent lighting in the shots.
                command(mc, "time set day");
                command(mc, "weather clear");
                // Stopping time keeps the day frozen for all later shots.
                command(mc, "gamerule advance_time false");
                // Clear hostile mobs before shooting.
                command(mc, "kill @e[type=galvatra:saiyan_raider]");
                command(mc, "kill @e[type=minecraft:husk]");
            }
            case 80 -> {
                for (String stat : new String[] {
                    "strength", "defense", "constitution", "ki_control", "ki_capacity", "ki_output", "speed", "agility", "stamina", "martial_arts", "spirit",
                    "potential",
                }) {
                    // Each of the twelve listed stats is set separately, one command per stat.
                    command(mc, "tenkaichi setstat " + name + " " + stat + " 30");
                }
                command(mc, "tenkaichi learn " + name + " galvatra:kamehameha");
                command(mc, "tenkaichi unlockform " + name + " galvatra:super_saiyan");
                command(mc, "tenkaichi restore " + name);
                command(mc, "give " + name + " galvatra:senzu_bean 8");
                command(mc, "give " + name + " galvatra:master_spawn_egg");
                command(mc, "give " + name + " galvatra:saiyan_raider_spawn_egg");
                // Third-person so the aura and the forms read clearly in the shots.
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            }
            case 110 -> {
                // Checked 30 ticks after the setup commands so the server-side changes have time
                // to show on the client.
                LOG.add("character created client-side: " + data.isCreated() + " race=" + data.race().id());
                Tenkaichi.LOG.info("[DBT-CLIENT] character created: {} race {} skills {}",
                        data.isCreated(), data.race().id(), data.skills());
                shot(mc, "02_character_hud");
                // Record the chest/legs/feet the character is wearing.
                LOG.add("outfit equipped: "
                        + mc.player.getItemBySlot(EquipmentSlot.CHEST).getItem()
                        + ", " + mc.player.getItemBySlot(EquipmentSlot.LEGS).getItem()
                        + ", " + mc.player.getItemBySlot(EquipmentSlot.FEET).getItem());
            }
            case 120 -> action(ActionType.CHARGE_START, 0);
            case 150 -> shot(mc, "03_ki_charge_aura");
            case 160 -> action(ActionType.CHARGE_END, 0);
            case 170 -> action(ActionType.FLIGHT_TOGGLE, 0);
            // The impulse is applied to the client player every five ticks, four times in all.
            case 175, 180, 185, 190 ->
                // A few upward impulses to lift the player off the ground while flying.
                mc.player.setDeltaMovement(new Vec3(0, 0.5, 0));
            case 200 -> {
                // The flying flag is read 30 ticks after the toggle.
                LOG.add("flying after toggle: " + data.runtime().flying);
                Tenkaichi.LOG.info("[DBT-CLIENT] flying: {}", data.runtime().flying);
                shot(mc, "04_flight");
            }
            case 220 -> action(ActionType.TRANSFORM_UP, 0);
            case 227 -> shot(mc, "05a_ssj_face_closeup");
            case 361 -> shot(mc, "05g_ssj_reveal");
            case 385 -> {
                LOG.add("form after transformation: " + data.form());
                Tenkaichi.LOG.info("[DBT-CLIENT] form: {}", data.form());
                shot(mc, "06_super_saiyan");
            }
            case 430 -> {
                // NPC showcase around the transformed player: a raider far ahead, a master to
                // the side, and masters of kinds 1 to 3 lined up next to it.
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                // The look vector is flattened to the horizontal plane and normalised so the
                // spawns sit at the player's height instead of along the pitch.
                Vec3 look = mc.player.getLookAngle().multiply(1, 0, 1).normalize();
                // Example: facing +Z, the raider lands 30 blocks ahead at player z + 30.
                Vec3 raiderPos = mc.player.position().add(look.scale(30));
                command(mc, String.format(Locale.ROOT,
                        "summon galvatra:saiyan_raider %.1f %.1f %.1f {NoAI:1b,NoGravity:1b}",
                        raiderPos.x, mc.player.getY(), raiderPos.z));
                // Crossing the horizontal look with straight up gives the perpendicular; facing +Z
                // it is (-1, 0, 0), so the master stands 5 blocks along -X.
                Vec3 masterPos = mc.player.position().add(
                        look.cross(new Vec3(0, 1, 0)).scale(5));
                command(mc, String.format(Locale.ROOT,
                        "summon galvatra:master %.1f %.1f %.1f {NoGravity:1b}",
                        masterPos.x, mc.player.getY(), masterPos.z));
                // Kinds 1 to 3 are spaced 2.2, 4.4 and 6.6 blocks ahead of that master.
                for (int k = 1; k <= 3; k++) {
                    Vec3 p = masterPos.add(look.scale(2.2 * k));
                    command(mc, String.format(Locale.ROOT,
                            "summon galvatra:master %.1f %.1f %.1f {NoGravity:1b,master_kind:%d}",
                            p.x, mc.player.getY(), p.z, k));
                }
            }
            case 460 -> shot(mc, "07_npcs");
            case 470 -> {
                // Lock-on is engaged before the beam so the charge ticks below aim at the target;
                // its result is logged straight away.
                LockOn.toggle();
                LOG.add("locked target: " + LockOn.target());
            }
            case 480 -> {
                // The slot is looked up again at each use instead of being stored; all three
                // lookups use the same scan.
                int k = kamehamehaSlot(data);
                LOG.add("kamehameha slot: " + k);
                if (k >= 0) action(ActionType.SKILL_PRESS, k);
            }
            case 496 -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            case 504 -> {
                // Selecting hotbar slot 8 takes effect before the first-person view is shown.
                mc.player.getInventory().setSelectedSlot(8);
                mc.options.setCameraType(CameraType.FIRST_PERSON);
            }
            case 511 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            case 528 -> shot(mc, "08_kamehameha_charge");
            case 530 -> {
                int k = kamehamehaSlot(data);
                if (k >= 0) action(ActionType.SKILL_RELEASE, k);
            }
            case 531 -> {
                // Break the lock and turn away so the shot follows the beam from behind.
                LockOn.release();
                // Turning 70 degrees after the release keeps the beam in view from behind rather
                // than head-on.
                mc.player.setYRot(mc.player.getYRot() + 70f);
                mc.player.setXRot(10f);
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
            case 535 -> shot(mc, "09_kamehameha_fire");
            case 536 -> {
                // Deterministic counter: the nearest raider fires a ki beam back at the player.
                var server = mc.getSingleplayerServer();
                if (server != null) server.execute(() -> {
                    // Runs on the server thread; the raider is the first result of the area query,
                    // which looks 40 blocks around the player.
                    ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
                    if (sp == null) return;
                    List<RaiderEntity> raiders =
                            sp.level().getEntitiesOfClass(RaiderEntity.class,
                                    sp.getBoundingBox().inflate(40));
                    if (!raiders.isEmpty()) {
                        var raider = raiders.getFirst();
                        raider.lookAtPoint(sp.getEyePosition());
                        // The raider is turned toward the player's eye position first, so the new
                        // beam heads back along the player's line.
                        sp.level().addFreshEntity(KiBeamEntity.create(
                                sp.level(), raider, Techniques.RAIDER_CANNON, 0.8));
                        LOG.add("raider counter beam fired");
                    }
                });
            }
            case 546 -> shot(mc, "10b_beam_clash_side");
            case 552 -> {
                // A clash counts as active when ClientState.clashId is zero or more.
                LOG.add("beam clash active on client: " + (ClientState.clashId >= 0)
                        + " balance " + ClientState.clashBalance);
                Tenkaichi.LOG.info("[DBT-CLIENT] beam clash active: {} balance {}",
                        ClientState.clashId >= 0, ClientState.clashBalance);
                shot(mc, "10_beam_clash");
            }
            // Feed the clash through the real input path.
            case 558, 566 -> action(ActionType.CLASH_PULSE, 0);
            case 568 -> {
                int k = kamehamehaSlot(data);
                if (k >= 0) action(ActionType.SKILL_RELEASE, k);
                // Releasing the beam and removing every raider ends the clash before the melee
                // setup.
                command(mc, "kill @e[type=galvatra:saiyan_raider]");
            }
            case 574 -> {
                // Close-range combat: a raider just ahead of the player for the melee combo.
                Vec3 look = mc.player.getLookAngle().multiply(1, 0, 1).normalize();
                // The raider is placed 3 blocks ahead on the flattened look vector, at the
                // player's height.
                Vec3 pos = mc.player.position().add(look.scale(3));
                command(mc, String.format(Locale.ROOT,
                        "summon galvatra:saiyan_raider %.1f %.1f %.1f {NoAI:1b,NoGravity:1b}",
                        pos.x, mc.player.getY(), pos.z));
            }
            case 576 -> {
                // Stance argument 1 enters the stance; the cleanup step later sends argument 0.
                action(ActionType.COMBAT_STANCE, 1);
                // Move the player to within striking distance of the nearest raider.
                var server = mc.getSingleplayerServer();
                if (server != null) server.execute(() -> {
                    ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
                    if (sp == null) return;
                    List<RaiderEntity> raiders =
                            sp.level().getEntitiesOfClass(RaiderEntity.class,
                                    sp.getBoundingBox().inflate(40));
                    LOG.add("raiders near after beam: " + raiders.size());
                    if (!raiders.isEmpty()) {
                        var raider = raiders.getFirst();
                        // The player stands 2.2 blocks short of the raider on the line between
                        // them. Example: player at x = 0 and raider at x = 3 gives dir (1, 0, 0)
                        // and stand x = 0.8.
                        Vec3 dir = raider.position().subtract(sp.position()).normalize();
                        Vec3 stand = raider.position().subtract(dir.scale(2.2));
                        sp.teleportTo(stand.x, raider.getY(), stand.z);
                    }
                });
            }
            // Five light attacks six ticks apart, except eight ticks before the last, with shots
            // taken mid-combo and after the switch to first person.
            case 580, 586, 592, 598, 606 -> action(ActionType.LIGHT_ATTACK, 0);
            case 588 -> shot(mc, "11_melee_combo");
            case 600 -> {
                mc.player.getInventory().setSelectedSlot(8);
                mc.options.setCameraType(CameraType.FIRST_PERSON);
            }
            case 608 -> shot(mc, "11b_first_person_punch");
            case 612 -> mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // The menu opens on page 2 and is captured ten ticks later.
            case 620 -> mc.gui.setScreen(new CharacterScreen(2));
            case 630 -> shot(mc, "12_character_menu");
            case 635 -> {
                mc.gui.setScreen(null);
                // The form drop, the stance exit and the raider removal all happen on the same
                // tick as the screen closes.
                action(ActionType.TRANSFORM_DOWN, 0);
                action(ActionType.COMBAT_STANCE, 0);
                command(mc, "kill @e[type=galvatra:saiyan_raider]");
            }
            case 640 -> {
                // Raising every stat to 160 and restoring come before the chain of upward
                // transformations that follows.
                command(mc, "tenkaichi setstat " + name + " all 160");
                command(mc, "tenkaichi restore " + name);
            }
            case 646 -> action(ActionType.TRANSFORM_UP, 1); // Super Saiyan → Super Saiyan 2
            case 662 -> {
                LOG.add("form after second transformation: " + data.form());
                shot(mc, "12b_super_saiyan_2");
                // Restoring between the two upward transformations means the second one does not
                // depend on what the first used up.
                command(mc, "tenkaichi restore " + name);
            }
            case 666 -> action(ActionType.TRANSFORM_UP, 1); // Super Saiyan 2 → Super Saiyan 3
            case 684 -> {
                LOG.add("form after third transformation: " + data.form());
                LOG.add("skills after unlocks: " + new TreeSet<>(data.skills()));
                shot(mc, "12c_super_saiyan_3");
            }
            // Three downward steps, four ticks apart, to drop back from the highest form reached.
            case 690, 694, 698 -> action(ActionType.TRANSFORM_DOWN, 0);
            case 700 -> {
                command(mc, "tenkaichi learn " + name + " galvatra:kaioken");
                command(mc, "tenkaichi restore " + name);
            }
            case 704 -> action(ActionType.KAIOKEN, 0);
            case 716 -> {
                // The level is decoded from the entity flags the client holds for the player;
                // battle power comes from ClientState.
                LOG.add("kaioken level after first press: "
                        + KaiokenSystem.fromFlags(ClientState.forEntity(mc.player).flags)
                        + " bp " + ClientState.battlePower);
                shot(mc, "14a_kaioken");
            }
            case 720 -> action(ActionType.KAIOKEN, 0);
            case 726 -> {
                LOG.add("kaioken level after second press: "
                        + KaiokenSystem.fromFlags(ClientState.forEntity(mc.player).flags)
                        + " bp " + ClientState.battlePower);
                command(mc, "tenkaichi restore " + name);
            }
            case 730 -> action(ActionType.TRANSFORM_UP, 1); // Super Saiyan → Super Saiyan 2, to stack with Kaioken
            case 746 -> action(ActionType.KAIOKEN, 0);      // Kaioken on top of Super Saiyan 2
            case 758 -> {
                LOG.add("form with kaioken: " + data.form() + " level "
                        + KaiokenSystem.fromFlags(ClientState.forEntity(mc.player).flags)
                        + " bp " + ClientState.battlePower);
                shot(mc, "14b_super_saiyan_kaioken");
            }
            case 762, 766 -> action(ActionType.TRANSFORM_DOWN, 0); // drop Kaioken then Super Saiyan 2
            case 772 -> {
                // Start a trial; the origin is saved to check the return position afterwards.
                command(mc, "tenkaichi restore " + name);
                // The position is taken on the client before the start command is queued, so it is
                // the pre-trial spot.
                trialOrigin = mc.player.position();
                LOG.add(String.format(Locale.ROOT, "trial origin %.2f %.2f %.2f in %s",
                        trialOrigin.x, trialOrigin.y, trialOrigin.z, mc.player.level().dimension().identifier()));
                // The trial named sacred_water is started; the return check later also tests
                // whether the sacred_water skill was gained.
                command(mc, "tenkaichi trial start " + name + " sacred_water");
            }
            case 790 -> {
                LOG.add("trial dimension: " + mc.player.level().dimension().identifier());
                shot(mc, "15a_trial_countdown");
            }
            case 885 -> {
                // Counted on the client level, so only opponents the client has loaded within 24
                // blocks appear.
                List<MasterEntity> opponents = mc.level.getEntitiesOfClass(
                        MasterEntity.class,
                        mc.player.getBoundingBox().inflate(24));
                LOG.add("trial opponents near: " + opponents.size()
                        + (opponents.isEmpty() ? "" : " kind " + opponents.get(0).kind() + " distance "
                        + String.format(Locale.ROOT, "%.1f", opponents.get(0).distanceTo(mc.player))));
                mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            }
            case 887 -> {
                shot(mc, "15b_trial_fight");
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
            // The trial is ended as a win; the return state is checked 15 ticks later.
            case 890 -> command(mc, "tenkaichi trial end " + name + " win");
            case 905 -> {
                Vec3 back = mc.player.position();
                // The distance is reported as -1.0 when no origin was saved; it is near zero when
                // the player was put back where they started.
                LOG.add(String.format(Locale.ROOT, "after trial %.2f %.2f %.2f in %s, origin distance %.3f, sacred water %s",
                        back.x, back.y, back.z, mc.player.level().dimension().identifier(),
                        trialOrigin == null ? -1.0 : back.distanceTo(trialOrigin),
                        data.hasSkill("galvatra:sacred_water")));
                shot(mc, "15c_trial_return");
                // Clear any title left on screen by the trial.
                command(mc, "title " + name + " clear");
                mc.options.setCameraType(CameraType.FIRST_PERSON);
                command(mc, "tenkaichi restore " + name);
                // Flight is toggled again here after the earlier toggles, before the landmark
                // tour.
                action(ActionType.FLIGHT_TOGGLE, 0);
            }
            // Each landmark gets a teleport, then a shot 25 to 30 ticks later so terrain can load.
            case 910 -> tour(mc, name, "kame_house", 5, 4, 12, 1, 5, -4);
            case 940 -> shot(mc, "16a_kame_house");
            case 945 -> tour(mc, name, "korin_tower", 14, 2, 8, 0, 4, -6);
            case 975 -> shot(mc, "16b_korin_tower_top");
            case 980 -> tour(mc, name, "kami_lookout", 0, -6, 42, 0, -4, -8);
            case 1010 -> shot(mc, "16c_kami_lookout");
            case 1015 -> tour(mc, name, "kami_lookout", 26, 6, 20, 0, 4, -8);
            case 1040 -> shot(mc, "16d_kami_palace");
            case 1044 -> {
                // Build the Karin lesson menu locally and open the training screen with it.
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                LOG.add("landmarks: " + Landmarks.sites());
                CompoundTag menu = new CompoundTag();
                menu.putString("mode", "menu");
                // A master id of -1 is stored; the menu is built on the client for Karin instead
                // of being received from a master.
                menu.putInt("master", -1);
                menu.putInt("kind", MasterKind.KARIN.ordinal());
                menu.putLong("tp", data.trainingPoints());
                ListTag lessons = new ListTag();
                for (Lessons.Lesson lesson : Lessons.forMaster(MasterKind.KARIN)) {
                    CompoundTag entry = new CompoundTag();
                    entry.putString("id", lesson.id());
                    // A lesson is marked DONE once its skill is already known, otherwise AVAILABLE.
                    entry.putInt("state", data.hasSkill(lesson.skill()) ? Lessons.DONE : Lessons.AVAILABLE);
                    entry.putInt("price", lesson.price());
                    entry.putBoolean("trial", lesson.trial());
                    entry.putLong("bp", lesson.battlePower());
                    lessons.add(entry);
                }
                menu.put("lessons", lessons);
                // The screen stays open until global tick 1350, across the whole showcase and hair
                // gallery, which close it at their own starts.
                mc.gui.setScreen(new TrainingScreen(menu));
            }
            case 1048 -> shot(mc, "17_master_lessons");
            // Back to Kame House for the aura-over-water shot.
            case 1350 -> {
                mc.gui.setScreen(null);
                BlockPos kame = Landmarks.sites().get("kame_house");
                // Skipped when kame_house is missing; the last two numbers set yaw 180 and pitch
                // 10.
                if (kame != null)
                    command(mc, "tp " + name + " " + (kame.getX() + 0.5) + " " + (kame.getY() - 1.6)
                            + " " + (kame.getZ() + 26.5) + " 180 10");
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
            case 1354 -> action(ActionType.CHARGE_START, 0);
            case 1364 -> shot(mc, "25_aura_over_water");
            case 1366 -> action(ActionType.CHARGE_END, 0);
            case 1370 -> {
                mc.gui.setScreen(null);
                // Setting finished first stops any further tick from running a step before the
                // client shuts down.
                finished = true;
                Tenkaichi.LOG.info("[DBT-CLIENT] RESULT {}", LOG);
                // The client is stopped after the results are logged, so the run ends by itself.
                mc.stop();
            }
            // Both helpers run on every unmatched tick and each ignores ticks outside its own
            // window; explicit cases always win, so helper ticks that coincide with a case are
            // skipped.
            default -> { showcase(mc, name, tick - 1052); hairGallery(mc, name, tick - 1310); }
        }
    }
}
