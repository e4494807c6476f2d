/*
 * Builds a character creator: the constructor reads the allowed races and height range from an NBT
 * tag, picks the first race and seeds an Appearance with that race's defaults. init lays out one
 * of three tabs of rows (body, face, ki) whose arrow buttons edit the shared appearance field;
 * each edit runs changed, which sanitizes the appearance, republishes it to ClientState for the
 * live preview and rebuilds the widgets so labels show the new values. The left half draws that
 * preview, turned by dragging and zoomed by scrolling or buttons. Confirm sanitizes again, sends
 * the race ordinal and appearance fields to the server, then closes, and removed clears the
 * preview state.
 */
package com.galvatra.client.screen;

import com.galvatra.client.ClientState;
import com.galvatra.client.ui.TenkaichiButton;
import com.galvatra.client.ui.TenkaichiUi;
import com.galvatra.network.Packets;
import com.galvatra.platform.Services;
import com.galvatra.player.Appearance;
import com.galvatra.player.HairStyle;
import com.galvatra.race.Race;
import com.galvatra.race.RacePassive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

public class CharacterCreatorScreen extends Screen {
    /**
     * Palettes hold 0xRRGGBB values with no alpha byte; colorRow matches the stored color against
     * them by exact equality and labels each as #RRGGBB.
     */
    private static final int[] SKIN_TONES = {
            0xFFE0C4, 0xF6D0A8, 0xF1C27D, 0xE0AC69, 0xC68642,
            0xA86B3C, 0x8D5524, 0x6B3E1F, 0x4A2A16
    };
    private static final int[] HAIR_COLORS = {
            0x111111, 0x2B1B12, 0x3B2416, 0x6A4A2A, 0xA87442,
            0xD9B26A, 0xE8E3D3, 0x9A9A9A, 0xB0383A, 0x2F5FA8,
            0x3E8F4E, 0x6A3FA0
    };
    private static final int[] EYE_COLORS = {
            0x1B1B1B, 0x3B2416, 0x3A6EA5, 0x2E8B57, 0x7A7A7A,
            0x8B2E2E, 0x5A3FA0, 0xC08A1A
    };
    private static final int[] AURA_COLORS = {
            0xE8F4FF, 0x9FD8FF, 0x3FA8FF, 0x7CFFB0, 0xFFD43B,
            0xFF7A3A, 0xE8343F, 0xC24BFF, 0xFF8AD8, 0xFFFFFF
    };
    private static final int[] OUTFIT_COLORS = {
            0xF07A1A, 0x1F3FAE, 0x1C1C2A, 0xEDE7D6, 0x7A1C1C,
            0x2F6B3A, 0x5A2F8A, 0xD9B21A, 0x3A3A3A, 0x8FB8E8,
            0xC8C8C8, 0xF2F2F2
    };
    // Skin tones by race-specific palettes.
    private static final int[] NAMEKIAN_SKIN = {
            0x6DBF4A, 0x5AA63C, 0x7FD05A, 0x4E8F34, 0x8CC86A, 0x3F7A2C
    };
    private static final int[] FRIEZA_SKIN = {
            0xE6CCDA, 0xEED8E4, 0xDCC4E2, 0xD8D0E8, 0xC8B0D0, 0xE8DCD0, 0xB8A8C8, 0x9C88B0
    };
    private static final int[] MAJIN_SKIN = {
            0xF4A0C0, 0xE88AB0, 0xF8B8D0, 0xD8789E, 0xC890D8, 0x9A9AA6
    };
    private static final int[] BIO_SKIN = {
            0x7FB45A, 0x6A9E48, 0x92C46E, 0x5A8A3E, 0x9AB070
    };
    private static final int[] KAIOSHIN_SKIN = {
            0xC8A0E8, 0xB890DC, 0xD8B8F0, 0x9AA8E8, 0xA8D0F0, 0xE0B8D8
    };
    private static final int[] DEMON_SKIN = {
            0xC8484A, 0xA83034, 0x4A6ED8, 0x3A4AA8, 0x7A3A9A, 0xD87050, 0x5A5A6A
    };
    private static final int[] FEATURE_COLORS = {
            0xD8789A, 0x8E3FB8, 0xE07AA4, 0x2E4A1E, 0x9AA7B4,
            0xF0D040, 0x2A1A30, 0xB0141E, 0x3FA8FF, 0xF2F2F2,
            0x1C1C2A, 0xE8902A, 0x2F5FD0, 0xB0309A
    };

