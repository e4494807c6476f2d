/*
 * When started with the marketing property, runs a timed script once a player and level exist,
 * then stops the game. On the first in-world tick it records the player's name and has build()
 * fill a tick-indexed map of actions. Each later tick advances a counter, runs the action stored
 * for that tick, and calls mc.stop() once the counter reaches end. Helpers queue commands and form
 * changes onto the integrated server's thread, send packets for character creation, slot
 * assignment and actions, and save screenshots from the main render target. Every server-side step
 * targets the player through the shared name field.
 */
package com.galvatra.client;

import com.galvatra.Tenkaichi;
import com.galvatra.client.input.LockOn;
import com.galvatra.client.screen.CharacterCreatorScreen;
import com.galvatra.client.screen.CharacterScreen;
import com.galvatra.client.screen.EntityPreview;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.TransformationSystem;
import com.galvatra.ki.Techniques;
import com.galvatra.network.ActionType;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.Appearance;
import com.galvatra.player.HairStyle;
import com.galvatra.player.PlayerData;
import com.galvatra.race.Race;
import com.galvatra.server.PlayerManager;
import com.galvatra.world.Landmarks;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * A scripted tour that takes marketing screenshots once a player is in a world, then stops the game.
 *
 * <p>Inert unless the JVM launches with {@code -Dgalvatra.marketing=true}. Commands and
 * server-side effects (summoning, a form flip) are driven through the integrated server; the
 * screenshots are taken from the client's main render target.
 *
 * <p>Each entry in {@link #STEPS} is an action run at a fixed tick.
 */
public final class MarketingCapture {
    /**
     * Read once at class load through Boolean.getBoolean, so the property must be set when the JVM
     * starts; setting it later changes nothing.
     */
    private static final boolean ENABLED = Boolean.getBoolean("galvatra.marketing");

    /**
     * Keyed by tick. at() chains steps that share a tick instead of replacing the earlier one.
     */
    private static final Map<Integer, Consumer<Minecraft>> STEPS = new TreeMap<>();
    /**
     * -1 means the script has not been built yet; the first in-world call builds it, and the
     * increment that follows moves the counter to 0.
     */
    private static int tick = -1;
    /**
     * Last tick of the script, set at the end of build(); reaching it stops the game.
     */
    private static int end;
    /**
     * Latch that makes tick() a no-op after the stop, so mc.stop() is called only once.
     */
    private static boolean finished;
    /**
     * Captured before build() runs; the lambdas read it when they run and use it as the target of
     * every command.
     */
    private static String name = "";

    private MarketingCapture() {}

    public static boolean enabled() {
        return ENABLED;
    }

    public static void tick(Minecraft mc) {
        if (!ENABLED || finished) {
            return;
        }
        // The counter only advances while both player and level are present, so pauses outside a
        // world do not use up scheduled ticks.
        if (mc.player == null || mc.level == null) {
            return;
        }
        if (tick < 0) {
            name = mc.player.getName().getString();
            build();
        }
        tick++;

        Consumer<Minecraft> step = STEPS.get(tick);
        if (step != null) {
            // A failing step is logged and skipped, so later steps and the final stop still run on
            // schedule.
            try {
                step.accept(mc);
            } catch (RuntimeException e) {
                Tenkaichi.LOG.error("[DBT-MARKETING] step {} failed", tick, e);
            }
        }
        if (tick >= end) {
            finished = true;
            Tenkaichi.LOG.info("[DBT-MARKETING] DONE");
            mc.stop();
        }
    }

    /**
     * merge with andThen runs steps that share a tick in the order they were scheduled. Returns t
     * so callers can keep their running tick.
     */
    private static int at(int t, Consumer<Minecraft> step) {
        STEPS.merge(t, step, Consumer::andThen);
        return t;
    }

    private static void build() {
        // Ticks 0 and 1 carry no step, so setup first runs on the third in-world tick.
        int t = 2;

        // Setup: peaceful, a fixed clock and clear weather, no leftover Raiders, then a Saiyan.
        at(t, mc -> {
            command(mc, "difficulty peaceful");
            command(mc, "time set 6000");
            command(mc, "weather clear");
            // Freezing time and weather keeps the lighting identical across every shot.
            command(mc, "gamerule advance_time false");
            command(mc, "gamerule advance_weather false");
            command(mc, "kill @e[type=galvatra:saiyan_raider]");
        });
        at(t + 10, mc -> {
            // Starts from the Saiyan defaults and overrides only hair and outfit; the packet takes
            // the fields positionally, so their order must match the constructor.
            Appearance appearance = Appearance.defaultsFor(Race.SAIYAN);
            appearance.hairStyle = HairStyle.GOKU.ordinal();
            appearance.outfit = 0;
            Services.NETWORK.sendToServer(new Packets.CreateCharacter(
                    Race.SAIYAN.ordinal(), appearance.presentation, 1f, appearance.build,
                    appearance.skinColor, appearance.eyeStyle, appearance.eyeColor,
                    appearance.eyebrowStyle, appearance.hairStyle, appearance.hairColor,
                    appearance.expression, appearance.voice, appearance.auraColor, appearance.outfit,
                    appearance.outfitPrimary, appearance.outfitSecondary, appearance.featureColor,
                    true, false));
            // Closes whatever screen is open so the later shots frame the world.
            mc.gui.setScreen(null);
        });
        at(t + 20, mc -> {
            // Sets each of the twelve listed stats to 60, then teaches four techniques, all by
            // command with the captured name.
            for (String stat : new String[]{"strength", "defense", "constitution", "ki_control",
                    "ki_capacity", "ki_output", "speed", "agility", "stamina",
                    "martial_arts", "spirit", "potential"}) {
                command(mc, "tenkaichi setstat " + name + " " + stat + " 60");
            }
            for (String skill : new String[]{"kamehameha", "final_flash", "big_bang_attack", "kaioken"}) {
                command(mc, "tenkaichi learn " + name + " galvatra:" + skill);
            }
            command(mc, "tenkaichi restore " + name);
            hideHud(mc, true);
        });
        // Resets t to an absolute tick, independent of the setup offsets above.
        t = 40;

        // Hero shot near Korin Tower, then the camera turned to face the player.
        at(t, mc -> stage(mc, "korin_tower", -18, 14, 135f));
        at(t + 30, mc -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT));

        // Transformations, each filmed at three moments and then as a full-figure preview.
        t = transformation(80, "galvatra:super_saiyan", "ssj",
                new int[]{7, 51, 141}, new String[]{"face", "rocks", "reveal"});

        t = transformation(t, "galvatra:super_saiyan_2", "ssj2",
                new int[]{33, 50, 141}, new String[]{"backdrop", "streak", "reveal"});

        t = transformation(t, "galvatra:super_saiyan_3", "ssj3",
                new int[]{48, 86, 159}, new String[]{"clouds", "hair", "reveal"});

        // Kaioken while charging, filmed on the preview screen.
        at(t, mc -> { command(mc, "tenkaichi restore " + name); action(ActionType.KAIOKEN, 0); });
        at(t + 10, mc -> action(ActionType.KAIOKEN, 0));
        at(t + 14, mc -> action(ActionType.CHARGE_START, 0));
        // The preview opens four ticks before the shot so it has rendered by then.
        at(t + 36, mc -> mc.gui.setScreen(new Preview(20f)));
        at(t + 40, mc -> { shot(mc, "kaioken"); mc.gui.setScreen(null); });
        // Ends the charge and steps back down before the fight sequence.
        at(t + 42, mc -> { action(ActionType.CHARGE_END, 0); action(ActionType.TRANSFORM_DOWN, 0); });
        t += 60;

        // Fighting: a Raider 28 blocks out, locked on, and the beams colliding.
        at(t, mc -> {
            forceForm(mc, "galvatra:super_saiyan");
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            // Zeroing the vertical part before normalising keeps the Raider 28 blocks away
            // horizontally, whatever the pitch; it is summoned at the player's own height.
            Vec3 look = mc.player.getLookAngle().multiply(1, 0, 1).normalize();
            Vec3 foe = mc.player.position().add(look.scale(28));
            // Locale.ROOT keeps the decimal separator a dot, which the command parser needs. NoAI
            // and NoGravity hold the Raider in place as a target.
            command(mc, String.format(Locale.ROOT,
                    "summon galvatra:saiyan_raider %.1f %.1f %.1f " + "{NoAI:1b,NoGravity:1b}",
                    foe.x, mc.player.getY(), foe.z));
            assign(mc, "galvatra:kamehameha");
        });
        // Lock-on comes four ticks before the skill press so the beam charges already aimed.
        at(t + 30, mc -> LockOn.toggle());
        at(t + 34, mc -> action(ActionType.SKILL_PRESS, 0));
        at(t + 50, mc -> mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT));
        at(t + 80, mc -> shot(mc, "kamehameha_charge"));
        // Release and lock-off come first; the 70-degree turn then swings the camera to view the
        // beams side-on.
        at(t + 82, mc -> {
            action(ActionType.SKILL_RELEASE, 0);
            LockOn.release();
            // Turn aside so the camera watches the collision.
            mc.player.setYRot(mc.player.getYRot() + 70f);
            mc.player.setXRot(8f);
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        });
        // The Raider answers with its own beam so the two collide.
        at(t + 84, mc -> counterBeam(mc));
        at(t + 98, mc -> shot(mc, "beam_clash"));
        at(t + 104, mc -> shot(mc, "beam_clash_late"));
        // Sends another release, then removes the Raider so it is not present in the technique
        // shots that follow.
        at(t + 120, mc -> { action(ActionType.SKILL_RELEASE, 0); command(mc, "kill @e[type=galvatra:saiyan_raider]"); });
        t += 140;

        // The other two techniques.
        t = technique(t, "galvatra:final_flash", "final_flash", true);
        t = technique(t, "galvatra:big_bang_attack", "big_bang", false);

        // World tour: spectator mode, then one camera position per landmark.
        at(t, mc -> {
            forceForm(mc, null);
            command(mc, "gamemode spectator " + name);
            tour(mc, "kame_house", 9, 6, 16, 1, 5, -2);
        });
        at(t + 40, mc -> shot(mc, "kame_house"));
        at(t + 42, mc -> tour(mc, "korin_tower", 26, -60, 26, 0, -20, -6));
        at(t + 82, mc -> shot(mc, "korin_tower"));
        at(t + 84, mc -> tour(mc, "kami_lookout", 0, 10, 48, 0, 0, -8));
        at(t + 124, mc -> shot(mc, "kami_lookout"));
        // Survival is restored 44 ticks after the last shot; t then moves 180 past the tour start.
        at(t + 168, mc -> command(mc, "gamemode survival " + name));
        t += 180;

        // Form trials.
        t = trial(t, "galvatra:super_saiyan_2", "trial_cell");
        t = trial(t, "galvatra:super_saiyan", "trial_namek");

        // The races, straight off the Preview Screen, then the menu and the creator.
        Race[] races = Race.values();
        // Stages the player for the race previews that follow; 40 ticks pass before the first one.
        at(t, mc -> {
            stage(mc, "korin_tower", -18, 14, 135f);
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        });
        t += 40;
        // Two presentations per race, five ticks each: the screen is set, then the shot comes
        // three ticks later. Presentation 1 adds "_f" to the file name.
        for (int i = 0; i < races.length; i++) {
            Race race = races[i];
            for (int presentation = 0; presentation < 2; presentation++) {
                // Copies the loop variable into an effectively final local so the lambda can
                // capture it.
                int p = presentation;
                at(t, mc -> {
                    Appearance appearance = Appearance.defaultsFor(race);
                    appearance.presentation = p;
                    appearance.hairStyle = Appearance.defaultHair(race, p);
                    // Sets ClientState.preview and previewRace before opening the Preview screen;
                    // both are cleared again once the race shots are done.
                    ClientState.preview = appearance;
                    ClientState.previewRace = race;
                    mc.gui.setScreen(new Preview(20f));
                });
                at(t + 3, mc -> shot(mc, "race_" + race.id() + (p == 1 ? "_f" : "")));
                t += 5;
            }
        }
        at(t, mc -> {
            ClientState.preview = null;
            ClientState.previewRace = null;
            mc.gui.setScreen(new CharacterScreen(2));
        });
        at(t + 6, mc -> shot(mc, "menu_forms"));
        at(t + 8, mc -> {
            // Joins every race id with commas and no trailing comma, e.g. ids a and b give "a,b",
            // and passes it to the creator screen under "races".
            CompoundTag tag = new CompoundTag();
            StringBuilder ids = new StringBuilder();
            for (Race race : races) {
                ids.append(ids.isEmpty() ? "" : ",").append(race.id());
            }
            tag.putString("races", ids.toString());
            mc.gui.setScreen(new CharacterCreatorScreen(tag));
        });
        at(t + 16, mc -> shot(mc, "creator"));

        // Four ticks after the creator shot, the script ends and the game stops.
        end = t + 20;
    }

    /** One transformation: shots at the given offsets with the HUD shown, then a full-figure preview with it hidden. */
    private static int transformation(int t, String form, String label, int[] offsets, String[] names) {
        // Example with t=80 and offsets 7, 51, 141: the form starts at 86, shots at 93, 137 and
        // 227, the preview at 239, the full shot at 243, the screen closes at 245, and 253 is
        // returned.
        at(t, mc -> {
            command(mc, "tenkaichi restore " + name);
            forceForm(mc, null);
        });
        // The HUD is shown for these timed shots and hidden again for the full-figure preview.
        at(t + 6, mc -> { hideHud(mc, false); forceForm(mc, form); });
        for (int i = 0; i < offsets.length; i++) {
            String shot = label + "_" + names[i];
            at(t + 6 + offsets[i], mc -> shot(mc, shot));
        }
        // The last offset must be the largest, because the preview is timed 12 ticks after it.
        int after = t + 6 + offsets[offsets.length - 1] + 12;
        at(after, mc -> { hideHud(mc, true); mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT); mc.gui.setScreen(new Preview(20f)); });
        at(after + 4, mc -> shot(mc, label + "_full"));
        at(after + 6, mc -> mc.gui.setScreen(null));
        return after + 8 + 6;
    }

    /** Fires slot 0; beams are filmed charging and firing, others firing, on impact and from above the crater. */
    private static int technique(int t, String id, String label, boolean beam) {
        // Turns 40 degrees from the current yaw; pitch is -4 for beams and 12 for the others.
        at(t, mc -> {
            command(mc, "tenkaichi restore " + name);
            assign(mc, id);
            mc.player.setYRot(mc.player.getYRot() + 40f);
            mc.player.setXRot(beam ? -4f : 12f);
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        });
        at(t + 4, mc -> action(ActionType.SKILL_PRESS, 0));
        // A beam returns t+110; the other path returns t+100.
        if (beam) {
            at(t + 40, mc -> shot(mc, label + "_charge"));
            at(t + 50, mc -> { action(ActionType.SKILL_RELEASE, 0); mc.options.setCameraType(CameraType.THIRD_PERSON_BACK); });
            at(t + 62, mc -> shot(mc, label + "_fire"));
            return t + 110;
        }
        at(t + 10, mc -> shot(mc, label + "_fire"));
        at(t + 11, mc -> { action(ActionType.SKILL_RELEASE, 0); mc.options.setCameraType(CameraType.THIRD_PERSON_BACK); });
        at(t + 20, mc -> shot(mc, label + "_impact"));
        at(t + 50, mc -> {
            command(mc, "gamemode spectator " + name);
            // Local coordinates: the camera moves 14 up and 10 back along the player's facing and
            // looks at a point 14 ahead, over where the blast landed.
            command(mc, "execute as " + name + " at @s run tp @s ^ ^14 ^-10 facing ^ ^ ^14");
        });
        at(t + 80, mc -> shot(mc, label + "_crater"));
        at(t + 82, mc -> command(mc, "gamemode survival " + name));
        return t + 100;
    }

    /** Starts a form trial, films the arena and the fight, then ends it as a win. */
    private static int trial(int t, String form, String label) {
        // Any form is reverted first so the trial starts from base form.
        at(t, mc -> {
            command(mc, "tenkaichi restore " + name);
            forceForm(mc, null);
            command(mc, "tenkaichi trial form " + name + " " + form);
        });
        at(t + 40, mc -> { mc.options.setCameraType(CameraType.THIRD_PERSON_BACK); mc.player.setYRot(mc.player.getYRot() + 25f); shot(mc, label + "_arena"); });
        at(t + 112, mc -> shot(mc, label + "_fight"));
        // Ends the trial as a win 4 ticks after the fight shot; the next step starts 34 ticks
        // later.
        at(t + 116, mc -> command(mc, "tenkaichi trial end " + name + " win"));
        return t + 150;
    }

    /** Spawns the answering beam with the Raider as owner so both rays find each other. */
    private static void counterBeam(Minecraft mc) {
        // Does nothing, without logging, if there is no integrated server, no player with the
        // name, or no Raider within 40 blocks of the player's bounding box. The first Raider found
        // faces the player's eyes, then fires with itself as owner.
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
            if (sp == null) return;
            var raiders = sp.level().getEntitiesOfClass(RaiderEntity.class, sp.getBoundingBox().inflate(40));
            if (raiders.isEmpty()) return;
            RaiderEntity raider = raiders.getFirst();
            raider.lookAtPoint(sp.getEyePosition());
            sp.level().addFreshEntity(KiBeamEntity.create(sp.level(), raider,
                    Techniques.RAIDER_CANNON, 0.8));
        });
    }

    /** Moves the player near a landmark's plot for a clean hero frame. */
    private static void stage(Minecraft mc, String site, int dx, int dz, float yaw) {
        // Example: a site at x=100, z=200 with dx=-18 and dz=14 gives x=82 and z=208, since z has
        // 6 more subtracted. The chunk is loaded before the heightmap is read so the surface
        // height is real, and the player is centred on the block.
        IntegratedServer server = mc.getSingleplayerServer();
        BlockPos pos = Landmarks.sites().get(site);
        if (server == null || pos == null) return;
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
            if (sp == null) return;
            int x = pos.getX() + dx;
            int z = pos.getZ() + dz - 6;
            sp.level().getChunk(x >> 4, z >> 4);
            int y = sp.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            sp.teleportTo(x + 0.5, y, z + 0.5);
            sp.setYRot(yaw);
            sp.setYHeadRot(yaw);
        });
    }

    /** "{@code /tp} from, look at": a camera move for the tour, through the same command path. */
    private static void tour(Minecraft mc, String site, int dx, int dy, int dz, int lx, int ly, int lz) {
        // Both the camera point and the look-at point are offsets from the site, including its Y,
        // unlike stage(), which uses the heightmap. An unknown site skips the move.
        BlockPos pos = Landmarks.sites().get(site);
        if (pos == null) return;
        command(mc, String.format(Locale.ROOT, "tp %s %d %d %d facing %d %d %d", name,
                pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz,
                pos.getX() + lx, pos.getY() + ly, pos.getZ() + lz));
    }

    /**
     * null reverts the current form. An unregistered id is ignored and leaves the form as it was.
     */
    private static void forceForm(Minecraft mc, String formId) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null) return;
        server.execute(() -> {
            ServerPlayer sp = server.getPlayerList().getPlayerByName(name);
            if (sp == null) return;
            PlayerData pd = PlayerManager.data(sp);
            if (formId == null) {
                TransformationSystem.forceRevert(sp, pd, null);
            } else {
                FormDefinition form = FormRegistry.get(formId, false);
                if (form != null) TransformationSystem.begin(sp, pd, form, 0, true, sp.level().getGameTime());
            }
        });
    }

    private static void assign(Minecraft mc, String id) {
        // Always writes slot 0, which the technique and fight steps then fire.
        Services.NETWORK.sendToServer(new Packets.AssignSlot(0, id));
    }

    private static void action(ActionType type, int arg) {
        // Sends the enum's ordinal, not its name.
        Services.NETWORK.sendToServer(new Packets.Action(type.ordinal(), arg));
    }

    /**
     * Queued onto the server thread and run with the server's own command source, not the
     * player's. Without an integrated server the command is dropped.
     */
    private static void command(Minecraft mc, String cmd) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server != null) {
            server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), cmd));
        }
    }

    /**
     * Sets the HUD's private isHidden field by reflection. getDeclaredField only sees fields
     * declared on that exact class; any failure is logged and the capture continues with the HUD
     * unchanged.
     */
    private static void hideHud(Minecraft mc, boolean hidden) {
        try {
            Field field = mc.gui.hud.getClass().getDeclaredField("isHidden");
            field.setAccessible(true);
            field.setBoolean(mc.gui.hud, hidden);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Tenkaichi.LOG.warn("[DBT-MARKETING] could not hide the HUD", e);
        }
    }

    /**
     * Saves mkt_<label>.png in the game directory and logs the callback's message against the
     * label.
     */
    private static void shot(Minecraft mc, String label) {
        Screenshot.grab(mc.gameDirectory, "mkt_" + label + ".png", mc.gameRenderer.mainRenderTarget(),
                1, message -> Tenkaichi.LOG.info("[DBT-MARKETING] {}: {}", label, message.getString()));
    }

    /** A screen that only shows the character, at the fixed framing a transformation shot needs. */
    private static final class Preview extends Screen {
        private final float yaw;

        Preview(float yaw) {
            super(Component.empty());
            this.yaw = yaw;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                EntityPreview.draw(g, 0, 0, width, height, (int) (height * 0.3f), yaw, -5f, 1f, mc.player);
            }
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }
    }
}
