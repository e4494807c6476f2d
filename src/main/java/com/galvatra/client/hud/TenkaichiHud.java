/*
 * Draws the mod's in-game HUD each frame from render. That method stops early when there is no
 * player or level, or the character has not been created. Otherwise it draws either the
 * transformation cinematic alone, or the cinematic followed by the scaled stat plate, the skill
 * slots, the lock-on reticle, the clash bar and the mode pills, in that order so that later parts
 * paint over earlier ones. Almost everything is read from ClientState statics and the local
 * player's EntityVisual. The only state kept here is four static gauge values that persist between
 * frames and are eased toward their targets each time the plate is drawn. A RuntimeException
 * raised while drawing goes to RenderGuard.report under "hud" instead of propagating.
 */
package com.galvatra.client.hud;

import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.client.anim.PoseApplier;
import com.galvatra.client.cinematic.CinematicDirector;
import com.galvatra.client.cinematic.CinematicScript;
import com.galvatra.client.input.ClientController;
import com.galvatra.client.input.Keybinds;
import com.galvatra.client.input.LockOn;
import com.galvatra.client.render.CustomSkins;
import com.galvatra.client.render.RenderGuard;
import com.galvatra.client.screen.EntityPreview;
import com.galvatra.client.ui.TenkaichiUi;
import com.galvatra.config.ConfigManager;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.ki.BeamClashManager;
import com.galvatra.ki.Technique;
import com.galvatra.ki.Techniques;
import com.galvatra.platform.Services;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * The in-game HUD: a stat plate top-left (health, ki, stamina, hunger),
 * the skill hotbar bottom-right, a lock-on reticle, the beam clash bar,
 * mode indicators and the transformation cinematic overlay.
 */
public final class TenkaichiHud {
    private TenkaichiHud() {}