    /**
     * Only races the tag names that exist and are implemented; the constructor guarantees at least
     * one entry, so races.get(0) is always valid.
     */
    private final List<Race> races = new ArrayList<>();
    /**
     * Height is a scale factor, not a length: the slider label multiplies it by 180, so the 0.9
     * default reads 162.
     */
    private final float minHeight;
    private final float maxHeight;
    private Race race;
    private Appearance appearance;
    /**
     * 0 is the body tab, 1 the face tab, any other value the ki tab; being a field, it survives
     * rebuildWidgets.
     */
    private int tab;

    /**
     * Preview camera state, local to this screen; zoom stays within 40..130 and pitch within
     * -35..35, while yaw is never bounded.
     */
    private float yaw = 20f;
    private float pitch = -5f;
    private int zoom = 62;
    private boolean dragging;

    public CharacterCreatorScreen(CompoundTag data) {
        super(Component.translatable("screen.galvatra.creator"));
        // The tag holds comma-separated race ids, falling back to "saiyan" when the key is absent;
        // ids are trimmed and unknown or unimplemented ones are dropped.
        for (String entry : data.getStringOr("races", "saiyan").split(",")) {
            Race r = Race.byId(entry.trim());
            if (r != null && r.implemented()) {
                races.add(r);
            }
        }
        // Fallback so the list is never empty, even if every listed id was rejected.
        if (races.isEmpty()) {
            races.add(Race.HUMAN);
        }
        // Defaults apply only when the tag lacks these keys.
        this.minHeight = data.getFloatOr("min_height", 0.9F);
        this.maxHeight = data.getFloatOr("max_height", 1.1F);
        this.race = races.get(0);
        this.appearance = Appearance.defaultsFor(race);
        // Published here so the preview has data before init first runs.
        publishPreview();
    }

    /**
     * Stores the object reference itself, so in-place edits are visible through ClientState at
     * once; a republish is needed whenever appearance or race is replaced, as on a race swap.
     */
    private void publishPreview() {
        ClientState.preview = appearance;
        ClientState.previewRace = race;
    }

