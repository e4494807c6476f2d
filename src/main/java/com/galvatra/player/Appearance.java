package com.galvatra.player;

import com.galvatra.race.Race;
import com.galvatra.race.RacePassive;

import net.minecraft.nbt.CompoundTag;

/**
 * The character appearance — shape, colors, styles, expression, voice, outfit and aura. Plain data
 * with no loader types.
 *
 * <p>Call {@link #sanitize} after any update — it clamps ranges, strips stray alpha and drops traits
 * the current race cannot hold (a hairless race has no hair, a tailless race no tail).
 */
public final class Appearance {

    /**
     * Every field is public and unchecked; values are only guaranteed to be in range after
     * sanitize has run.
     */
    public int presentation;
    public float height = 1.0F;
    public int build = 1;
    /**
     * Colors are 0xRRGGBB; sanitize masks each one to its low 24 bits, dropping any alpha byte.
     */
    public int skinColor = 0xF1C27D;
    public int eyeStyle;
    public int eyeColor = 0x1B1B1B;
    public int eyebrowStyle;
    public int hairStyle;
    public int hairColor = 0x111111;
    public int expression;
    public int voice;
    public int auraColor = 0xE8F4FF;
    public int outfit;
    public int outfitPrimary = 0xF07A1A;
    public int outfitSecondary = 0x1F3FAE;
    public int featureColor = 0xD86A8C;
    public boolean tail = true;
    public boolean useOwnSkin;

    /** Number of presentation options. */
    public static final int PRESENTATIONS = 2;

    /** Number of eye styles. */
    public static final int EYE_STYLES = 4;

    /** Number of brow styles. */
    public static final int EYEBROW_STYLES = 4;

    /** Number of hair styles. */
    public static final int HAIR_STYLES = 10;

    /** Number of expressions. */
    public static final int EXPRESSIONS = 4;

    /** Number of voices. */
    public static final int VOICES = 4;

    /** Number of outfits. */
    public static final int OUTFITS = 4;

    public static final int OUTFIT_NATURAL = 3;

    /** Number of body builds. */
    public static final int BODY_BUILDS = 3;

    /**
     * Creates an independent copy of this appearance.
     *
     * @return the copy
     */
    public Appearance copy() {
        // Copying goes through save and load, so a field missing from either method is reset to
        // its initializer in the copy.
        Appearance copy = new Appearance();
        copy.load(save());
        return copy;
    }

    /**
     * Clamps every field into range and drops traits the race cannot keep.
     *
     * @param race      the race shaping the character
     * @param minHeight the clamp floor
     * @param maxHeight the clamp ceiling
     */
    public void sanitize(Race race, float minHeight, float maxHeight) {
        // The style clamps run first and the race checks below override them, so a hairless race
        // ends up BALD even with an in-range style.
        this.presentation = clamp(this.presentation, 0, PRESENTATIONS - 1);
        // Math.min and Math.max pass NaN through, so a non-finite height becomes 1.0 before
        // clamping. With bounds 0.8 and 1.2, a height of 1.5 becomes 1.2; if minHeight exceeds
        // maxHeight, minHeight wins.
        this.height = Math.max(minHeight, Math.min(maxHeight, Float.isFinite(this.height) ? this.height : 1.0F));
        this.build = clamp(this.build, 0, BODY_BUILDS - 1);
        this.eyeStyle = clamp(this.eyeStyle, 0, EYE_STYLES - 1);
        this.eyebrowStyle = clamp(this.eyebrowStyle, 0, EYEBROW_STYLES - 1);
        // HAIR_STYLES equals HairStyle.PLAYER_SELECTABLE, so a transformation style cannot be
        // stored: ordinal 12 clamps to 9.
        this.hairStyle = clamp(this.hairStyle, 0, HAIR_STYLES - 1);
        this.expression = clamp(this.expression, 0, EXPRESSIONS - 1);
        this.voice = clamp(this.voice, 0, VOICES - 1);
        this.outfit = clamp(this.outfit, 0, OUTFITS - 1);
        // Example: 0xFF112233 becomes 0x112233.
        this.skinColor &= 0xFF_FF_FF;
        this.eyeColor &= 0xFF_FF_FF;
        this.hairColor &= 0xFF_FF_FF;
        this.auraColor &= 0xFF_FF_FF;
        this.outfitPrimary &= 0xFF_FF_FF;
        this.outfitSecondary &= 0xFF_FF_FF;
        this.featureColor &= 0xFF_FF_FF;

        // This only ever clears the tail; a race holding TAIL keeps whatever the player chose.
        if (!race.has(RacePassive.TAIL)) {
            this.tail = false;
        }

        if (!race.hasHair()) {
            this.hairStyle = HairStyle.BALD.ordinal();
        }
    }

