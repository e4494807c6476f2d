/*
 * Shows the training screen from tag snapshots that the server sends, in a menu mode, a summary
 * mode and a running-minigame mode; any mode other than menu and summary takes the run branches.
 * update stores each snapshot and rebuilds the widgets, and init builds the buttons for the
 * current mode, whose clicks send TrainingInput packets with the activity id, a phase and a value.
 * During a run, key input feeds the meditation press count or starts and ends ki charging, with
 * the charging flag pairing each start with one end. The run timer counts from
 * ClientState.clientTicks as it stood when the run snapshot arrived.
 */
package com.galvatra.client.screen;

import com.galvatra.client.ClientState;
import com.galvatra.client.input.Keybinds;
import com.galvatra.client.ui.TenkaichiButton;
import com.galvatra.client.ui.TenkaichiUi;
import com.galvatra.entity.MasterKind;
import com.galvatra.network.ActionType;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.training.Lessons;
import com.galvatra.training.TrainingSystem;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class TrainingScreen extends Screen {
    /**
     * Last full snapshot; band updates patch band_min, band_max and score into it in place.
     */
    private CompoundTag data;
    /**
     * Set only by non-band updates, so a band update leaves the screen in the mode it was in.
     */
    private String mode;
    private String activity;
    /**
     * Overwritten only by tags that carry "master", and sent as the value of start, learn and
     * trial inputs.
     */
    private int master;

    // State of the running minigame
    private long started;
    /**
     * Local count of meditation presses in the current run, shown on screen and reset by each run
     * snapshot.
     */
    private int presses;
    /**
     * True from a CHARGE_START being sent until its CHARGE_END; update does not reset it.
     */
    private boolean charging;

    public TrainingScreen(CompoundTag data) {
        super(Component.translatable("screen.galvatra.training"));
        // data is still null here, so even a band tag takes the full path and becomes the mode.
        update(data);
    }

    /** In band mode only the band and score are refreshed, without rebuilding widgets or resetting the minigame. */
    public void update(CompoundTag tag) {
        String newMode = tag.getStringOr("mode", "menu");
        // The null check sends the first tag through the full path, so the patching below always
        // has a tag to write into.
        if ("band".equals(newMode) && this.data != null) {
            this.data.putFloat("band_min", tag.getFloatOr("band_min", 0.4f));
            this.data.putFloat("band_max", tag.getFloatOr("band_max", 0.55f));
            this.data.putInt("score", tag.getIntOr("score", 0));
            return;
        }
        // Copying gives the screen its own tag for the band updates to patch.
        this.data = tag.copy();
        this.mode = newMode;
        this.activity = tag.getStringOr("activity", "");
        // Run and summary tags without "master" keep the master value that the menu set.
        if (tag.contains("master")) this.master = tag.getIntOr("master", -1);
        if ("run".equals(mode)) {
            // Rendering measures the elapsed time from this tick count.
            this.started = ClientState.clientTicks;
            this.presses = 0;
            // Sparring and the dodge drill close this screen when they start.
            if ("sparring".equals(activity) || "dodge_drill".equals(activity)) {
                // The return skips the widget rebuild for these two activities.
                Minecraft.getInstance().gui.setScreen(null);
                return;
            }
        }
        // Before the screen is first shown, minecraft is unset and width is zero; init builds the
        // widgets then instead.
        if (minecraft != null && width > 0) rebuildWidgets();
    }

    private void send(String activity, int phase, int value) {
        Services.NETWORK.sendToServer(new Packets.TrainingInput(activity, phase, value));
    }

    @Override
    protected void init() {
        int cx = width / 2;
        switch (mode) {
            case "menu" -> {
                // Activity buttons form a two-column grid; for i = 3 the button sits at x cx + 2
                // and y top + 22.
                int top = height / 2 - 74;
                String[] activities = {"meditation", "ki_control", "sparring", "dodge_drill"};
                for (int i = 0; i < activities.length; i++) {
                    String id = activities[i];
                    addRenderableWidget(TenkaichiButton.create(
                                    Component.translatable("training.galvatra." + id),
                                    b -> send(id, TrainingSystem.PHASE_START, master))
                            .bounds(cx - 150 + (i % 2) * 152, top + (i / 2) * 22, 148, 20)
                            .build());
                }
                // Lessons with buy and trial buttons.
                ListTag lessons = data.getListOrEmpty("lessons");
                long tp = data.getLongOr("tp", 0);
                // At most four lessons get rows; top equals height / 2 - 74, so these rows line up
                // with the text drawn in extractRenderState.
                for (int i = 0; i < Math.min(4, lessons.size()); i++) {
                    CompoundTag lesson = lessons.getCompoundOrEmpty(i);
                    String id = lesson.getStringOr("id", "");
                    // A missing state defaults to LOCKED, the same default the renderer uses.
                    int state = lesson.getIntOr("state", Lessons.LOCKED);
                    int price = lesson.getIntOr("price", 0);
                    int rowY = top + 62 + i * 24;
                    // Only priced lessons get a buy button; a DONE lesson shows the learned label
                    // in place of the price.
                    if (price > 0) {
                        Component label = state == Lessons.DONE
                                ? Component.translatable("training.galvatra.learned_short")
                                : Component.translatable("training.galvatra.buy", price);
                        Button buy = addRenderableWidget(TenkaichiButton
                                .create(label, b -> send(id, TrainingSystem.PHASE_LEARN, master))
                                .bounds(cx + 4, rowY, 88, 20).build());
                        // Buying is only enabled in state AVAILABLE and only when tp covers the price.
                        buy.active = state == Lessons.AVAILABLE && tp >= price;
                    }
                    // The trial button sends the trial input and then closes; onClose sends a stop
                    // only when the mode is run.
                    if (lesson.getBooleanOr("trial", false)) {
                        Button trial = addRenderableWidget(TenkaichiButton
                                .create(Component.translatable("training.galvatra.trial"), b -> {
                                    send(id, TrainingSystem.PHASE_TRIAL, master);
                                    onClose();
                                })
                                .bounds(cx + 96, rowY, 56, 20).build());
                        trial.active = state == Lessons.AVAILABLE;
                    }
                }
                addRenderableWidget(TenkaichiButton
                        .create(Component.translatable("gui.done"), b -> onClose())
                        .bounds(cx - 60, height / 2 + 72, 120, 20).build());
            }
            case "summary" -> addRenderableWidget(TenkaichiButton
                    .create(Component.translatable("gui.done"), b -> onClose())
                    .bounds(cx - 60, height / 2 + 40, 120, 20).build());
            // In run mode the stop button only sends PHASE_STOP; the screen stays open until the
            // next snapshot changes the mode.
            default -> addRenderableWidget(TenkaichiButton
                    .create(Component.translatable("training.galvatra.stop"), b -> send(activity, TrainingSystem.PHASE_STOP, 0))
                    .bounds(cx - 60, height / 2 + 60, 120, 20).build());
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if ("run".equals(mode)) {
            // Each comma press is counted here and sent to the server, and the event is consumed.
            if ("meditation".equals(activity) && event.key() == GLFW.GLFW_KEY_COMMA) {
                presses++;
                send(activity, TrainingSystem.PHASE_PRESS, 0);
                return true;
            }
            if ("ki_control".equals(activity) && Keybinds.CHARGE.matches(event)) {
                // Key repeats reach this point too, but only the first press sends CHARGE_START.
                if (!charging) {
                    charging = true;
                    Services.NETWORK.sendToServer(new Packets.Action(ActionType.CHARGE_START.ordinal(), 0));
                }
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        // A CHARGE_END is sent only if a start was sent before, even if the run has ended since.
        if (Keybinds.CHARGE.matches(event) && charging) {
            charging = false;
            Services.NETWORK.sendToServer(new Packets.Action(ActionType.CHARGE_END.ordinal(), 0));
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public void onClose() {
        // Closing during a run stops the session, and a pending charge gets its CHARGE_END, so no
        // start is left unmatched.
        if ("run".equals(mode)) send(activity, TrainingSystem.PHASE_STOP, 0);
        if (charging) {
            charging = false;
            Services.NETWORK.sendToServer(new Packets.Action(ActionType.CHARGE_END.ordinal(), 0));
        }
        super.onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        TenkaichiUi.background(g, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int cx = width / 2;
        int cy = height / 2;
        // Panel and header are drawn before super draws the widgets, so the buttons appear on top.
        TenkaichiUi.panel(g, cx - 154, cy - 116, 308, 210);
        TenkaichiUi.header(g, font, title, cx, cy - 128);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        switch (mode) {
            case "menu" -> {
                g.centeredText(font, Component.translatable(MasterKind.byOrdinal(data.getIntOr("kind", 0)).translationKey()),
                        cx, cy - 100, 0xFFFFD45A);
                // Fatigue is shown as a whole percent: 0.37 becomes 37.
                g.centeredText(font, Component.translatable("screen.galvatra.training.status",
                                data.getIntOr("sessions", 0),
                                Math.round(data.getFloatOr("fatigue", 0) * 100)),
                        cx, cy - 88, 0xFFBBBBBB);
                ListTag lessons = data.getListOrEmpty("lessons");
                if (!lessons.isEmpty()) {
                    TenkaichiUi.divider(g, cx - 150, cy - 29, 300);
                    g.text(font, Component.translatable("screen.galvatra.training.lessons"),
                            cx - 150, cy - 25, 0xFFFFD45A, true);
                }
                for (int i = 0; i < Math.min(4, lessons.size()); i++) {
                    CompoundTag lesson = lessons.getCompoundOrEmpty(i);
                    // cy - 74 + 62 + i * 24 matches the rowY that init uses, so each label sits
                    // beside its buttons.
                    int rowY = cy - 74 + 62 + i * 24;
                    int state = lesson.getIntOr("state", Lessons.LOCKED);
                    g.text(font, Component.translatable("lesson.galvatra." + lesson.getStringOr("id", "")),
                            cx - 148, rowY + 2, state == Lessons.DONE ? 0xFF7CFFB0 : 0xFFFFFFFF, true);
                    // Any state other than DONE, LOCKED or COOLDOWN reads as available.
                    Component info = switch (state) {
                        case Lessons.DONE -> Component.translatable("training.galvatra.learned_short");
                        case Lessons.LOCKED -> Component.translatable("screen.galvatra.training.requires_bp", lesson.getLongOr("bp", 0));
                        case Lessons.COOLDOWN -> Component.translatable("screen.galvatra.training.cooldown");
                        default -> Component.translatable("screen.galvatra.training.available");
                    };
                    g.text(font, info, cx - 148, rowY + 12, state == Lessons.LOCKED ? 0xFFFF8A6A : 0xFF9AA4B4, false);
                }
            }
            case "summary" -> {
                g.centeredText(font, Component.translatable("training.galvatra." + activity), cx, cy - 60, 0xFFFFD45A);
                g.centeredText(font, Component.translatable("screen.galvatra.training.score",
                        data.getIntOr("score", 0)), cx, cy - 36, 0xFFFFFFFF);
                // Locale.ROOT keeps a dot as the decimal separator; a reward of 3 shows as "3.0".
                g.centeredText(font, Component.translatable("screen.galvatra.training.reward",
                        String.format(Locale.ROOT, "%.1f", data.getFloatOr("reward", 0))),
                        cx, cy - 22, 0xFF7CFFB0);
                if (data.getBooleanOr("aborted", false))
                    g.centeredText(font, Component.translatable("screen.galvatra.training.aborted"),
                            cx, cy - 8, 0xFFFF7A7A);
            }
            default -> { // run
                g.centeredText(font, Component.translatable("training.galvatra." + activity), cx, cy - 100, 0xFFFFD45A);
                // Adding partialTick makes the gauge move smoothly between ticks; with a duration
                // of 600 and 150 elapsed, the gauge is a quarter full, and it is capped at full
                // once time runs out.
                float elapsed = (ClientState.clientTicks - started) + partialTick;
                int duration = data.getIntOr("duration", TrainingSystem.SESSION_TICKS);
                TenkaichiUi.gauge(g, cx - 120, cy + 44, 240, 6, Math.min(1f, elapsed / duration), 0, 0xFF9FD8FF);
                if ("meditation".equals(activity)) {
                    meditation(g, cx, cy, elapsed);
                } else if ("ki_control".equals(activity)) {
                    kiControl(g, cx, cy);
                }
            }
        }
    }

    /** Concentric waves: when the outer one touches the ring, press. */
    private void meditation(GuiGraphicsExtractor g, int cx, int cy, float elapsed) {
        int period = data.getIntOr("period", TrainingSystem.MEDITATION_PERIOD);
        // phase runs from 0 to just under 1 in each period, so the outer radius shrinks from 68
        // toward the target of 18 and then jumps back.
        float phase = (elapsed % period) / period;
        int target = 18;
        int radius = (int) (target + (1f - phase) * 50);
        // The highlight covers the last and the first tenth of each period; with a period of 40
        // and 38 ticks elapsed, phase is 0.95 and the radius is 20, drawn green.
        boolean window = phase < 0.10f || phase > 0.90f;
        ring(g, cx, cy - 20, target, 0xFFFFD45A);
        ring(g, cx, cy - 20, radius, window ? 0xFF7CFFB0 : 0xFFFFFFFF);
        g.centeredText(font, Component.translatable("screen.galvatra.training.meditation_hint"),
                cx, cy + 30, 0xFFBBBBBB);
        g.centeredText(font, Component.translatable("screen.galvatra.training.presses", presses),
                cx, cy - 86, 0xFFFFFFFF);
    }

    /** Horizontal bar with the target band; keep the ki inside it. */
    private void kiControl(GuiGraphicsExtractor g, int cx, int cy) {
        // The floor of 1 on maxKi avoids a division by zero; ki 30 with maxKi 0 gives 30, which is
        // clamped to a full bar.
        float ratio = Math.min(1f, ClientState.ki / Math.max(1f, ClientState.maxKi));
        float min = data.getFloatOr("band_min", 0.4f);
        float max = data.getFloatOr("band_max", 0.55f);
        int x0 = cx - 120;
        int w = 240;
        int y = cy - 30;
        TenkaichiUi.gauge(g, x0, y, w, 14, ratio, 0, 0xFF3FA8FF);
        // The band fills from w * min to w * max; with 0.4 and 0.55 over 240 pixels, that is x0 +
        // 96 to x0 + 132.
        g.fill(x0 + (int) (w * min), y - 4, x0 + (int) (w * max), y + 18, 0x667CFFB0);
        // The outline is at least 2 pixels wide, so a very narrow band stays visible.
        g.outline(x0 + (int) (w * min), y - 4, Math.max(2, (int) (w * (max - min))), 22, 0xFF7CFFB0);
        g.centeredText(font, Component.translatable("screen.galvatra.training.ki_hint",
                Keybinds.CHARGE.getTranslatedKeyMessage()), cx, cy + 4, 0xFFBBBBBB);
        g.centeredText(font, Component.translatable("screen.galvatra.training.score",
                data.getIntOr("score", 0)), cx, cy - 86, 0xFFFFFFFF);
    }

    private void ring(GuiGraphicsExtractor g, int cx, int cy, int r, int color) {
        // Small rings use 24 dots and larger ones two per pixel of radius: r 18 gives 36 dots and
        // r 68 gives 136.
        int steps = Math.max(24, r * 2);
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2 * i / steps;
            int x = cx + (int) Math.round(Math.cos(a) * r);
            int y = cy + (int) Math.round(Math.sin(a) * r);
            // Each dot is a 2 by 2 square at the rounded point on the circle.
            g.fill(x, y, x + 2, y + 2, color);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen.
        return false;
    }
}