    @Override
    protected void init() {
        // init runs again on every rebuildWidgets and resize, so the preview is refreshed each
        // time the layout is built.
        publishPreview();
        // The controls take the right half: with width 480, right is 250, w is min(220, 220) = 220
        // and each tab is 73 wide.
        int right = width / 2 + 10;
        int w = Math.min(220, width / 2 - 20);
        int y = 34;

        // Section tabs.
        String[] tabNames = {"body", "face", "ki"};
        int tw = w / 3;
        for (int i = 0; i < tabNames.length; i++) {
            final int index = i;
            Button tabButton = TenkaichiButton.create(
                            Component.translatable("screen.galvatra.creator.tab." + tabNames[i]),
                            b -> { tab = index; rebuildWidgets(); })
                    .bounds(right + i * tw, 12, tw - 2, 18).build();
            // The current tab's button is disabled and marked selected, so clicking it cannot
            // trigger a needless rebuild.
            tabButton.active = tab != i;
            ((TenkaichiButton) tabButton).selected = tab == i;
            addRenderableWidget(tabButton);
        }

        switch (tab) {
            case 0 -> {
                y = cycleRow(right, y, w, "race", () -> races.indexOf(race), races.size(),
                        v -> {
                            race = races.get(v);
                            // A race swap resets every other choice (colors, hair, eyes and so on)
                            // to the new race's defaults.
                            Appearance fresh = Appearance.defaultsFor(race);
                            // Keep presentation, height and build across race swaps.
                            fresh.presentation = appearance.presentation;
                            fresh.height = appearance.height;
                            fresh.build = appearance.build;
                            appearance = fresh;
                            // The race row's setter replaces appearance, so it must republish
                            // itself; changed then sanitizes the new object.
                            publishPreview();
                        }, v -> Component.translatable(races.get(v).translationKey()));
                y = cycleRow(right, y, w, "presentation", () -> appearance.presentation, Appearance.PRESENTATIONS,
                        v -> {
                            appearance.presentation = v;
                            // Changing presentation also resets the hair style to the default for
                            // this race and presentation.
                            appearance.hairStyle = Appearance.defaultHair(race, v);
                        }, v -> Component.translatable("screen.galvatra.creator.presentation." + v));
                // The slider has no arrows, so y is advanced by hand by the same 24-pixel step
                // cycleRow uses.
                addRenderableWidget(new HeightSlider(right, y, w, 20));
                y += 24;
                y = cycleRow(right, y, w, "build", () -> appearance.build, Appearance.BODY_BUILDS,
                        v -> appearance.build = v, v -> Component.translatable("screen.galvatra.creator.build." + v));
                // The race default skin is prepended when missing from the palette, so a fresh
                // appearance finds its own index instead of falling back to 0.
                y = colorRow(right, y, w, "skin", withValue(skinTones(race), Appearance.defaultsFor(race).skinColor),
                        () -> appearance.skinColor, v -> appearance.skinColor = v);
                if (hasFeatureColor(race)) {
                    y = colorRow(right, y, w, "feature_color",
                            withValue(FEATURE_COLORS, Appearance.defaultsFor(race).featureColor),
                            () -> appearance.featureColor, v -> appearance.featureColor = v);
                }
                y = cycleRow(right, y, w, "voice", () -> appearance.voice, Appearance.VOICES,
                        v -> appearance.voice = v,
                        v -> Component.translatable("screen.galvatra.creator.voice_value", v + 1));
                // Booleans ride on the cycle row as 0/1 with a range of 2, so either arrow toggles
                // them.
                y = cycleRow(right, y, w, "own_skin", () -> appearance.useOwnSkin ? 1 : 0, 2,
                        v -> appearance.useOwnSkin = v == 1,
                        v -> Component.translatable(v == 1 ? "options.on" : "options.off"));
            }
            case 1 -> {
                y = cycleRow(right, y, w, "eyes", () -> appearance.eyeStyle, Appearance.EYE_STYLES,
                        v -> appearance.eyeStyle = v, v -> Component.translatable("screen.galvatra.creator.style", v + 1));
                y = colorRow(right, y, w, "eye_color", EYE_COLORS, () -> appearance.eyeColor,
                        v -> appearance.eyeColor = v);
                y = cycleRow(right, y, w, "brows", () -> appearance.eyebrowStyle, Appearance.EYEBROW_STYLES,
                        v -> appearance.eyebrowStyle = v, v -> Component.translatable("screen.galvatra.creator.style", v + 1));
                y = cycleRow(right, y, w, "expression", () -> appearance.expression, Appearance.EXPRESSIONS,
                        v -> appearance.expression = v, v -> Component.translatable("screen.galvatra.creator.expression." + v));
                // Hair and tail rows appear only for races with hair or the tail passive, so these
                // values cannot be edited from the UI for other races.
                if (race.hasHair()) {
                    y = cycleRow(right, y, w, "hair", () -> appearance.hairStyle, Appearance.HAIR_STYLES,
                            v -> appearance.hairStyle = v, v -> Component.translatable(
                                    "hair.galvatra." + HairStyle.byOrdinal(v).id()));
                    y = colorRow(right, y, w, "hair_color", HAIR_COLORS, () -> appearance.hairColor,
                            v -> appearance.hairColor = v);
                }
                if (race.has(RacePassive.TAIL)) {
                    y = cycleRow(right, y, w, "tail", () -> appearance.tail ? 1 : 0, 2,
                            v -> appearance.tail = v == 1,
                            v -> Component.translatable(v == 1 ? "options.on" : "options.off"));
                }
            }
            default -> {
                y = colorRow(right, y, w, "aura", AURA_COLORS, () -> appearance.auraColor,
                        v -> appearance.auraColor = v);
                y = cycleRow(right, y, w, "outfit", () -> appearance.outfit, Appearance.OUTFITS,
                        v -> appearance.outfit = v, v -> Component.translatable("screen.galvatra.creator.outfit." + v));
                y = colorRow(right, y, w, "outfit_primary", OUTFIT_COLORS,
                        () -> appearance.outfitPrimary, v -> appearance.outfitPrimary = v);
                y = colorRow(right, y, w, "outfit_secondary", OUTFIT_COLORS,
                        () -> appearance.outfitSecondary, v -> appearance.outfitSecondary = v);
            }
        }

        // The action buttons sit 28 pixels above the bottom, below the preview panel that ends 32
        // pixels above it.
        int bottom = height - 28;
        addRenderableWidget(TenkaichiButton.create(Component.translatable("screen.galvatra.creator.random"),
                b -> randomize()).bounds(right, bottom, w / 2 - 2, 20).build());
        addRenderableWidget(TenkaichiButton.create(Component.translatable("screen.galvatra.creator.confirm"),
                b -> confirm()).bounds(right + w / 2 + 2, bottom, w / 2 - 2, 20).build());

        // Preview rotation/zoom controls under the preview panel.
        int px = width / 4;
        // Each click turns the preview 30 degrees; yaw is not wrapped, only used as an angle.
        addRenderableWidget(TenkaichiButton.create(Component.literal("<"), b -> yaw -= 30f)
                .bounds(px - 60, bottom, 20, 20).build());
        addRenderableWidget(TenkaichiButton.create(Component.literal(">"), b -> yaw += 30f)
                .bounds(px + 40, bottom, 20, 20).build());
        // Zoom buttons step by 10 and clamp to 40..130, the same bounds the scroll handler uses.
        addRenderableWidget(TenkaichiButton.create(Component.literal("-"), b -> zoom = Math.max(40, zoom - 10))
                .bounds(px - 30, bottom, 20, 20).build());
        addRenderableWidget(TenkaichiButton.create(Component.literal("+"), b -> zoom = Math.min(130, zoom + 10))
                .bounds(px + 10, bottom, 20, 20).build());
    }

