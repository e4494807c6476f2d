package com.galvatra.client.render;

import com.galvatra.Tenkaichi;
import com.galvatra.player.Appearance;
import com.galvatra.player.HairStyle;
import com.galvatra.race.Race;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Paints a full custom skin for a player at a specific Appearance at twice the
 * vanilla resolution (128x128), with shading so the flat pixel art reads as a
 * lit model instead of flat color. Cached per appearance hash. Also builds
 * outfit-only layer textures.
 */
public final class CustomSkins {
    private CustomSkins() {
    }

    private static final int MAX_CACHED = 48;
    /**
     * Access-ordered map: every get moves its entry to the end, so iteration starts at the least
     * recently used skin and eviction below is LRU.
     */
    private static final Map<Long, Identifier> CACHE = new LinkedHashMap<>(16, 0.75F, true);
    private static int counter;

    public static Identifier textureFor(Race race, Appearance appearance, int eyeColor, int hairColor) {
        // The key covers the race plus the thirteen fields listed in hash(), with the eye and hair
        // colours passed in here rather than read from appearance. Two calls that differ in none
        // of these share one texture.
        long key = hash(race, appearance, eyeColor, hairColor);
        Identifier existing = CACHE.get(key);
        if (existing != null) {
            return existing;
        }
        NativeImage image = new SkinPainter(race, appearance, eyeColor, hairColor).paint();
        // One counter serves skins and outfits alike, so skin_N and outfit_N ids never repeat
        // within a session. clear() does not reset it.
        Identifier id = Tenkaichi.id("dynamic/skin_" + (counter++));
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, image));
        CACHE.put(key, id);
        if (CACHE.size() > MAX_CACHED) {
            // The first entry in iteration order is the least recently used one. The id just added
            // sits at the end, so it is never the one evicted. Since each call adds only one
            // entry, removing one is enough to get back to MAX_CACHED.
            Map.Entry<Long, Identifier> eldest = CACHE.entrySet().iterator().next();
            CACHE.remove(eldest.getKey());
            // The entry is taken out of the map before its texture is released, so a lookup can
            // never return an id whose texture is gone.
            Minecraft.getInstance().getTextureManager().release(eldest.getValue());
        }
        return id;
    }

    // --- outfit-only layer textures, cached per race, build and outfit spec ---
    private static final Map<Long, Identifier> OUTFITS = new LinkedHashMap<>();

    /**
     * A 128x128 layer texture containing only the outfits worn, per [torso, legs,
     * boots] as (style, primary, secondary) triples (style -1 = leave that part
     * empty). Each piece's colors come from the spec.
     */
    public static Identifier outfitTexture(Race race, Appearance appearance, int[] spec) {
        // The key depends on race, presentation, build and every spec value in order. For example,
        // race ordinal 0, presentation 0 and build 0 start at 31 before the spec is folded in.
        long key = 31L + race.ordinal() * 7L + appearance.presentation * 131L + appearance.build * 1009L;
        for (int v : spec) {
            // Every spec entry changes the key, but only the first nine are ever painted, three
            // per piece. Each piece whose style is not negative needs its two colour entries
            // present.
            key = key * 1000003L + v;
        }
        // OUTFITS keeps insertion order, so this lookup does not refresh recency. Eviction below
        // drops the oldest built outfit, even if it is still in use.
        Identifier existing = OUTFITS.get(key);
        if (existing != null) {
            return existing;
        }
        // Paint each piece as a full skin and keep only its own texels, masked
        // to its body part so it can't bleed into the others.
        NativeImage result = new NativeImage(128, 128, true);
        for (int piece = 0; piece < 3; piece++) {
            int style = spec[piece * 3];
            if (style < 0) {
                continue;
            }
            // The piece's style and colours are set on copy rather than on appearance. The rest of
            // appearance is carried over through save and load.
            Appearance copy = Appearance.defaultsFor(race);
            copy.load(appearance.save());
            copy.outfit = style;
            copy.outfitPrimary = spec[piece * 3 + 1];
            copy.outfitSecondary = spec[piece * 3 + 2];
            // The eye and hair colours are passed as 0 because paintOutfit never reads them.
            NativeImage layer = new SkinPainter(race, copy, 0, 0).paintOutfit();
            for (int y = 0; y < 128; y++) {
                for (int x = 0; x < 128; x++) {
                    // piece() works in 64-space, so each 2x2 texel block is judged by its halved
                    // coordinate. For example, texel (90, 70) maps to (45, 35), which is inside
                    // {40, 32, 56, 48}, so it counts as torso. Texels of the layer outside this
                    // piece's area are dropped.
                    if (piece(x / 2, y / 2) == piece) {
                        result.setPixel(x, y, layer.getPixel(x, y));
                    }
                }
            }
            // Only the per-piece layer is closed here. The result image is handed to the
            // DynamicTexture below.
            layer.close();
        }
        // clear the bottom face of each arm
        for (int[] arm : ARM_REGIONS) {
            // The bottom face of a 4x12x4 limb starts at (u + 8, v) and is 4x4 in 64-space. For
            // the right arm base at {40, 16}, that is texels x 96..103, y 32..39. This runs after
            // all pieces, so it wins over whatever the torso piece painted there.
            for (int y = arm[1] * 2; y < (arm[1] + 4) * 2; y++) {
                for (int x = (arm[0] + 8) * 2; x < (arm[0] + 12) * 2; x++) {
                    result.setPixel(x, y, 0);
                }
            }
        }
        Identifier id = Tenkaichi.id("dynamic/outfit_" + (counter++));
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(id::toString, result));
        OUTFITS.put(key, id);
        if (OUTFITS.size() > MAX_CACHED) {
            Map.Entry<Long, Identifier> eldest = OUTFITS.entrySet().iterator().next();
            OUTFITS.remove(eldest.getKey());
            Minecraft.getInstance().getTextureManager().release(eldest.getValue());
        }
        return id;
    }

    /** Body part a 64-space texel belongs to: 0 torso, 1 leg, 2 boot, -1 none. */
    private static int piece(int x, int y) {
        for (int[] r : TOP_REGIONS) {
            if (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]) {
                return 0; // torso and both arms
            }
        }
        for (int[] r : LEG_REGIONS) {
            int lx = x - r[0];
            int ly = y - r[1];
            if (lx >= 0 && lx < 16 && ly >= 0 && ly < 16) {
                // The first four rows of a leg area hold the top and bottom faces. Columns 8..11
                // are the bottom face, which counts as the boot sole, and every other column in
                // those rows counts as leg.
                if (ly < 4) {
                    return (lx >= 8 && lx < 12) ? 2 : 1; // bottom face = boot sole
                }
                // side strips: the top 9 rows are leg, everything below is boot
                return (ly - 4) < 9 ? 1 : 2;
            }
        }
        // -1 never matches a piece index, so head and hat texels are never copied into an outfit
        // layer.
        return -1;
    }

    // torso and arm areas (base and overlay layers) in 64-space, as (x0, y0, x1, y1)
    private static final int[][] TOP_REGIONS = {
        {16, 16, 40, 32}, {16, 32, 40, 48},
        {40, 16, 56, 32}, {40, 32, 56, 48},
        {32, 48, 48, 64}, {48, 48, 64, 64},
    };
    // (u, v) origin of each arm area, base and overlay layers
    private static final int[][] ARM_REGIONS = {{40, 16}, {40, 32}, {32, 48}, {48, 48}};
    // (u, v) origin of each leg area, base and overlay layers
    private static final int[][] LEG_REGIONS = {{0, 16}, {0, 32}, {16, 48}, {0, 48}};

    /**
     * Releases every texture either cache registered and empties both maps. Ids returned earlier
     * must not be used afterwards.
     */
    public static void clear() {
        for (Identifier id : OUTFITS.values()) {
            Minecraft.getInstance().getTextureManager().release(id);
        }
        OUTFITS.clear();
        for (Identifier id : CACHE.values()) {
            Minecraft.getInstance().getTextureManager().release(id);
        }
        CACHE.clear();
    }

    private static long hash(Race race, Appearance appearance, int eyeColor, int hairColor) {
        // This is a polynomial fold with multiplier 1000003. Long overflow wraps silently in Java.
        // The order of the values matters, so reordering the array changes every key.
        long h = 17 + race.ordinal();
        int[] values = {appearance.presentation, appearance.build, appearance.skinColor,
            appearance.eyeStyle, eyeColor, appearance.eyebrowStyle, appearance.hairStyle,
            hairColor, appearance.expression, appearance.outfit, appearance.outfitPrimary,
            appearance.outfitSecondary, appearance.featureColor};
        for (int v : values) {
            h = h * 1000003L + v;
        }
        return h;
    }

    /**
     * factor above 1 brightens and below 1 darkens, and each channel is clamped to 0..255. The
     * incoming alpha byte is ignored and the result has alpha 0. For example, shade(0x804020,
     * 1.5F) gives 0xC06030.
     */
    static int shade(int rgb, float factor) {
        int r = Math.min(255, Math.max(0, Math.round(((rgb >> 16) & 0xFF) * factor)));
        int g = Math.min(255, Math.max(0, Math.round(((rgb >> 8) & 0xFF) * factor)));
        int b = Math.min(255, Math.max(0, Math.round((rgb & 0xFF) * factor)));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Per-channel linear blend: t = 0 gives from, t = 1 gives to, and the result has alpha 0. For
     * example, mix(0x000000, 0xFFFFFF, 0.5F) gives 0x808080. t is not clamped, so it is meant to
     * stay within 0..1.
     */
    static int mix(int from, int to, float t) {
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }

    static final class SkinPainter {
        /**
         * Scale from the 64x64 skin layout to this 128x128 image. One 64-space unit is a 2x2 texel
         * block.
         */
        private static final int S = 2;
        private final NativeImage img = new NativeImage(128, 128, true);
        private final Race race;
        private final Appearance appearance;
        private final int eyeColor;
        private final int hairColor;
        private final boolean bald;
        private final int skin;

        SkinPainter(Race race, Appearance appearance, int eyeColor, int hairColor) {
            this.race = race;
            this.appearance = appearance;
            this.eyeColor = eyeColor;
            this.hairColor = hairColor;
            // A race without hair is treated as bald whatever hairStyle says. That switches the
            // scalp to skin and the brows to a skin shade.
            this.bald = HairStyle.byOrdinal(appearance.hairStyle) == HairStyle.BALD || !race.hasHair();
            this.skin = appearance.skinColor;
        }

        /**
         * Order matters. Bases go first because bioBase and every darken() skip transparent
         * texels. The face and race marks go over the anatomy shading. natural() runs last and
         * clears all overlay areas, so anything an earlier step wrote into the second layer is
         * erased.
         */
        NativeImage paint() {
            // bases
            body(0, 0, 8, 8, 8, true);        // head
            body(16, 16, 8, 12, 4, false);     // body
            body(40, 16, 4, 12, 4, false);     // right arm
            body(32, 48, 4, 12, 4, false);     // left arm
            body(0, 16, 4, 12, 4, false);      // right leg
            body(16, 48, 4, 12, 4, false);     // left leg
            // bio-androids get their cell pattern over the base
            if (race == Race.BIO_ANDROID) {
                // Cells go on after the bases so they land only on opaque skin, and before the
                // anatomy so its shading darkens the cells too.
                bioBase();
            }
            torsoAnatomy();
            if (appearance.presentation == 1) {
                feminineBody();
            }
            limbAnatomy(40, 16);
            limbAnatomy(32, 48);
            scalp();
            face();
            ears();
            raceDetails();
            natural();
            // outfits are painted separately by paintOutfit()
            return img;
        }

        /**
         * Outfit-only texture (128x128): only the outfit is painted, the overlay
         * regions are cleared first.
         */
        NativeImage paintOutfit() {
            // Only outfit styles 0..2 paint anything. Any other value, including the armored build
            // 3 handled in raceDetails, leaves the image fully transparent.
            switch (appearance.outfit) {
                case 0 -> gi();
                case 1 -> armor();
                case 2 -> casual();
                default -> { }
            }
            return img;
        }

        /**
         * Alpha is always forced to opaque. Writes outside 128x128 are silently dropped, so shapes
         * may hang over the image edge.
         */
        private void px(int x, int y, int rgb) {
            if (x >= 0 && y >= 0 && x < 128 && y < 128) {
                img.setPixel(x, y, 0xFF000000 | (rgb & 0xFFFFFF));
            }
        }

        private void clear(int x, int y) {
            if (x >= 0 && y >= 0 && x < 128 && y < 128) {
                img.setPixel(x, y, 0);
            }
        }

        // --- shading primitives ---

        /** Deterministic 0..255 noise from integer coordinates, seeded per race. */
        private int noise(int x, int y) {
            // int overflow wraps in Java, and the hash depends on that. The same (x, y, race)
            // always gives the same value, so repainting identical inputs reproduces identical
            // textures.
            int h = x * 374761393 + y * 668265263 + race.ordinal() * 2147483;
            h = (h ^ (h >>> 13)) * 1274126177;
            h = (h ^ (h >>> 16)) & 0xFF;
            return h;
        }

        /** Filled shaded region in texel coordinates (x, y, w, h). Vertical
         * gradient plus per-pixel grain so the cube is never flat color. */
        private void rect(int x, int y, int w, int h, int rgb, float top, float bottom, float grain) {
            for (int dy = 0; dy < h; dy++) {
                // A one-row rect uses t = 0, which avoids dividing by zero. That row gets the top
                // factor and bottom has no effect.
                float t = h <= 1 ? 0 : (float) dy / (h - 1);
                float f = top + (bottom - top) * t;
                for (int dx = 0; dx < w; dx++) {
                    // grain g scales each texel by 1 ± g/2. For example, grain 0.05F gives
                    // 0.975..1.025.
                    float n = 1.0F + ((noise(x + dx, y + dy) / 255.0F) - 0.5F) * grain;
                    px(x + dx, y + dy, shade(rgb, f * n));
                }
            }
        }

        /** rect in 64-space units, scaled to 2x2 texels. */
        private void hd(int u, int v, int w, int h, int rgb, float top, float bottom, float grain) {
            // For example, hd(8, 0, 8, 8, ...) fills texels x 16..31, y 0..15.
            rect(u * S, v * S, w * S, h * S, rgb, top, bottom, grain);
        }

        // --- base body construction ---

        private void body(int u, int v, int w, int h, int d, boolean head) {
            // top: light from above, bottom: dark
            hd(u + d, v, w, d, skin, 1.08F, 1.0F, 0.05F);
            hd(u + d + w, v, w, d, skin, 0.72F, 0.66F, 0.05F);
            // sides, front and back
            hd(u, v + d, d, h, skin, 0.92F, 0.80F, 0.05F);
            hd(u + d, v + d, w, h, skin, 1.04F, 0.90F, 0.05F);   // front
            hd(u + d + w, v + d, d, h, skin, 0.92F, 0.80F, 0.05F);
            hd(u + d + w + d, v + d, w, h, skin, 0.86F, 0.76F, 0.05F); // back
            if (!head) {
                // silhouette falloff on the front face's outer columns
                edgeShade((u + d) * S, (v + d) * S, w * S, h * S, 0.90F);
            }
        }

        /** Darken the outermost texel columns for form. */
        private void edgeShade(int x, int y, int w, int h, float f) {
            for (int dy = 0; dy < h; dy++) {
                darken(x, y + dy, f);
                darken(x + w - 1, y + dy, f);
            }
        }

        private void darken(int x, int y, float f) {
            if (x < 0 || y < 0 || x >= 128 || y >= 128) {
                return;
            }
            int c = img.getPixel(x, y);
            // darken() only reshades existing paint and never creates pixels. A factor above 1
            // brightens, which is how the highlights use it.
            if ((c >>> 24) == 0) {
                return; // transparent: never paint on air
            }
            px(x, y, shade(c & 0xFFFFFF, f));
        }

        // --- anatomy ---

        private void torsoAnatomy() {
            // Torso front face: 64-space (20, 20) times 2. It is 16 texels wide and 24 high.
            int x = 40; // front face of the body, in texels
            int y = 40;
            // build 2 gives the deepest lines and build 1 medium lines. Any other value, including
            // 0, gives 0.94.
            float strength = appearance.build == 2 ? 0.82F : appearance.build == 1 ? 0.88F : 0.94F;
            // chest line, center line, ab rows
            for (int dx = 1; dx < 15; dx++) {
                // The chest line dips one row at the two centre columns, 7 and 8.
                darken(x + dx, y + 7 + (dx == 7 || dx == 8 ? 1 : 0), strength);
            }
            for (int dy = 8; dy < 21; dy++) {
                darken(x + 8, y + dy, strength);
            }
            if (appearance.build > 0) {
                for (int row = 11; row < 20; row += 3) {
                    for (int dx = 4; dx < 12; dx++) {
                        // The ab rows are lighter than the main lines. For example, build 2 uses
                        // 0.88 against 0.82.
                        darken(x + dx, y + row, strength + 0.06F);
                    }
                }
            }
            // highlight along the top of the chest
            for (int dx = 2; dx < 14; dx++) {
                darken(x + dx, y + 1, 1.06F);
            }
        }

        private void limbAnatomy(int u, int v) {
            // subtle highlight on the front face and a shadow line below it
            int x = (u + 4) * S;
            // Front face of a 4-wide arm: (u + 4, v + 4) in 64-space, giving an 8-texel-wide face.
            int y = (v + 4) * S;
            for (int dy = 3; dy < 9; dy++) {
                for (int dx = 2; dx < 6; dx++) {
                    darken(x + dx, y + dy, 1.06F);
                }
            }
            for (int dx = 0; dx < 8; dx++) {
                darken(x + dx, y + 10, 0.90F); // sleeve/pant shadow
            }
        }

        // --- hair ---

        private void scalp() {
            if (bald) {
                // Bald heads get a brighter skin top, texels x 16..31, y 0..15.
                hd(8, 0, 8, 8, skin, 1.12F, 1.02F, 0.04F);
                return;
            }
            int hair = hairColor;
            // hair as strand streaks
            strands(16, 0, 16, 16, hair, 1.0F);    // top
            strands(48, 16, 16, 16, hair, 0.86F);  // back
            strands(0, 16, 16, 6, hair, 0.92F);    // sides, upper part
            strands(32, 16, 16, 6, hair, 0.92F);
            strands(0, 26, 4, 6, hair, 0.90F);
            strands(44, 26, 4, 6, hair, 0.90F);
            // bangs at the brow
            strands(16, 16, 16, 4, hair, 0.95F);
            // hanging bangs over the eyes
            for (int dx = 0; dx < 16; dx += 3) {
                // The bang lengths are 2..4 rows. Stepping dx by 3 gives six bangs, at columns 16,
                // 19, ..., 31.
                int len = 2 + noise(dx, 1) % 3;
                for (int dy = 0; dy < len; dy++) {
                    px(16 + dx, 20 + dy, shade(hair, 0.88F));
                }
            }
        }

        /** Vertical hair strands: grouped columns with a darker seam between. */
        private void strands(int x, int y, int w, int h, int hair, float base) {
            for (int dx = 0; dx < w; dx++) {
                // The per-column factor ranges from 0.82 up to about 1.064 (39/160 added).
                float strand = 0.82F + (noise(x + dx, 7) % 40) / 160.0F;
                for (int dy = 0; dy < h; dy++) {
                    // The first row is 15% brighter, and each row after it falls off by 1.2%.
                    float f = base * strand * (dy == 0 ? 1.15F : 1.0F) * (1.0F - dy * 0.012F);
                    // A seam falls on every fifth column and shifts one column every three rows,
                    // so the seams slant.
                    if ((dx + dy / 3) % 5 == 0) {
                        f *= 0.85F;
                    }
                    px(x + dx, y + dy, shade(hair, f));
                }
            }
        }

        // --- face ---

        private void face() {
            // Head front face: 64-space (8, 8) times 2.
            int fx = 16; // front face texel origin
            int fy = 16;
            // Fixed brow colours for these two races take priority over the bald and hair-colour
            // cases.
            int brow = race == Race.FRIEZA_RACE ? 0x3A2440
                : race == Race.BIO_ANDROID ? 0x1E2A16
                : bald ? shade(skin, 0.6F) : shade(hairColor, 0.9F);
            int browY = fy + 6;
            switch (appearance.eyebrowStyle) {
                case 1 -> { // slanted
                    line(fx + 2, browY - 1, fx + 6, browY + 1, brow);
                    line(fx + 9, browY + 1, fx + 13, browY - 1, brow);
                }
                case 2 -> { // thick
                    line(fx + 2, browY, fx + 6, browY, brow);
                    line(fx + 2, browY + 1, fx + 6, browY + 1, brow);
                    line(fx + 9, browY, fx + 13, browY, brow);
                    line(fx + 9, browY + 1, fx + 13, browY + 1, brow);
                }
                case 3 -> { // short
                    line(fx + 3, browY, fx + 5, browY, brow);
                    line(fx + 10, browY, fx + 12, browY, brow);
                }
                default -> { // normal: subtle arch
                    line(fx + 2, browY + 1, fx + 6, browY, brow);
                    line(fx + 9, browY, fx + 13, browY + 1, brow);
                }
            }
            // eyes: rows at fy+8..fy+10
            eye(fx + 2, fy + 8, false);
            eye(fx + 9, fy + 8, true);
            // nose
            int nose = shade(skin, 0.82F);
            px(fx + 7, fy + 10, shade(skin, 1.06F));
            px(fx + 8, fy + 10, shade(skin, 1.06F));
            px(fx + 7, fy + 11, nose);
            px(fx + 8, fy + 11, shade(skin, 0.75F));
            // mouth
            int mouth = shade(skin, 0.5F);
            int my = fy + 13;
            switch (appearance.expression) {
                case 1 -> line(fx + 6, my, fx + 9, my, mouth);
                // Open mouth: a light teeth row above, a dark row at my, and a lip line below.
                case 2 -> { for (int dx = 5; dx <= 10; dx++) {          // open
                        px(fx + dx, my - 1, 0xF0F0F0);
                        px(fx + dx, my, 0x3A1414);
                    }
                    line(fx + 5, my + 1, fx + 10, my + 1, mouth); }
                case 3 -> { px(fx + 5, my - 1, mouth); line(fx + 6, my, fx + 9, my, mouth);
                    px(fx + 10, my - 1, mouth); }                       // raised corners
                default -> line(fx + 6, my, fx + 9, my, mouth);         // neutral
            }
            // jaw shadow under the mouth
            for (int dx = 2; dx < 14; dx++) {
                darken(fx + dx, fy + 15, 0.90F);
            }
            // feminine face details
            if (appearance.presentation == 1) {
                // These run after eye(), so the lash line replaces the eye block's top row on the
                // default and sharp styles.
                int lash = shade(skin, 0.22F);
                line(fx + 2, fy + 8, fx + 5, fy + 8, lash);   // lashes over the eyes
                line(fx + 10, fy + 8, fx + 13, fy + 8, lash);
                px(fx + 1, fy + 7, lash);
                px(fx + 14, fy + 7, lash);
                // cheek tint
                px(fx + 2, fy + 11, mix(skin, 0xFF7080, 0.35F));
                px(fx + 13, fy + 11, mix(skin, 0xFF7080, 0.35F));
                px(fx + 3, fy + 11, mix(skin, 0xFF7080, 0.20F));
                px(fx + 12, fy + 11, mix(skin, 0xFF7080, 0.20F));
                // The lipstick is drawn over whatever mouth the expression left, but only columns
                // 6..9.
                line(fx + 6, my, fx + 9, my, mix(skin, 0xC8384F, 0.7F)); // lipstick
                line(fx + 6, my + 1, fx + 9, my + 1, mix(skin, 0xC8384F, 0.45F));
            }
        }

        /** Waist and bust shading on the torso front. */
        private void feminineBody() {
            // Columns 40/41 and 54/55 are the outer edges of the torso front (40..55).
            for (int y = 52; y < 60; y++) {
                darken(40, y, 0.84F);
                darken(41, y, 0.90F);
                darken(54, y, 0.90F);
                darken(55, y, 0.84F);
            }
            for (int x = 42; x < 54; x++) {
                darken(x, 49, 0.86F);
            }
        }

        /** The 5-pixel eye block: white sclera with a darker upper lid band,
         * iris, and a light glint. */
        private void eye(int x, int y, boolean right) {
            int lid = shade(skin, 0.45F);
            switch (appearance.eyeStyle) {
                case 1 -> { // narrow: single iris line under the lid
                    line(x, y + 1, x + 4, y + 1, lid);
                    px(x + (right ? 1 : 2), y + 2, eyeColor);
                    px(x + (right ? 2 : 3), y + 2, shade(eyeColor, 0.6F));
                    px(x + (right ? 0 : 1), y + 2, 0xF4F4F4);
                }
                case 2 -> { // sharp
                    line(x, y, x + 4, y, lid);
                    for (int dx = 0; dx < 5; dx++) {
                        px(x + dx, y + 1, (dx == (right ? 1 : 3) || dx == 2) ? eyeColor : 0xF4F4F4);
                    }
                    px(x + 2, y + 2, shade(eyeColor, 0.5F));
                }
                case 3 -> { // round, bigger
                    line(x, y - 1, x + 4, y - 1, lid);
                    for (int dy = 0; dy < 3; dy++) {
                        for (int dx = 0; dx < 5; dx++) {
                            px(x + dx, y + dy, 0xF8F8F8);
                        }
                    }
                    for (int dy = 0; dy < 3; dy++) {
                        px(x + (right ? 1 : 2), y + dy, eyeColor);
                        px(x + (right ? 2 : 3), y + dy, shade(eyeColor, 0.7F));
                    }
                    px(x + (right ? 1 : 2), y, 0xFFFFFF); // glint
                }
                default -> { // soft almond
                    line(x, y, x + 4, y, lid);
                    for (int dx = 0; dx < 5; dx++) {
                        px(x + dx, y + 1, 0xF4F4F4);
                        px(x + dx, y + 2, 0xE6E6E6);
                    }
                    // iris: 2x2 in the middle with a glint
                    int ix = x + (right ? 1 : 2);
                    px(ix, y + 1, eyeColor);
                    px(ix + 1, y + 1, shade(eyeColor, 0.55F));
                    px(ix, y + 2, shade(eyeColor, 0.8F));
                    px(ix + 1, y + 2, eyeColor);
                    // This overwrites the iris texel set above with a half-white glint.
                    px(ix, y + 1, mix(eyeColor, 0xFFFFFF, 0.5F));
                }
            }
        }

        private void line(int x0, int y0, int x1, int y1, int rgb) {
            // Endpoints are inclusive, and a zero-length line still draws one pixel.
            int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
            for (int i = 0; i <= steps; i++) {
                float t = steps == 0 ? 0 : (float) i / steps;
                px(Math.round(x0 + (x1 - x0) * t), Math.round(y0 + (y1 - y0) * t), rgb);
            }
        }

        private void ears() {
            int ear = shade(skin, 0.85F);
            // Head side faces: right at 64-space (0, 8) and left at (16, 8). The +6 offsets place
            // a 3x5 ear inside each face.
            for (int[] side : new int[][]{{0, 8}, {16, 8}}) {
                int x = side[0] * S + 6; // on each side face of the head
                int y = side[1] * S + 6;
                for (int dy = 0; dy < 5; dy++) {
                    px(x, y + dy, ear);
                    px(x + 1, y + dy, shade(ear, dy == 0 || dy == 4 ? 0.80F : 1.05F));
                    px(x + 2, y + dy, ear);
                }
                px(x + 1, y + 2, shade(ear, 0.7F));
            }
        }

        // --- race features ---

        private void raceDetails() {
            int feature = appearance.featureColor;
            switch (race) {
                case NAMEKIAN -> {
                    // stripes around both arms
                    for (int[] limb : new int[][]{{40, 16}, {32, 48}}) {
                        // A 32-texel-wide band wraps all four side faces of a 4x4 limb. The bands
                        // sit 3, 8 and 13 rows below the top of the side faces.
                        int x = limb[0] * S;
                        int y = (limb[1] + 4) * S;
                        for (int band = 0; band < 3; band++) {
                            int by = y + 3 + band * 5;
                            rect(x, by, 32, 2, feature, 1.0F, 0.9F, 0.08F);
                        }
                    }
                    // forehead marks
                    for (int dx = 2; dx < 14; dx += 4) {
                        px(16 + dx, 19, shade(skin, 0.8F));
                    }
                }
                case FRIEZA_RACE -> {
                    // plate colour derived from the skin
                    int plate = TenkaichiLayers.plateColor(skin);
                    int dark = 0x3A2440;
                    rect(16, 0, 16, 16, plate, 1.08F, 0.96F, 0.03F);    // head top
                    rect(0, 16, 16, 7, plate, 0.95F, 0.88F, 0.03F);     // head right side
                    rect(32, 16, 16, 7, plate, 0.95F, 0.88F, 0.03F);    // head left side
                    rect(48, 16, 16, 9, plate, 0.90F, 0.82F, 0.03F);    // head back
                    rect(16, 16, 16, 5, plate, 1.06F, 0.98F, 0.03F);    // top of the face
                    rect(22, 2, 4, 6, feature, 1.15F, 0.85F, 0.02F);    // gem on the head top
                    int fx = 16;
                    int fy = 16;
                    line(fx, fy + 5, fx + 15, fy + 5, shade(plate, 0.7F)); // plate edge
                    line(fx + 2, fy + 10, fx + 1, fy + 12, dark);       // eye markings
                    line(fx + 13, fy + 10, fx + 14, fy + 12, dark);
                    line(fx + 3, fy + 11, fx + 5, fy + 11, shade(skin, 0.75F));
                    line(fx + 10, fy + 11, fx + 12, fy + 11, shade(skin, 0.75F));
                    line(fx + 6, fy + 13, fx + 9, fy + 13, 0x5A2A68);   // tiny mouth
                    line(fx + 7, fy + 14, fx + 8, fy + 14, shade(skin, 0.8F));
                    // dots on both sides of the head
                    px(7, 26, dark);
                    px(40, 26, dark);
                    // The armored build (outfit 3) goes into the base skin here, because
                    // paintOutfit paints nothing for 3.
                    if (appearance.outfit == 3) {
                        // armored build
                        rect(40, 40, 16, 12, plate, 1.08F, 0.95F, 0.03F); // breastplate
                        // (64, 40) is the back face of the torso.
                        rect(64, 40, 16, 12, plate, 0.85F, 0.78F, 0.03F); // armored back
                        line(47, 42, 47, 51, shade(plate, 0.8F));         // center ridge
                        line(40, 52, 55, 52, shade(plate, 0.6F));         // lower plate edge
                        rect(46, 43, 4, 3, feature, 1.15F, 0.85F, 0.02F); // chest gem
                        // ab lines
                        for (int row = 15; row < 23; row += 3) {
                            line(44, 40 + row, 51, 40 + row, shade(skin, 0.86F));
                        }
                        // shoulder plates on the arm tops and upper arms
                        for (int[] limb : new int[][]{{40, 16}, {32, 48}}) {
                            // The shoulder plate covers the limb's top face. The row below it
                            // wraps the upper 5 rows of all four sides.
                            rect((limb[0] + 4) * S, limb[1] * S, 8, 8, plate, 1.10F, 1.0F, 0.03F);
                            rect(limb[0] * S, (limb[1] + 4) * S, 32, 5, plate, 1.0F, 0.9F, 0.03F);
                            line(limb[0] * S, (limb[1] + 4) * S + 5, limb[0] * S + 31,
                                (limb[1] + 4) * S + 5, shade(plate, 0.65F));
                        }
                        // greaves on the shins
                        for (int[] leg : new int[][]{{0, 16}, {16, 48}}) {
                            // The greave covers the shin on the front face, starting 11 texels
                            // down.
                            rect((leg[0] + 4) * S, (leg[1] + 4) * S + 11, 8, 10, plate, 1.06F, 0.94F, 0.03F);
                            rect((leg[0] + 4) * S + 2, (leg[1] + 4) * S + 8, 4, 3, feature, 1.15F, 0.85F, 0.02F);
                            // shin line showing where the bare leg takes over
                            line(leg[0] * S, (leg[1] + 4) * S + 21, leg[0] * S + 31,
                                (leg[1] + 4) * S + 21, shade(skin, 0.7F));
                        }
                    }
                }
                case MAJIN -> {
                    for (int dx = 0; dx < 16; dx++) {
                        // 19 - 2 is row 17, just under the top edge of the face.
                        px(16 + dx, 19 - 2, shade(skin, 0.85F)); // brow ridge
                    }
                    for (int dy = 12; dy < 22; dy += 3) {
                        for (int dx = 2; dx < 14; dx++) {
                            darken(40 + dx, 40 + dy, 0.93F);     // body rings
                        }
                    }
                }
                case BIO_ANDROID -> {
                    int fx = 16;
                    int fy = 16;
                    // face marks + mouth
                    int mark = 0x7A2E8C;
                    line(fx + 3, fy + 11, fx + 2, fy + 14, mark);
                    line(fx + 4, fy + 11, fx + 3, fy + 14, mark);
                    line(fx + 12, fy + 11, fx + 13, fy + 14, mark);
                    line(fx + 11, fy + 11, fx + 12, fy + 14, mark);
                    line(fx + 6, fy + 13, fx + 9, fy + 13, 0x1A1C16);
                    line(fx + 7, fy + 14, fx + 8, fy + 14, 0x1A1C16);
                    px(fx + 7, fy + 15, 0x2A2C22);
                    // shell colour derived from the feature colour
                    int shell = TenkaichiLayers.carapaceColor(feature);
                    rect(16, 0, 16, 16, shell, 1.10F, 0.90F, 0.04F);    // head top
                    rect(16, 16, 16, 4, shell, 1.0F, 0.85F, 0.04F);     // forehead
                    if (appearance.outfit == 3) {
                        // armored build: chest plating
                        rect(40, 40, 16, 11, shell, 1.15F, 0.9F, 0.04F);
                        // shade() clamps, so 1.6 brightens the ridge and caps each channel at 255.
                        line(47, 41, 47, 50, shade(shell, 1.6F)); // linea alba
                        for (int row = 0; row < 3; row++) {
                            int ry = 52 + row * 4;
                            rect(42 + row, ry, 12 - row * 2, 3, shell, 1.1F, 0.85F, 0.04F);
                        }
                        // back plate: a shade darker than the chest
                        rect(64, 40, 16, 8, shell, 0.9F, 0.8F, 0.04F);
                    }
                }
                case ANDROID -> {
                    // small dots on both sides of the head
                    px(7, 23, feature);
                    px(40, 23, feature);
                    // line across the bottom of the torso front
                    line(40, 62, 55, 62, shade(skin, 0.85F));
                }
                case DEMON -> {
                    line(18, 27, 20, 29, feature); // cheek marks
                    line(29, 27, 27, 29, feature);
                }
                case KAIOSHIN -> {
                    px(7, 28, feature); // marks on both sides of the head
                    px(40, 28, feature);
                }
                default -> {
                }
            }
        }

        /** Clear the overlay (second layer) regions. */
        private void overlayClear() {
            for (int y = 0; y < 128; y++) {
                for (int x = 0; x < 128; x++) {
                    // These are the second-layer areas in 128-space. Rows 64..95 at x < 112 hold
                    // the right leg, torso and right arm overlays. Rows 96 and up, at x < 32 or x
                    // >= 96, hold the left leg and left arm overlays. Rows below 32 at x >= 64
                    // hold the hat.
                    boolean overlay = y >= 64 && y < 96 && x < 112
                        || y >= 96 && (x < 32 || x >= 96)
                        || y < 32 && x >= 64;
                    if (overlay) {
                        clear(x, y);
                    }
                }
            }
        }

        /** Shaded band of a cube-map row range in 64-space units (sides and
         * front light, back dark). Grain is kept low on pattern colors so
         * stripes stay crisp. */
        private void faceRows(int u, int v, int w, int h, int d, int from, int to, int rgb, float grain) {
            // to is also capped by the part height, so a range past h is cut off.
            for (int row = from * S; row < to * S && row < h * S; row++) {
                float t = (float) row / (h * S);
                int y = (v + d) * S + row;
                // Each row is a one-row rect, so only the first shade argument applies. The front
                // falls from 1.02 to about 0.92 down the part.
                rect(u * S, y, d * S, 1, rgb, 0.86F - t * 0.08F, 0.86F, grain);            // right side
                rect((u + d) * S, y, w * S, 1, rgb, 1.02F - t * 0.10F, 1.0F, grain);       // front
                rect((u + d + w) * S, y, d * S, 1, rgb, 0.86F - t * 0.08F, 0.86F, grain);  // left side
                rect((u + d + w + d) * S, y, w * S, 1, rgb, 0.80F - t * 0.08F, 0.80F, grain); // back
            }
        }

        /** Top and bottom faces of a part, in 64-space units. */
        private void topBottom(int u, int v, int w, int d, int rgb) {
            hd(u + d, v, w, d, rgb, 1.05F, 1.0F, 0.05F);
            hd(u + d + w, v, w, d, rgb, 0.65F, 0.60F, 0.05F);
        }

        /** Vertical crease shading across the front of a painted garment part. */
        private void folds(int u, int v, int w, int h, int d, int rgb) {
            int x = (u + d) * S;
            int y = (v + d) * S;
            // Creases are spaced every 5 texels with 0..2 of jitter. Only texels with noise above
            // 150 (about 41%) darken, and cleared openings stay clear.
            for (int i = 0; i < w * S; i += 5) {
                int fx = x + i + (noise(i, v) % 3);
                for (int dy = 2; dy < h * S - 2; dy++) {
                    if (noise(fx, y + dy) > 150) {
                        darken(fx, y + dy, 0.90F);
                    }
                }
            }
        }

        /** The Gi: main-colour top with an accent undershirt, V-neck, belt band
         * and sash, loose pants with accent cuffs and soles, sleeves with accent
         * cuff bands. */
        private void gi() {
            // The overlay is cleared first so the V-neck below cuts through to transparency.
            overlayClear();
            int main = appearance.outfitPrimary;
            int accent = appearance.outfitSecondary;
            faceRows(16, 16, 8, 12, 4, 0, 12, accent, 0.06F);   // undershirt
            faceRows(16, 32, 8, 12, 4, 0, 12, main, 0.08F);     // torso overlay
            topBottom(16, 32, 8, 4, main);
            // neckline: a V opening at the chest
            {
                int cx = 40, cy = 72;
                for (int dy = 0; dy < 10; dy++) {
                    // The half-width shrinks from 5 to 1: opening widths 10, 10, 8, 8, 6, 6, 4, 4,
                    // 2, 2.
                    int half = Math.max(0, 5 - dy / 2);
                    for (int dx = 8 - half; dx < 8 + half; dx++) {
                        clear(cx + dx, cy + dy); // the Gi's open V-neck
                    }
                }
                for (int dy = 0; dy < 10; dy++) {
                    int half = Math.max(0, 5 - dy / 2);
                    // These pixels sit just outside the opening, so only the lapels get the
                    // shadow.
                    darken(cx + 8 - half - 1, cy + dy, 0.75F); // lapel edge shadow
                    darken(cx + 8 + half, cy + dy, 0.75F);
                }
            }
            folds(16, 32, 8, 12, 4, main);        // tunic panel creases
            // The belt is painted after folds(), so the band carries no creases.
            faceRows(16, 32, 8, 12, 4, 9, 11, accent, 0.05F); // belt band
            // The sash runs down texel columns 50 and 51, the second offset one row lower.
            for (int dy = 18; dy < 26; dy++) {                   // sash knot hint
                px(40 + 10, 72 + dy, shade(accent, 0.8F));
                px(40 + 11, 72 + dy + 1, shade(accent, 0.7F));
            }
            // leg overlays: loose pants
            faceRows(0, 32, 4, 12, 4, 0, 8, main, 0.08F);
            faceRows(0, 48, 4, 12, 4, 0, 8, main, 0.08F);
            topBottom(0, 32, 4, 4, main);
            topBottom(0, 48, 4, 4, main);
            folds(0, 32, 4, 12, 4, main);
            folds(0, 48, 4, 12, 4, main);
            faceRows(0, 32, 4, 12, 4, 8, 12, accent, 0.06F); // cuffs
            faceRows(0, 48, 4, 12, 4, 8, 12, accent, 0.06F);
            // (8, 32) and (8, 48) are the bottom faces of the leg overlays.
            hd(8, 32, 4, 4, shade(accent, 0.55F), 1.0F, 0.9F, 0.05F); // soles
            hd(8, 48, 4, 4, shade(accent, 0.55F), 1.0F, 0.9F, 0.05F);
            // base leg layers: pants with accent cuffs
            faceRows(0, 16, 4, 12, 4, 0, 12, main, 0.08F);
            faceRows(16, 48, 4, 12, 4, 0, 12, main, 0.08F);
            faceRows(0, 16, 4, 12, 4, 8, 12, accent, 0.06F);
            faceRows(16, 48, 4, 12, 4, 8, 12, accent, 0.06F);
            faceRows(40, 32, 4, 12, 4, 7, 10, accent, 0.05F); // sleeve cuff bands
            faceRows(48, 48, 4, 12, 4, 7, 10, accent, 0.05F);
            faceRows(40, 16, 4, 12, 4, 7, 10, accent, 0.05F);
            faceRows(32, 48, 4, 12, 4, 7, 10, accent, 0.05F);
            faceRows(40, 16, 4, 12, 4, 0, 4, main, 0.08F);
            faceRows(32, 48, 4, 12, 4, 0, 4, main, 0.08F);
            faceRows(40, 32, 4, 12, 4, 0, 4, main, 0.08F);  // sleeve tops
            faceRows(48, 48, 4, 12, 4, 0, 4, main, 0.08F);
            faceRows(40, 32, 4, 12, 4, 3, 4, shade(main, 0.75F), 0.04F); // sleeve hem shadow
            faceRows(48, 48, 4, 12, 4, 3, 4, shade(main, 0.75F), 0.04F);
            // This overrides the top faces painted earlier, including topBottom's torso overlay
            // faces.
            coverTops(main, main);
        }

        /** Paint the top and bottom faces of clothed parts. */
        private void coverTops(int shirt, int pants) {
            hd(44, 16, 4, 4, shirt, 1.05F, 0.95F, 0.05F);  // right arm top
            hd(36, 48, 4, 4, shirt, 1.05F, 0.95F, 0.05F);
            hd(44, 32, 4, 4, shirt, 1.08F, 1.0F, 0.05F);
            hd(52, 48, 4, 4, shirt, 1.08F, 1.0F, 0.05F);
            hd(4, 16, 4, 4, pants, 0.80F, 0.75F, 0.05F);   // legs tops
            hd(20, 48, 4, 4, pants, 0.80F, 0.75F, 0.05F);
            hd(4, 32, 4, 4, pants, 0.85F, 0.80F, 0.05F);
            hd(4, 48, 4, 4, pants, 0.85F, 0.80F, 0.05F);
            // (28, 16) is the bottom face of the torso: u + d + w = 16 + 4 + 8.
            hd(28, 16, 8, 4, pants, 0.70F, 0.65F, 0.05F);  // body bottom
            hd(28, 32, 8, 4, pants, 0.72F, 0.66F, 0.05F);
        }

        /** Plate armor: suit-coloured base layers with a chest plate, shoulder
         * rings, arm and boot plates. */
        private void armor() {
            overlayClear();
            int suit = appearance.outfitPrimary;
            // The plate colour is fixed; only suit and trim come from the appearance.
            int plate = 0xEDE7D6; // off-white plates
            int trim = appearance.outfitSecondary;
            // base layers in the suit colour
            faceRows(16, 16, 8, 12, 4, 0, 12, suit, 0.04F);  // torso
            faceRows(40, 16, 4, 12, 4, 0, 12, suit, 0.04F);
            faceRows(32, 48, 4, 12, 4, 0, 12, suit, 0.04F);
            faceRows(0, 16, 4, 12, 4, 0, 12, suit, 0.04F);   // right leg
            faceRows(16, 48, 4, 12, 4, 0, 12, suit, 0.04F);
            // dark vertical seams down the arms and legs
            for (int[] seam : new int[][]{{40, 16}, {32, 48}, {0, 16}, {16, 48}}) {
                for (int dy = 0; dy < 24; dy++) {
                    // The seam runs 3 texels into each limb's front face, down all 24 rows.
                    darken((seam[0] + 4) * S + 3, (seam[1] + 4) * S + dy, 0.80F);
                }
            }
            // chest plate on the torso overlay with a trim band
            faceRows(16, 32, 8, 12, 4, 0, 8, plate, 0.03F);
            topBottom(16, 32, 8, 4, plate);
            // The trim rows overlap the plate's last row (row 7) and replace it.
            faceRows(16, 32, 8, 12, 4, 7, 9, trim, 0.03F); // trim band
            int cx = 40, cy = 72;
            for (int dx = 0; dx < 16; dx++) {
                px(cx + dx, cy, shade(plate, 1.10F)); // collar ridge
                darken(cx + dx, cy + 13, 0.80F);      // lower-plate edge
            }
            for (int dy = 1; dy < 13; dy++) {         // chest central ridge
                px(cx + 7, cy + dy, shade(plate, 0.92F));
                px(cx + 8, cy + dy, shade(plate, 1.08F));
            }
            rect(cx + 1, cy + 1, 3, 5, trim, 1.0F, 0.9F, 0.03F);
            rect(cx + 12, cy + 1, 3, 5, trim, 1.0F, 0.9F, 0.03F);
            // arm overlays
            faceRows(40, 32, 4, 12, 4, 0, 2, trim, 0.03F); // trim ring at the shoulder
            faceRows(48, 48, 4, 12, 4, 0, 2, trim, 0.03F);
            topBottom(40, 32, 4, 4, plate);
            topBottom(48, 48, 4, 4, plate);
            faceRows(40, 32, 4, 12, 4, 8, 12, plate, 0.03F);
            faceRows(48, 48, 4, 12, 4, 8, 12, plate, 0.03F);
            faceRows(0, 32, 4, 12, 4, 6, 12, plate, 0.03F); // boot plates
            faceRows(0, 48, 4, 12, 4, 6, 12, plate, 0.03F);
            faceRows(0, 32, 4, 12, 4, 6, 7, trim, 0.03F); // trim at the boot top
            faceRows(0, 48, 4, 12, 4, 6, 7, trim, 0.03F);
            hd(8, 32, 4, 4, shade(plate, 0.6F), 1.0F, 0.9F, 0.03F); // boot soles
            hd(8, 48, 4, 4, shade(plate, 0.6F), 1.0F, 0.9F, 0.03F);
            coverTops(suit, suit);
            // coverTops just repainted these overlay arm tops in the suit colour, so the plate is
            // put back on top.
            hd(44, 32, 4, 4, plate, 1.10F, 1.0F, 0.03F);
            hd(52, 48, 4, 4, plate, 1.10F, 1.0F, 0.03F);
        }

        /** Bio-android base: feature-coloured cells over the painted skin, with
         * a pale face. */
        private void bioBase() {
            int feature = appearance.featureColor;
            // The seed depends only on race and skin, so the same inputs always give the same
            // cells, in line with the cache key.
            Random rng = new Random(race.ordinal() * 31L + skin);
            int[][] regions = {
                {0, 16, 64, 32},   // legs, torso and right arm
                {32, 48, 32, 16},  // left arm
                {16, 48, 32, 16},  // left leg
                {0, 0, 64, 16},    // head and hat
                {64, 0, 64, 16},
            };
            for (int[] region : regions) {
                // scattered round cells
                int count = (region[2] * region[3]) / 26;
                for (int i = 0; i < count; i++) {
                    int cx = region[0] * S + rng.nextInt(region[2] * S);
                    int cy = region[1] * S + rng.nextInt(region[3] * S);
                    int r = 2 + rng.nextInt(3); // radius 2..4 texels
                    for (int dy = -r; dy <= r; dy++) {
                        for (int dx = -r; dx <= r; dx++) {
                            // The +1 rounds off the disc edge at small radii.
                            if (dx * dx + dy * dy <= r * r + 1) {
                                int x = cx + dx, y = cy + dy;
                                if (x >= 0 && y >= 0 && x < 128 && y < 128
                                    && (img.getPixel(x, y) >>> 24) != 0) {
                                    // nextFloat() is drawn only for opaque texels, so a change to
                                    // which texels are opaque shifts every later cell.
                                    px(x, y, shade(feature, 0.9F + rng.nextFloat() * 0.3F));
                                }
                            }
                        }
                    }
                }
            }
            // face: pale skin
            int face = mix(skin, 0xE8DCD4, 0.78F);
            // Painted after the cells, so the lower 12 rows of the face front and the ears' side
            // patches stay clear of them.
            rect(16, 20, 16, 12, face, 1.05F, 0.92F, 0.03F); // front face
            rect(10, 24, 6, 6, face, 0.9F, 0.85F, 0.03F);    // sides
            rect(32, 24, 6, 6, face, 0.9F, 0.85F, 0.03F);
        }

        /** Shorts + belt; Frieza and bio-android races get none. */
        private void natural() {
            // The clear runs before the race check, so these two races also end up with empty
            // overlays.
            overlayClear();
            if (race == Race.FRIEZA_RACE || race == Race.BIO_ANDROID) {
                return;
            }
            int shorts = appearance.outfitPrimary;
            int belt = appearance.outfitSecondary;
            // shorts from the hip down
            faceRows(16, 16, 8, 12, 4, 9, 12, shorts, 0.06F);
            // The belt takes over the first shorts row.
            faceRows(16, 16, 8, 12, 4, 9, 10, belt, 0.04F); // belt at the top of the shorts
            faceRows(0, 16, 4, 12, 4, 0, 5, shorts, 0.06F); // right leg -> hem
            faceRows(16, 48, 4, 12, 4, 0, 5, shorts, 0.06F);
            hd(4, 16, 4, 4, shorts, 0.80F, 0.75F, 0.05F);   // legs tops
            hd(20, 48, 4, 4, shorts, 0.80F, 0.75F, 0.05F);
            hd(28, 16, 8, 4, shorts, 0.70F, 0.65F, 0.05F);  // body bottom
        }

        /** Casual set: shirt, open jacket, pants and shoes. */
        private void casual() {
            overlayClear();
            int shirt = appearance.outfitPrimary;
            int pants = appearance.outfitSecondary;
            faceRows(16, 16, 8, 12, 4, 0, 12, shirt, 0.05F); // shirt body
            faceRows(40, 16, 4, 12, 4, 0, 4, shirt, 0.05F);  // sleeve tops only;
            faceRows(32, 48, 4, 12, 4, 0, 4, shirt, 0.05F);  // bare arms below
            // The higher grain gives the pants a rougher fabric look than the shirt.
            faceRows(0, 16, 4, 12, 4, 0, 11, pants, 0.12F);  // pants down to shoes
            faceRows(16, 48, 4, 12, 4, 0, 11, pants, 0.12F);
            faceRows(0, 16, 4, 12, 4, 11, 12, 0x2A2A2A, 0.03F); // shoes
            faceRows(16, 48, 4, 12, 4, 11, 12, 0x2A2A2A, 0.03F);
            hd(8, 16, 4, 4, 0x2A2A2A, 1.0F, 0.9F, 0.03F);    // shoe bottoms
            hd(8, 48, 4, 4, 0x2A2A2A, 1.0F, 0.9F, 0.03F);
            // open jacket on the torso overlay
            int jacket = shade(pants, 0.7F);
            faceRows(16, 32, 8, 12, 4, 0, 12, jacket, 0.06F);
            topBottom(16, 32, 8, 4, jacket);
            // open front-center down the whole torso
            int cx = 40, cy = 72;
            // The opening is 6 columns (texels 45..50) down all 24 rows of the torso overlay
            // front.
            for (int dy = 0; dy < 24; dy++) {
                for (int dx = 5; dx < 11; dx++) {
                    clear(cx + dx, cy + dy);
                }
                darken(cx + 4, cy + dy, 0.75F); // panel edge shadows
                darken(cx + 11, cy + dy, 0.75F);
            }
            faceRows(40, 32, 4, 12, 4, 0, 6, jacket, 0.06F);  // jacket sleeves
            faceRows(48, 48, 4, 12, 4, 0, 6, jacket, 0.06F);
            folds(0, 16, 4, 12, 4, pants);                     // pant leg creases
            folds(16, 48, 4, 12, 4, pants);
            coverTops(shirt, pants);
            // The jacket cuffs go after coverTops, which painted these overlay arm tops in the
            // shirt colour.
            hd(44, 32, 4, 4, jacket, 1.05F, 0.95F, 0.05F);     // jacket cuff
            hd(52, 48, 4, 4, jacket, 1.05F, 0.95F, 0.05F);
        }
    }
}