    /**
     * The default hair style for a race and presentation. Presentation 1 on a race with hair gets a
     * dedicated style; otherwise the race default is used.
     *
     * @param race         the race of the avatar
     * @param presentation the presentation of the avatar
     * @return the hair style ordinal
     */
    public static int defaultHair(Race race, int presentation) {
        // Any presentation other than 1, including an out-of-range one, gets the race default.
        if (presentation == 1 && race.hasHair()) {
            return switch (race) {
                case HUMAN -> HairStyle.CHI_CHI.ordinal();
                case ANDROID, KAIOSHIN, DEMON -> HairStyle.ANDROID_18.ordinal();
                default -> HairStyle.VIDEL.ordinal();
            };
        }
        // Builds a whole default Appearance just to read its style; for a hairless race this is
        // BALD.
        return defaultsFor(race).hairStyle;
    }

    /**
     * Builds the default character for a race.
     *
     * @param race the race to build for
     * @return a fresh character
     */
    public static Appearance defaultsFor(Race race) {
        Appearance character = new Appearance();
        // The tail comes only from tailByDefault; the TAIL passive is applied later, by sanitize.
        character.tail = race.tailByDefault();

        // A race without a case here keeps the field initializers.
        switch (race) {
            case HUMAN -> {
                character.hairStyle = HairStyle.YAMCHA.ordinal();
                character.hairColor = 0x3B2416;
                character.auraColor = 0x9FD8FF;
            }

            case ANDROID -> {
                character.skinColor = 0xF0CBA4;
                character.featureColor = 0x9AA7B4;
                character.eyeColor = 0x2A6FD0;
                character.hairStyle = HairStyle.TRUNKS.ordinal();
                character.hairColor = 0xE8D27A;
                character.auraColor = 0xBFE8FF;
                character.outfit = 2;
                character.outfitPrimary = 0x2E2E36;
                character.outfitSecondary = 0x1F3F7A;
            }

            case KAIOSHIN -> {
                character.skinColor = 0xC8A0E8;
                character.featureColor = 0xF0D040;
                character.hairStyle = HairStyle.VEGETA.ordinal();
                character.hairColor = 0xF4F4F4;
                character.auraColor = 0xFFFFFF;
                character.outfitPrimary = 0x3A2A8A;
                character.outfitSecondary = 0xE8E0D0;
            }

            case DEMON -> {
                character.skinColor = 0xC8484A;
                character.featureColor = 0x2A1A30;
                character.eyeColor = 0xF0D020;
                character.hairStyle = HairStyle.RADITZ.ordinal();
                character.hairColor = 0x1A0A24;
                character.auraColor = 0x9A2AE0;
                character.outfit = 1;
                character.outfitPrimary = 0x2A1A30;
                character.outfitSecondary = 0x8A1A1A;
            }

            case SAIYAN -> {
                character.hairStyle = HairStyle.GOKU.ordinal();
                character.hairColor = 0x111111;
                character.auraColor = 0xF2F6FF;
            }

            case HALF_SAIYAN -> {
                character.hairStyle = HairStyle.GOHAN.ordinal();
                character.hairColor = 0x1A1410;
                character.auraColor = 0xFFF2C0;
                character.outfitPrimary = 0x6A2FA0;
                character.outfitSecondary = 0xE0B030;
            }

            case NAMEKIAN -> {
                character.skinColor = 0x6DBF4A;
                character.featureColor = 0xD8789A;
                character.auraColor = 0xF4FFF0;
                character.outfitPrimary = 0x5C3B8E;
                character.outfitSecondary = 0x2A6FB0;
            }

            case FRIEZA_RACE -> {
                character.skinColor = 0xE6CCDA;
                character.featureColor = 0x9A3CC8;
                character.eyeColor = 0xB0141E;
                character.auraColor = 0xC890FF;
                character.eyebrowStyle = 1;
                character.outfit = OUTFIT_NATURAL;
                character.outfitPrimary = 0x24204A;
                character.outfitSecondary = 0x7A3010;
            }

            case MAJIN -> {
                character.skinColor = 0xF4A0C0;
                character.featureColor = 0xE07AA4;
                character.eyeColor = 0x0E0E0E;
                character.auraColor = 0xFF9ACD;
                character.outfitPrimary = 0xF2F2F2;
                character.outfitSecondary = 0x2A2A2A;
            }

            case BIO_ANDROID -> {
                character.skinColor = 0x86BE5E;
                character.featureColor = 0x23361A;
                character.eyeColor = 0xC01A6A;
                character.auraColor = 0xB8F070;
                character.eyebrowStyle = 1;
                character.outfit = OUTFIT_NATURAL;
                character.outfitPrimary = 0x1E3A16;
                character.outfitSecondary = 0x9C6FB8;
            }
        }

        // Runs after the switch so it overrides any style a case set for a hairless race.
        if (!race.hasHair()) {
            character.hairStyle = HairStyle.BALD.ordinal();
        }

        return character;
    }