    /** A {@code key: <value> <>} cycle row; returns the next row y. */
    private int cycleRow(int x, int y, int w, String key, IntSupplier current, int max,
                         IntConsumer set, IntFunction<Component> label) {
        // The label is computed once when the row is built, so it only updates because changed
        // rebuilds all widgets.
        Button value = TenkaichiButton.create(rowLabel(key, label.apply(current.getAsInt())), b -> { })
                .bounds(x + 22, y, w - 44, 20).build();
        // The middle button is inactive and display-only; all input goes through the two arrow
        // buttons.
        value.active = false;
        ((TenkaichiButton) value).display = true;
        addRenderableWidget(TenkaichiButton.create(Component.literal("<"), b -> {
            // floorMod wraps both ways: with value 0 and max 5, "<" gives floorMod(-1, 5) = 4, and
            // ">" from 4 gives 5 mod 5 = 0.
            set.accept(Math.floorMod(current.getAsInt() - 1, max));
            changed();
        }).bounds(x, y, 20, 20).build());
        addRenderableWidget(value);
        addRenderableWidget(TenkaichiButton.create(Component.literal(">"), b -> {
            set.accept(Math.floorMod(current.getAsInt() + 1, max));
            changed();
        }).bounds(x + w - 20, y, 20, 20).build());
        return y + 24;
    }

    private int colorRow(int x, int y, int w, String key, int[] palette, IntSupplier current,
                         IntConsumer set) {
        // Colors are cycled by palette index; a stored color not in the palette maps to index 0,
        // so the arrows then step to palette[1] or the last entry.
        return cycleRow(x, y, w, key, () -> indexOf(palette, current.getAsInt()), palette.length,
                v -> set.accept(palette[v]),
                v -> Component.literal(String.format(Locale.ROOT, "#%06X", palette[v])).withColor(palette[v]));
    }

    /**
     * Races without their own palette use the general skin tones.
     */
    private static int[] skinTones(Race race) {
        return switch (race) {
            case NAMEKIAN -> NAMEKIAN_SKIN;
            case FRIEZA_RACE -> FRIEZA_SKIN;
            case MAJIN -> MAJIN_SKIN;
            case BIO_ANDROID -> BIO_SKIN;
            case KAIOSHIN -> KAIOSHIN_SKIN;
            case DEMON -> DEMON_SKIN;
            default -> SKIN_TONES;
        };
    }