    /**
     * True when Tenkaichi draws the player's bars: the player is neither in
     * creative nor spectator mode and has created a character.
     */
    public static boolean replacesVanillaBars() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null
                || mc.player.isCreative()
                || mc.player.isSpectator()) {
            return false;
        }
        // A null player returns false before playerData is asked for, so this can be called while
        // no world is loaded.
        return Services.PLATFORM.playerData(mc.player).isCreated();
    }

    // ---- smoothed gauges ----

    private static final int PANEL_W = 176;

    /**
     * Plate size in unscaled GUI units: the plate is drawn under the hudScale transform, so on
     * screen it grows or shrinks with that setting.
     */
    private static final int PANEL_H = 82;
    /**
     * These values start at -1, which approach treats as "not yet set", so the first frame snaps
     * each gauge to its real value instead of easing up from zero.
     */
    private static float shownHealth = -1;
    /**
     * The trail lags behind shownHealth only while health is falling, and this gap is the damage
     * "chip"; when health rises, the trail jumps straight up (see panel).
     */
    private static float trailHealth = -1;
    private static float shownKi = -1;
    private static float shownStamina = -1;

    public static void render(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }
        PlayerData data = Services.PLATFORM.playerData(player);
        if (!data.isCreated()) {
            return;
        }
        try {
        // The configured scale is clamped to 0.5 to 2.0, so a setting of 3.0 draws at 2.0. It
        // applies only to the stat plate.
        float hudScale = Math.max(0.5f, Math.min(2.0f,
                ConfigManager.client().hudScale));
        EntityVisual self = ClientState.visual(player.getId());
        // This check runs before the hidden-HUD check, so an active cinematic is still drawn while
        // the HUD is hidden, and nothing else is drawn on top of it.
        if (CinematicDirector.active(self)) {
            cinematic(g, mc, self);
            return;
        }
        if (mc.gui.hud.isHidden()) {
            return;
        }
        // the cinematic overlay is drawn first, so the HUD sits on top of it
        cinematic(g, mc, self);
        // Push and pop keep the scale to the plate, so the slots, reticle and pills below use
        // unscaled coordinates.
        g.pose().pushMatrix();
        g.pose().scale(hudScale, hudScale);
        panel(g, mc, player, data, self);
        g.pose().popMatrix();
        skills(g, mc, data);
        reticle(g, mc, delta);
        clash(g, mc);
        indicators(g, mc);
        } catch (RuntimeException e) {
            RenderGuard.report("hud", e);
        }
    }

    /**
     * Exponential easing: each call closes the given fraction of the remaining gap. For example,
     * current 10, target 20 and speed 0.35 give 13.5, then 16.775. Because it is called once per
     * rendered frame, the rate follows the frame rate rather than game ticks.
     */
    private static float approach(float current, float target, float speed) {
        if (current < 0) {
            return target;
        }
        return current + (target - current) * speed;
    }

    // =====================================================================
    // Stat plate
    // =====================================================================

    private static void panel(
            GuiGraphicsExtractor g,
            Minecraft mc,
            LocalPlayer player,
            PlayerData data,
            EntityVisual self) {
        Font font = mc.font;
        int x = 4;
        int y = 4;
        // Floored at 1 so that the gauge fractions below never divide by zero.
        float maxHealth = Math.max(1f, player.getMaxHealth());
        shownHealth = approach(shownHealth, player.getHealth(), 0.35f);
        // For example, health drops from 20 to 10: shown goes 20 → 16.5, while trail goes 20 →
        // 19.825 and keeps draining slowly, leaving a visible chip between the two.
        trailHealth = trailHealth < shownHealth
                ? shownHealth
                : approach(trailHealth, shownHealth, 0.05f);
        shownKi = approach(shownKi, ClientState.ki, 0.3f);
        shownStamina = approach(shownStamina, ClientState.stamina, 0.3f);

        FormDefinition form = self.formDefinition();
        // Without a form the accent is the fixed gold; with one it is the aura colour, forced
        // opaque by OR-ing in a full alpha byte.
        int accent = form == null ? TenkaichiUi.GOLD : 0xFF000000 | self.auraColor();

        // frame + avatar
        TenkaichiUi.panel(g, x + 20, y + 4, PANEL_W - 20, PANEL_H - 6);
        // dark header strip behind the title
        g.fill(x + 44, y + 5, x + PANEL_W - 2, y + 17, 0x50000000);
        // The portrait is drawn after the frame and header strip, so it sits on top of them.
        portrait(g, mc, player, self, x, y, accent);

        int tx = x + 48;
        // header line: race . form, and the kaioken level when boosting
        Component title = form == null
                ? Component.translatable(data.race().translationKey())
                : Component.translatable(data.race().translationKey())
                        .append(" · ")
                        .append(Component.translatable(form.name));
        // The title uses the plain text colour in base form and the form's accent colour when
        // transformed.
        g.text(font, title, tx, y + 7, form == null ? TenkaichiUi.TEXT : accent, true);
        // The multiplier is truncated by the int cast, so 2.5 would read as 2. The label is
        // right-aligned 4 px inside the plate.
        if (self.kaioken() > 0) {
            Component kaioken = Component.translatable(
                            "hud.galvatra.kaioken",
                            (int) KaiokenSystem.multiplier(
                                    self.kaioken()));
            g.text(font, kaioken,
                    x + PANEL_W - 4 - font.width(kaioken), y + 19,
                    0xFFFF5A3C, true);
        }
        if (ConfigManager.client().showBattlePower) {
            // Formatting with Locale.ROOT keeps the digit grouping the same whatever the user's
            // locale is.
            String bp = NumberFormat.getIntegerInstance(Locale.ROOT)
                    .format(ClientState.battlePower);
            g.text(font, "BP", tx, y + 19, 0xFFB08A3A, true);
            g.text(font, bp, tx + 14, y + 19, TenkaichiUi.GOLD_LIGHT, true);
        }

        // HP: damage shows as a trailing "chip" that lingers a moment
        int gx = x + 46;
        int gw = 122;
        int hy = y + 30;
        // Both fractions share maxHealth, so the trail segment shows exactly how far the smoothed
        // value still has to fall.
        TenkaichiUi.gauge(g, gx, hy, gw, 8, shownHealth / maxHealth,
                trailHealth / maxHealth, 0xFFE8343F);
        // The number uses the real health, not the smoothed one, rounded up, so any positive
        // health such as 0.4 reads as 1.
        smallText(g, font,
                String.format(Locale.ROOT, "%d/%d",
                        (int) Math.ceil(player.getHealth()), (int) maxHealth),
                gx + 6, hy);

        // When transformed this uses the form's aura colour; otherwise it uses the base aura
        // colour chosen in the appearance.
        int kiColor = 0xFF000000 | (form != null
                ? self.auraColor()
                : self.appearance.auraColor);
        // The colour is replaced only when all three channels exceed 0xD0. For example, 0xE0E0E0
        // is swapped out, but 0xE0E0A0 is kept because its low byte is 0xA0.
        if ((kiColor & 0xFF) > 0xD0
                && ((kiColor >> 8) & 0xFF) > 0xD0
                && ((kiColor >> 16) & 0xFF) > 0xD0) {
            kiColor = 0xFF5FB8FF; // too close to white to read as an aura
        }
        int ky = hy + 11;
        // Each row sits 4 px further left than the one above it. maxKi is floored at 1 so the
        // fraction stays finite.
        TenkaichiUi.gauge(g, gx - 4, ky, gw, 8,
                shownKi / Math.max(1f, ClientState.maxKi), 0f, kiColor);
        // Like the health text, the ki label uses the raw ki values truncated to ints, not the
        // smoothed gauge.
        smallText(g, font,
                Component.translatable(
                                "hud.galvatra.ki",
                                (int) ClientState.ki,
                                (int) ClientState.maxKi)
                        .getString(),
                gx + 2, ky);

        // stamina and hunger share a slim row
        int sy = ky + 11;
        // The stamina bar takes (int)(122 × 0.62) = 75 px. Hunger starts 4 px after it and ends at
        // gx + 114, which gives it 43 px.
        TenkaichiUi.gauge(g, gx - 8, sy, (int) (gw * 0.62f), 4,
                shownStamina / Math.max(1f, ClientState.maxStamina), 0f,
                0xFFB9F25A);
        int food = player.getFoodData().getFoodLevel();
        int fx = gx - 8 + (int) (gw * 0.62f) + 4;
        // Food is shown as a fraction of 20, the full food level.
        TenkaichiUi.gauge(g, fx, sy, gx + gw - 8 - fx, 4,
                food / 20f, 0f, 0xFFE8A040);

        // training points, armour and mastery along the bottom of the plate
        int infoY = y + PANEL_H - 15;
        int right = x + PANEL_W - 4;
        Component tp = Component.translatable(
                "hud.galvatra.tp", compact(ClientState.trainingPoints));
        // Items are laid out left to right; each one moves the cursor by its width plus an 8 px
        // gap.
        int cursor = x + 26;
        g.text(font, tp, cursor, infoY, 0xFFB48BCC, true);
        cursor += font.width(tp) + 8;
        int armor = player.getArmorValue();
        // The armour value appears only when it is positive, and then takes its place in the
        // cursor flow.
        if (armor > 0) {
            String shield = "⛨ " + armor;
            g.text(font, shield, cursor, infoY, 0xFFBFD4E8, true);
            cursor += font.width(shield) + 8;
        }
        if (form != null) {
            Component mastery = Component.translatable("hud.galvatra.mastery");
            int labelWidth = font.width(mastery);
            // The label is drawn only if it still leaves room for its 4 px gap and at least a 16
            // px bar before the right edge. The bar itself may still be drawn when the label is
            // skipped.
            if (cursor + labelWidth + 4 + 16 <= right) {
                g.text(font, mastery, cursor, infoY, 0xFFB48BCC, true);
                cursor += labelWidth + 4;
            }
            // the mastery bar takes whatever room is left, up to 30px
            int gaugeWidth = Math.min(30, right - cursor);
            if (gaugeWidth >= 8) {
                TenkaichiUi.gauge(g, cursor, infoY + 2, gaugeWidth, 4,
                        self.mastery, 0f, 0xFFFFE25A);
            }
        }
        // The fatigue label goes just outside the plate's right edge, as a rounded percentage:
        // 0.456 shows as 46.
        if (ClientState.fatigue > 0.3f) {
            g.text(font,
                    Component.translatable("hud.galvatra.fatigue",
                            Math.round(ClientState.fatigue * 100)),
                    x + PANEL_W + 4, y + 8, 0xFFFF9A6A, true);
        }
    }

    /**
     * Abbreviates large numbers with K, M and B suffixes.
     */
    static String compact(long value) {
        // The thresholds test the absolute value, so negative numbers get the same suffixes.
        // Math.abs(Long.MIN_VALUE) stays negative, so that single value takes the first branch and
        // is printed in full.
        long abs = Math.abs(value);
        if (abs < 100_000) {
            return NumberFormat.getIntegerInstance(Locale.ROOT).format(value);
        }
        if (abs < 1_000_000) {
            // For example, 123456 gives "123.5K" and 2500000 gives "2.50M"; values below 100000,
            // such as 99999, keep full digit grouping.
            return String.format(Locale.ROOT, "%.1fK", value / 1_000.0);
        }
        if (abs < 1_000_000_000) {
            return String.format(Locale.ROOT, "%.2fM", value / 1_000_000.0);
        }
        return String.format(Locale.ROOT, "%.2fB", value / 1_000_000_000.0);
    }

    private static void smallText(
            GuiGraphicsExtractor g, Font font, String text, int x, int y) {
        g.pose().pushMatrix();
        // Translating before scaling anchors the text at (x, y + 1) and then draws it at three
        // quarters of its size; the pop restores the caller's transform.
        g.pose().translate(x, y + 1);
        g.pose().scale(0.75f, 0.75f);
        g.text(font, text, 0, 0, 0xFFFFFFFF, true);
        g.pose().popMatrix();
    }

    /**
     * The player's face inside the portrait frame: taken from their own skin
     * when they use it, otherwise from the generated custom skin.
     */
    private static void portrait(
            GuiGraphicsExtractor g,
            Minecraft mc,
            LocalPlayer player,
            EntityVisual self,
            int x,
            int y,
            int accent) {
        int size = 44;
        TenkaichiUi.sprite(g, TenkaichiUi.PORTRAIT_FRAME, x, y, size, size, accent);
        int face = 26;
        // A 26 px face centred in the 44 px frame is offset by (44 − 26) / 2 = 9 px on each axis.
        int fx = x + (size - face) / 2;
        int fy = y + (size - face) / 2;
        if (self.appearance.useOwnSkin) {
            // face first, then the hat layer over it
            Identifier skin = player.getSkin().body().texturePath();
            // In the 64×64 player skin the face is the 8×8 region at (8, 8) and the hat layer is
            // at (40, 8); both are stretched to 26 px.
            g.blit(RenderPipelines.GUI_TEXTURED, skin, fx, fy, 8, 8, face, face, 8, 8, 64, 64);
            g.blit(RenderPipelines.GUI_TEXTURED, skin, fx, fy, 40, 8, face, face, 8, 8, 64, 64);
        } else {
            Identifier skin = CustomSkins.textureFor(
                    self.race, self.appearance, self.eyeColor(), self.hairColor());
            // The generated skin is read as a 128×128 texture with the face in the 16×16 region at
            // (16, 16), and only this one layer is drawn.
            g.blit(RenderPipelines.GUI_TEXTURED, skin, fx, fy, 16, 16, face, face, 16, 16, 128, 128);
        }
        g.outline(fx - 1, fy - 1, face + 2, face + 2, 0x80000000);
    }

    // =====================================================================
    // Skill hotbar
    // =====================================================================

    private static void skills(GuiGraphicsExtractor g, Minecraft mc, PlayerData data) {
        Font font = mc.font;
        int size = 22;
        int gap = 3;
        // Four 22 px slots with three 3 px gaps span 97 px.
        int total = 4 * size + 3 * gap;
        // bottom-right, beside the vanilla hotbar
        int x = g.guiWidth() / 2 + 98;
        int y = g.guiHeight() - size - 2;
        // For example, a GUI width of 427 puts x at 311, and 311 + 97 fits within 423. A width of
        // 320 would reach 355 > 316, so the row moves to x = 219 and 28 px higher.
        if (x + total > g.guiWidth() - 4) {
            x = g.guiWidth() - total - 4; // does not fit: pin to the right edge
            y -= 28; // and keep clear of the vanilla hotbar row
        }

        boolean charging = ClientState.localHas(RuntimeState.FLAG_SKILL_CHARGING);
        for (int i = 0; i < PlayerData.SKILL_SLOTS; i++) {
            int sx = x + i * (size + gap);
            String id = data.skillInSlot(i);
            // An empty slot id gives no technique; the null checks below also cover an id that
            // Techniques.get does not resolve.
            Technique technique = id.isEmpty() ? null : Techniques.get(id);
            // Keybinds.SKILLS is indexed by slot, so the slot order matches the key order.
            boolean held = Keybinds.SKILLS[i].isDown();

            TenkaichiUi.slot(g, sx, y, size, held && technique != null);
            if (technique != null) {
                // Affordability compares the current raw ki with the cost. An unaffordable icon is
                // tinted grey and then covered with a translucent fill.
                boolean affordable = ClientState.ki >= technique.kiCost();
                TenkaichiUi.sprite(g, TenkaichiUi.skillIcon(technique.id()),
                        sx + 3, y + 3, size - 6, size - 6,
                        affordable ? 0xFFFFFFFF : 0xFF707070);
                if (!affordable) {
                    g.fill(sx + 3, y + 3, sx + size - 3, y + size - 3, 0x50800000);
                }
                // The charge bar shows only for a held beam while the charging flag is set.
                if (charging && technique.type() == Technique.Type.BEAM && held) {
                    // For example, 15 charge ticks with maxCharge 40 give 0.375. Below minCharge
                    // (say 20) the bar takes the first colour. maxCharge is floored at 1.
                    float ratio = Math.min(1f, (float) ClientState.chargeTicks
                            / Math.max(1, technique.maxCharge()));
                    int color = ClientState.chargeTicks < technique.minCharge()
                            ? 0xFFFF8040 : 0xFF40E0FF;
                    TenkaichiUi.gauge(g, sx, y + size + 1, size, 3, ratio, 0f, color);
                }
            }

            String key = Keybinds.SKILLS[i].getTranslatedKeyMessage().getString();
            // Key names are cut to three characters so the tag fits on the slot's top-right
            // corner.
            if (key.length() > 3) {
                key = key.substring(0, 3);
            }
            int kw = font.width(key);
            g.fill(sx + size - kw - 3, y - 4, sx + size + 1, y + 5, 0xD0101420);
            g.text(font, key, sx + size - kw - 1, y - 3, TenkaichiUi.GOLD_LIGHT, false);
        }
    }

    // =====================================================================
    // Lock reticle
    // =====================================================================

    private static void reticle(GuiGraphicsExtractor g, Minecraft mc, DeltaTracker delta) {
        LivingEntity target = LockOn.targetEntity();
        if (target == null) {
            return;
        }
        float partial = delta.getGameTimeDeltaPartialTick(false);
        // The aim point is the interpolated position raised by 55% of the bounding-box height.
        Vec3 pos = target.getPosition(partial).add(0, target.getBbHeight() * 0.55, 0);
        float[] screen = project(mc, g, pos);
        if (screen == null) {
            return;
        }
        int cx = (int) screen[0];
        int cy = (int) screen[1];
        float time = ClientState.clientTicks + partial;
        // sin × 1.5 lies in [−1.5, 1.5] and the int cast truncates toward zero, so the radius
        // pulses between 10 and 12.
        int r = 11 + (int) (Math.sin(time * 0.25f) * 1.5);
        int color = 0xFFFF5050;
        int len = 5;
        // four corner brackets
        for (int sx = -1; sx <= 1; sx += 2) {
            for (int sy = -1; sy <= 1; sy += 2) {
                int px = cx + sx * r;
                int py = cy + sy * r;
                // horizontal arm
                g.fill(Math.min(px, px - sx * len), py,
                        Math.max(px, px - sx * len) + 1, py + 1, color);
                // vertical arm
                g.fill(px, Math.min(py, py - sy * len),
                        px + 1, Math.max(py, py - sy * len) + 1, color);
            }
        }
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFFFFFFF);

        // small HP bar under the reticle
        float hp = target.getHealth() / Math.max(1f, target.getMaxHealth());
        TenkaichiUi.gauge(g, cx - 22, cy + r + 4, 44, 4, hp, 0f, 0xFFE8343F);
        Component name = target.getDisplayName();
        int w = mc.font.width(name);
        // The name's backdrop is centred on the reticle, 3 px wider than the text on each side.
        g.fill(cx - w / 2 - 3, cy + r + 10, cx + w / 2 + 3, cy + r + 20, 0xB0101420);
        g.centeredText(mc.font, name, cx, cy + r + 11, TenkaichiUi.TEXT);
    }

    /**
     * Camera-space projection onto the GUI plane, or null when the point is
     * behind the camera.
     */
    public static float[] project(Minecraft mc, GuiGraphicsExtractor g, Vec3 world) {
        Camera camera = mc.gameRenderer.mainCamera();
        Vec3 rel = world.subtract(camera.position());
        Vector3fc f = camera.forwardVector();
        Vector3fc u = camera.upVector();
        Vector3fc l = camera.leftVector();
        // Depth is the offset's component along the camera's forward vector. Anything closer than
        // 0.1 is rejected, which also keeps the division below away from tiny values.
        double z = rel.x * f.x() + rel.y * f.y() + rel.z * f.z();
        if (z < 0.1) {
            return null;
        }
        // x and y are the offset's components along the left and up vectors.
        double x = rel.x * l.x() + rel.y * l.y() + rel.z * l.z();
        double y = rel.x * u.x() + rel.y * u.y() + rel.z * u.z();
        double fov = Math.toRadians(camera.getFov());
        // The vertical field of view sets the scale, so a point at half the FOV above forward
        // lands on the top edge. For example, FOV 70 and a GUI height of 240 give 120 / tan 35° ≈
        // 171.4.
        double scale = (g.guiHeight() / 2.0) / Math.tan(fov / 2.0);
        // Positive left and up values are subtracted from the centre, because screen x grows to
        // the right and screen y grows downward.
        double sx = g.guiWidth() / 2.0 - (x / z) * scale;
        double sy = g.guiHeight() / 2.0 - (y / z) * scale;
        return new float[]{(float) sx, (float) sy};
    }

    // =====================================================================
    // Beam clash
    // =====================================================================

    private static void clash(GuiGraphicsExtractor g, Minecraft mc) {
        // A negative clashId means there is no clash in progress.
        if (ClientState.clashId < 0 || mc.player == null) {
            return;
        }
        // centred, but never further left than the right edge of the stat plate
        int width = 180;
        // For example, a GUI width of 427 gives 213 − 90 = 123, which is raised to 186.
        int x = Math.max(g.guiWidth() / 2 - width / 2, 186);
        int y = 12;
        boolean first = ClientState.clashFirst == mc.player.getId();
        boolean involved = first
                || ClientState.clashSecond == mc.player.getId();
        // balance is seen from the first side; flip it for everyone else
        float balance = first
                ? ClientState.clashBalance
                : -ClientState.clashBalance;

        TenkaichiUi.panel(g, x - 8, y - 6, width + 16, 22);
        int mid = x + width / 2;
        // The marker moves by half the bar width per unit of balance, so a balance of 0.5 puts it
        // 45 px right of centre; the two gradients meet at the marker.
        int marker = mid + (int) (balance * width / 2);
        g.fillGradient(x, y, marker, y + 10, 0xFF6FC8FF, 0xFF1F5FAF);
        g.fillGradient(marker, y, x + width, y + 10, 0xFFFF8A5A, 0xFFAF2F1A);
        g.fill(x, y, x + width, y + 1, 0x60FFFFFF);
        // tug-of-war marker
        g.fill(marker - 2, y - 3, marker + 2, y + 13, 0xFFFFFFFF);
        g.fill(marker - 1, y - 4, marker + 1, y + 14, TenkaichiUi.GOLD);

        // timing ring: shrinks every 16 ticks and turns green inside the tap window
        int phase = (int) ((ClientState.clientTicks - ClientState.clashUpdated
                + ClientState.clashPulse) % BeamClashManager.PULSE_PERIOD);
        // The window covers phases within PULSE_WINDOW of either end of the period, so it wraps
        // around the moment the phase returns to zero.
        boolean window = phase <= BeamClashManager.PULSE_WINDOW
                || phase >= BeamClashManager.PULSE_PERIOD - BeamClashManager.PULSE_WINDOW;
        float ring = 1f - phase / (float) BeamClashManager.PULSE_PERIOD;
        // The ring runs from 24 at phase 0 down toward 6 at the end of the period. At 6 its 12×6
        // outline matches the fixed gold box drawn next, which marks the size to aim for.
        int rs = 6 + (int) (ring * 18);
        int rc = window ? 0xFF7CFF7C : 0x88FFFFFF;
        int cx = x + width / 2;
        g.outline(cx - rs, y + 26 - rs / 2, rs * 2, rs, rc);
        g.outline(cx - 6, y + 26 - 3, 12, 6, TenkaichiUi.GOLD);

        // Only the two players in the clash see the key hint; spectators see just the bar and the
        // ring.
        if (involved) {
            g.centeredText(mc.font,
                    Component.translatable("hud.galvatra.clash_hint",
                            Keybinds.CHARGE.getTranslatedKeyMessage()),
                    cx, y + 40, window ? 0xFF7CFF7C : 0xFFDDDDDD);
        }
    }

    // =====================================================================
    // Mode indicators
    // =====================================================================

    private static void pill(
            GuiGraphicsExtractor g, Font font, Component text, int cx, int y, int color) {
        // The pill is 12 px wider than its text, with a 2 px bar in the pill's colour at each end.
        int w = font.width(text) + 12;
        g.fill(cx - w / 2, y - 2, cx + w / 2, y + 9, 0xA0101420);
        g.fill(cx - w / 2, y - 2, cx - w / 2 + 2, y + 9, color);
        g.fill(cx + w / 2 - 2, y - 2, cx + w / 2, y + 9, color);
        g.centeredText(font, text, cx, y, color);
    }

    private static void indicators(GuiGraphicsExtractor g, Minecraft mc) {
        int cx = g.guiWidth() / 2;
        int cy = g.guiHeight() / 2;
        Font font = mc.font;
        // The pills stack downward from 14 px below the centre, 13 px apart, so the hold gauge
        // sits under whichever pills are showing.
        int y = cy + 14;
        if (ClientState.localHas(RuntimeState.FLAG_FLYING)) {
            Component text = Component.translatable(
                    ClientState.localHas(RuntimeState.FLAG_FAST_FLIGHT)
                            ? "hud.galvatra.flight_fast"
                            : "hud.galvatra.flight");
            pill(g, font, text, cx, y, 0xFF9FD8FF);
            y += 13;
        }
        if (ClientController.inStance()) {
            pill(g, font, Component.translatable("hud.galvatra.stance"), cx, y, 0xFFFFC870);
            y += 13;
        }
        int hold = ClientController.attackHoldTicks();
        // The gauge appears after 6 held ticks and fills over the next 20: 16 ticks give 0.5, and
        // 26 or more give a full bar.
        if (hold >= 6) {
            float ratio = Math.min(1f, (hold - 6) / 20f);
            TenkaichiUi.gauge(g, cx - 18, y, 36, 4, ratio, 0f, 0xFFFF8040);
        }
        if (ClientState.localHas(RuntimeState.FLAG_EXHAUSTED)) {
            // The exhausted pill has a fixed spot above the centre, outside the stack below it.
            pill(g,
                    font,
                    Component.translatable("hud.galvatra.exhausted"),
                    cx,
                    cy - 26,
                    TenkaichiUi.DANGER);
        }
    }

    // =====================================================================
    // Cinematic letterbox
    // =====================================================================

    private static void cinematic(GuiGraphicsExtractor g, Minecraft mc, EntityVisual self) {
        long elapsed = ClientState.clientTicks - self.cinematicStart;
        // Only full cinematics inside their tick window draw anything; a cinematic that has ended,
        // or one that is not full, leaves the screen untouched.
        if (!self.cinematicFull || elapsed >= self.cinematicTicks) {
            return;
        }
        // Fades in over the first 8 ticks and out over the last 8. With 40 total ticks, elapsed 4
        // gives 0.5 and elapsed 36 also gives 0.5.
        float t = Math.min(1f, elapsed / 8f) * Math.min(1f, (self.cinematicTicks - elapsed) / 8f);
        // The partial tick comes from PoseApplier rather than the DeltaTracker.
        float partial = PoseApplier.partial();

        // 1) full-screen darkening around the actor
        float dark = CinematicDirector.darken(self, partial);
        if (dark > 0f) {
            // Clamped to 1, then scaled to at most 235. Multiplication and division bind tighter
            // than the shift, so the middle gets two thirds: 235 at the edges and 156 at the
            // middle.
            int darkAlpha = Math.round(Math.min(1f, dark) * 235);
            // vertical gradient, darkest at the top and bottom edges
            g.fillGradient(0, 0, g.guiWidth(), g.guiHeight() / 2,
                    (darkAlpha << 24) | 0x0006100A, (darkAlpha * 2 / 3 << 24) | 0x000A140C);
            g.fillGradient(0, g.guiHeight() / 2, g.guiWidth(), g.guiHeight(),
                    (darkAlpha * 2 / 3 << 24) | 0x000A140C, (darkAlpha << 24) | 0x0006100A);
        }
        // 2) solid backdrop behind the bust, with the speed-line streak
        CinematicScript.Backdrop backdrop =
                CinematicDirector.backdrop(self, partial);
        float streak = CinematicDirector.streak(self, partial);
        // With a backdrop, the opaque fill hides the world, then the streak is drawn at full alpha
        // and the model on top of it; without one, the streak alone is drawn at 0.8. A negative
        // streak value means no streak.
        if (backdrop != null) {
            g.fill(0, 0, g.guiWidth(), g.guiHeight(), 0xFF000000 | backdrop.color());
            if (streak >= 0f) {
                streak(g, streak, 1f);
            }
            bust(g, mc, backdrop, elapsed + partial);
        } else if (streak >= 0f) {
            streak(g, streak, 0.8f);
        }
        // 3) the white flash that punctuates the transformation moment
        float flash = CinematicDirector.flash(self, partial);
        // The flash is drawn after the backdrop and the bust so that it whitens them too.
        if (flash > 0f) {
            int flashAlpha = Math.round(Math.min(1f, flash) * 255);
            g.fill(0, 0, g.guiWidth(), g.guiHeight(), (flashAlpha << 24) | 0x00FFFFFF);
        }

        // letterbox
        int bar = (int) (g.guiHeight() * 0.11f * t);
        g.fill(0, 0, g.guiWidth(), bar, 0xFF000000);
        g.fill(0, g.guiHeight() - bar, g.guiWidth(), g.guiHeight(), 0xFF000000);
        g.fill(0, bar, g.guiWidth(), bar + 1, TenkaichiUi.GOLD);
        g.fill(0, g.guiHeight() - bar - 1, g.guiWidth(), g.guiHeight() - bar, TenkaichiUi.GOLD);

        FormDefinition form = FormRegistry.get(self.cinematicForm, true);
        // The name waits until the director reports the form as revealed, even though the bars are
        // already showing.
        if (form == null || !CinematicDirector.revealed(self)) {
            return;
        }
        // the form name sits just above the bottom letterbox bar
        int color = 0xFF000000 | FormDefinition.parseColor(form.visual.auraColor, 0xFFFFFF);
        g.pose().pushMatrix();
        // Translate first, then scale: the text is centred on x = 0 and drawn at double size, with
        // its top 22 px above the bottom bar.
        g.pose().translate(g.guiWidth() / 2f, g.guiHeight() - bar - 22);
        g.pose().scale(2f, 2f);
        g.centeredText(mc.font, Component.translatable(form.name), 0, 0, color);
        g.pose().popMatrix();
    }

    /**
     * A tilted speed-line streak across the screen that grows in quickly and
     * fades out over the last part of its progress.
     */
    private static void streak(GuiGraphicsExtractor g, float progress, float alpha) {
        int w = g.guiWidth();
        int h = g.guiHeight();
        // full length after the first ~40% of the progress, fade in the tail
        float grow = Math.min(1f, progress * 2.4f);
        float ease = 1f - (1f - grow) * (1f - grow); // ease-out quad
        // The fade is linear from 0.7 to 1.0, so a progress of 0.85 gives half opacity.
        float fade = progress < 0.7f ? 1f : Math.max(0f, 1f - (progress - 0.7f) / 0.3f);
        int opacity = Math.round(255 * alpha * fade);
        // The streak is 1.7 screen widths long and starts 0.85 widths left of centre, so at full
        // length it is centred on the screen.
        int length = (int) (w * 1.7f * ease);
        if (opacity <= 0 || length <= 0) {
            return;
        }
        // The core thickness scales with screen height (h / 70), with a minimum of 2 px; the
        // layers are 12, 6, 2 and 1 core heights tall.
        int core = Math.max(2, h / 70);
        int x0 = (int) (-w * 0.85f);
        int x1 = x0 + length;
        g.pose().pushMatrix();
        // tilt the streak around the screen centre
        g.pose().translate(w * 0.5f, h * 0.5f);
        g.pose().rotate((float) Math.toRadians(-14));
        // red energy glow underneath, bright streaks on top
        g.fill(x0, -core * 6, x1, core * 6, ((opacity * 60 / 255) << 24) | 0x00C81400);
        g.fill(x0, -core * 3, x1, core * 3, ((opacity * 150 / 255) << 24) | 0x00F02A10);
        g.fill(x0, -core, x1, core, (opacity << 24) | 0x00FF5030);
        g.fill(x0, -Math.max(1, core / 2), x1, Math.max(1, core / 2),
                (opacity << 24) | 0x00FFD8C0);
        // a bright tip at the leading end
        g.fill(x1 - core * 10, -core * 4, x1, core * 4,
                ((opacity * 190 / 255) << 24) | 0x00FFA070);
        g.pose().popMatrix();
    }

    /**
     * Draws the local player's model over the backdrop, swaying slightly.
     */
    private static void bust(GuiGraphicsExtractor g, Minecraft mc,
            CinematicScript.Backdrop backdrop, float time) {
        if (mc.player == null) {
            return;
        }
        int w = g.guiWidth();
        int h = g.guiHeight();
        // The model size is a fraction of the screen height given by the backdrop's zoom.
        int size = Math.round(h * backdrop.zoom());
        // time is ticks plus the partial tick, so the sine and cosine give a sway of a pixel or
        // two that differs between x and y.
        int cx = w / 2 + Math.round((float) Math.sin(time * 2.7f) * 1.5f);
        int cy = Math.round(h * backdrop.centerY())
                + Math.round((float) Math.cos(time * 3.1f) * 1.0f);
        // The drawing box spans twice the screen size centred on (cx, cy), with the backdrop's yaw
        // applied.
        EntityPreview.draw(g,
                cx - w, cy - h, cx + w, cy + h, size, backdrop.yaw(), 0f, 1f, mc.player);
    }
}