    /**
     * Returns min below the range and caps at max above it: clamp(-3, 0, 3) is 0, clamp(7, 0, 3)
     * is 3.
     */
    private static int clamp(final int value, final int min, final int max) {
        return value < min ? min : Math.min(value, max);
    }

    /**
     * Saves the values under short keys.
     *
     * @return a tag holding the values
     */
    public CompoundTag save() {
        // These keys are the stored format; renaming one makes load fall back to the current
        // value, losing the saved data.
        CompoundTag tag = new CompoundTag();

        tag.putInt("presentation", this.presentation);
        tag.putFloat("height", this.height);
        tag.putInt("build", this.build);
        tag.putInt("skin", this.skinColor);
        tag.putInt("eye_style", this.eyeStyle);
        tag.putInt("eye_color", this.eyeColor);
        tag.putInt("brow", this.eyebrowStyle);
        // Stored as the HairStyle ordinal, which is why that enum may only grow at the end.
        tag.putInt("hair_style", this.hairStyle);
        tag.putInt("hair_color", this.hairColor);
        tag.putInt("expression", this.expression);
        tag.putInt("voice", this.voice);
        tag.putInt("aura", this.auraColor);
        tag.putInt("outfit", this.outfit);
        tag.putInt("outfit_primary", this.outfitPrimary);
        tag.putInt("outfit_secondary", this.outfitSecondary);
        tag.putInt("feature", this.featureColor);
        tag.putBoolean("tail", this.tail);
        tag.putBoolean("own_skin", this.useOwnSkin);

        return tag;
    }

    /**
     * Loads values written by {@link #save}, keeping the current value for anything missing.
     *
     * @param tag the tag to read
     */
    public void load(final CompoundTag tag) {
        // Nothing is clamped here; a tag can hold any value, so call sanitize after loading.
        // Missing keys keep this object's value, so loading into a fresh instance yields the field
        // initializers.
        this.presentation = tag.getIntOr("presentation", this.presentation);
        this.height = tag.getFloatOr("height", this.height);
        this.build = tag.getIntOr("build", this.build);
        this.skinColor = tag.getIntOr("skin", this.skinColor);
        this.eyeStyle = tag.getIntOr("eye_style", this.eyeStyle);
        this.eyeColor = tag.getIntOr("eye_color", this.eyeColor);
        this.eyebrowStyle = tag.getIntOr("brow", this.eyebrowStyle);
        this.hairStyle = tag.getIntOr("hair_style", this.hairStyle);
        this.hairColor = tag.getIntOr("hair_color", this.hairColor);
        this.expression = tag.getIntOr("expression", this.expression);
        this.voice = tag.getIntOr("voice", this.voice);
        this.auraColor = tag.getIntOr("aura", this.auraColor);
        this.outfit = tag.getIntOr("outfit", this.outfit);
        this.outfitPrimary = tag.getIntOr("outfit_primary", this.outfitPrimary);
        this.outfitSecondary = tag.getIntOr("outfit_secondary", this.outfitSecondary);
        this.featureColor = tag.getIntOr("feature", this.featureColor);
        this.tail = tag.getBooleanOr("tail", this.tail);
        this.useOwnSkin = tag.getBooleanOr("own_skin", this.useOwnSkin);
    }
}