    /** Races that offer a feature color row. */
    private static boolean hasFeatureColor(Race race) {
        // Saiyan, half-Saiyan and human get no feature color row and keep their feature color
        // untouched by randomize.
        return switch (race) {
            case SAIYAN, HALF_SAIYAN, HUMAN -> false;
            default -> true;
        };
    }

    /** Prepends the value to the palette when it isn't already part of it. */
    private static int[] withValue(int[] palette, int value) {
        for (int v : palette) {
            if (v == value) {
                return palette;
            }
        }
        int[] out = new int[palette.length + 1];
        out[0] = value;
        System.arraycopy(palette, 0, out, 1, palette.length);
        return out;
    }

    /**
     * Falls back to 0 rather than -1, so the result is always a valid index for cycleRow's
     * floorMod and palette lookups.
     */
    private static int indexOf(int[] palette, int value) {
        for (int i = 0; i < palette.length; i++) {
            if (palette[i] == value) {
                return i;
            }
        }
        return 0;
    }

    private Component rowLabel(String key, Component value) {
        // Rows read as "translated key: value", for example the skin row followed by its hex code.
        return Component.translatable("screen.galvatra.creator." + key).append(": ").append(value);
    }

    /**
     * Order matters: sanitizing first clamps the edit before the preview shows it, and the rebuild
     * re-runs init so every label reflects the sanitized values.
     */
    private void changed() {
        appearance.sanitize(race, minHeight, maxHeight);
        publishPreview();
        rebuildWidgets();
    }

    /**
     * A new RandomSource each click; race, voice, tail and own-skin choice are left unchanged.
     */
    private void randomize() {
        RandomSource r = RandomSource.create();
        appearance.presentation = r.nextInt(Appearance.PRESENTATIONS);
        // Height is drawn uniformly from min up to max, e.g. 0.9 + 0.5 * 0.2 = 1.0 with the
        // default range.
        appearance.height = minHeight + r.nextFloat() * (maxHeight - minHeight);
        appearance.build = r.nextInt(Appearance.BODY_BUILDS);
        int[] skinPalette = skinTones(race);
        appearance.skinColor = skinPalette[r.nextInt(skinPalette.length)];
        if (hasFeatureColor(race)) {
            appearance.featureColor = FEATURE_COLORS[r.nextInt(FEATURE_COLORS.length)];
        }
        appearance.eyeStyle = r.nextInt(Appearance.EYE_STYLES);
        appearance.eyeColor = EYE_COLORS[r.nextInt(EYE_COLORS.length)];
        appearance.eyebrowStyle = r.nextInt(Appearance.EYEBROW_STYLES);
        appearance.expression = r.nextInt(Appearance.EXPRESSIONS);
        // Hair style and color are rolled even for races without a hair row; sanitize then runs on
        // the result through changed.
        appearance.hairStyle = r.nextInt(Appearance.HAIR_STYLES);
        appearance.hairColor = HAIR_COLORS[r.nextInt(HAIR_COLORS.length)];
        appearance.auraColor = AURA_COLORS[r.nextInt(AURA_COLORS.length)];
        appearance.outfit = r.nextInt(Appearance.OUTFITS);
        appearance.outfitPrimary = OUTFIT_COLORS[r.nextInt(OUTFIT_COLORS.length)];
        appearance.outfitSecondary = OUTFIT_COLORS[r.nextInt(OUTFIT_COLORS.length)];
        changed();
    }

    /**
     * Sanitizes again because slider edits bypass changed and only republish.
     */
    private void confirm() {
        appearance.sanitize(race, minHeight, maxHeight);
        // Arguments are positional, so their order must match the CreateCharacter record's
        // components.
        Services.NETWORK.sendToServer(new Packets.CreateCharacter(
                race.ordinal(), appearance.presentation, appearance.height, appearance.build,
                appearance.skinColor, appearance.eyeStyle, appearance.eyeColor, appearance.eyebrowStyle,
                appearance.hairStyle, appearance.hairColor, appearance.expression, appearance.voice,
                appearance.auraColor, appearance.outfit, appearance.outfitPrimary, appearance.outfitSecondary,
                appearance.featureColor, appearance.tail, appearance.useOwnSkin));
        // Closing triggers removed, which clears the shared preview state.
        onClose();
    }

    @Override
    public void removed() {
        // Clearing both fields ends the preview once this screen is gone, whether by confirm or
        // cancel.
        ClientState.preview = null;
        ClientState.previewRace = null;
        super.removed();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        TenkaichiUi.background(graphics, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, then the preview panel on the left half, where no widgets other
        // than the bottom strip live.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        Minecraft mc = Minecraft.getInstance();
        int previewW = width / 2;
        TenkaichiUi.panel(graphics, 8, 8, previewW - 12, height - 40);
        TenkaichiUi.header(graphics, font, title, previewW / 2, 16);
        graphics.textWithWordWrap(font,
                Component.translatable("race.galvatra." + race.id() + ".desc"),
                16, height - 60, previewW - 32, 0xFFBBBBBB);
        // The preview needs the local player as its model and is skipped while none exists.
        if (mc.player != null) {
            EntityPreview.draw(graphics, 12, 32, previewW - 8, height - 52, zoom, yaw, pitch,
                    appearance.height, mc.player);
        }
        graphics.centeredText(font, Component.translatable(race.translationKey()),
                previewW / 2, 28, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks on the left half above the bottom 34 pixels start a drag and are consumed; the
        // preview buttons at height-28 lie below that line and still receive clicks.
        if (event.x() < width / 2.0 && event.y() < height - 34) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any release ends the drag, wherever the pointer is.
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging) {
            // Horizontal drag turns 1.6 degrees per pixel; vertical drag tilts 0.8 per pixel and
            // clamps to ±35.
            yaw += (float) dx * 1.6f;
            pitch = Math.max(-35f, Math.min(35f, pitch + (float) dy * 0.8f));
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (x < width / 2.0) {
            // Each scroll notch changes zoom by 6 inside 40..130: zoom 62 with one notch up gives
            // 68.
            zoom = (int) Math.max(40, Math.min(130, zoom + scrollY * 6));
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Delegates unchanged to Screen's key handling.
        return super.keyPressed(input);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen.
        return false;
    }

    /** Height slider over the allowed height range. */
    private final class HeightSlider extends AbstractSliderButton {
        /**
         * The start position is normalized to 0..1: height 1.0 in 0.9..1.1 gives 0.5; the 0.001
         * floor avoids dividing by zero when min equals max.
         */
        HeightSlider(int x, int y, int w, int h) {
            super(x, y, w, h, Component.empty(),
                    (appearance.height - minHeight) / Math.max(0.001F, maxHeight - minHeight));
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Converts the scale factor to centimetres, so 1.05 shows 189.
            int cm = Math.round(appearance.height * 180);
            setMessage(Component.translatable("screen.galvatra.creator.height", cm));
        }

        @Override
        protected void applyValue() {
            // Maps the 0..1 slider value back into the height range; only publishes, leaving
            // sanitizing to confirm or the next changed.
            appearance.height = (float) (minHeight + value * (maxHeight - minHeight));
            publishPreview();
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            TenkaichiUi.sprite(graphics, TenkaichiUi.SLOT, getX(), getY(), getWidth(), getHeight());
            // The gold gauge fills to the slider position along the bottom strip of the slot.
            TenkaichiUi.gauge(graphics, getX() + 6, getY() + getHeight() - 7, getWidth() - 12, 4,
                    (float) value, 0.0F, TenkaichiUi.GOLD);
            // The handle travels width-16 pixels starting 6 in, and its sprite is drawn 3 pixels
            // left of that point.
            int handle = getX() + 6 + (int) ((getWidth() - 16) * value);
            TenkaichiUi.sprite(graphics, isHoveredOrFocused() ? TenkaichiUi.BUTTON_HOVER : TenkaichiUi.BUTTON,
                    handle - 3, getY() + 2, 10, getHeight() - 4);
            graphics.centeredText(font, getMessage(), getX() + getWidth() / 2, getY() + 4,
                    isHoveredOrFocused() ? TenkaichiUi.GOLD_LIGHT : TenkaichiUi.TEXT);
        }
    }
}
