/*
 * Builds the geometry for cosmetic layers drawn over the player: hair styles, two kinds of tail,
 * outfit shells, a bust, shoulder armour, a beard, cat features and per-race features. The static
 * initializer gives a ModelLayerLocation to every hair style except BALD and to every race and
 * tint pair for which feature returns a mesh. registerLayers then hands each location to the
 * caller's registrar with a supplier that builds its LayerDefinition when called. Every builder
 * except the full shells starts from emptyPlayerMesh, so added parts hang off the standard head,
 * body, arm and leg pivots. The private Builder, bound to the head of one mesh, assembles hair and
 * head features from a cap, slabs and chains of tapering segments, numbering part names so they
 * stay unique.
 */
package com.galvatra.client.render;

import com.galvatra.Tenkaichi;
import com.galvatra.player.HairStyle;
import com.galvatra.race.Race;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.model.player.PlayerModel;

/**
 * Layer definitions for the cosmetic models: hair, tails, outfits and race
 * features. All of them are built on the standard player mesh skeleton.
 */
public final class TenkaichiModels {

    /** Tint zone a feature layer is colored with. */
    public enum FeatureTint {
        /**
         * The static initializer tries every constant against every race, so a constant only gains
         * a layer once feature returns a mesh for it; the lowercase constant name becomes the end
         * of the layer id, e.g. BODY_GEM gives "feature_" plus the race id plus "_body_gem".
         */
        SKIN,
        ACCENT,
        HORN,
        PLATE,
        GEM,
        BODY_PLATE,
        BODY_GEM;

        /** Whether this tint covers the body and limbs rather than the head. */
        public boolean bodyOnly() {
            // BODY_PLATE and BODY_GEM are exactly the tints whose meshes in feature attach to
            // body, arms and legs; every other tint puts its parts on the head.
            return this == BODY_PLATE || this == BODY_GEM;
        }

        /** Whether this is a gem tint. */
        public boolean gem() {
            // True for both gem zones, so one check covers head and body gems.
            return this == GEM || this == BODY_GEM;
        }
    }

    /** One layer per hair style. BALD has none. */
    public static final Map<HairStyle, ModelLayerLocation> HAIR = new EnumMap<>(HairStyle.class);
    /**
     * Thin tapering tail built by tail() from TAIL_SEGMENTS nested parts, the only layer here on a
     * 64 x 32 texture.
     */
    public static final ModelLayerLocation TAIL = new ModelLayerLocation(Tenkaichi.id("tail"), "main");
    /**
     * Registered as the full player mesh with every box grown by 0.45 on each side.
     */
    public static final ModelLayerLocation AURA_SHELL = new ModelLayerLocation(Tenkaichi.id("aura_shell"), "main");
    /** Full player-shaped model. */
    public static final ModelLayerLocation FIGHTER = new ModelLayerLocation(Tenkaichi.id("fighter"), "main");

    /** Thick segmented tail. */
    public static final ModelLayerLocation THICK_TAIL = new ModelLayerLocation(Tenkaichi.id("thick_tail"), "main");
    /** Thick segmented tail ending in a three-part stinger. */
    public static final ModelLayerLocation STINGER_TAIL = new ModelLayerLocation(Tenkaichi.id("stinger_tail"), "main");
    /** Collar, chest and back plates plus pads over the shoulders. */
    public static final ModelLayerLocation SHOULDER_PADS = new ModelLayerLocation(Tenkaichi.id("shoulder_pads"), "main");
    /** Moustache, beard and brows. */
    public static final ModelLayerLocation BEARD = new ModelLayerLocation(Tenkaichi.id("beard"), "main");
    /** Slightly inflated player shell for the base outfit. */
    public static final ModelLayerLocation OUTFIT = new ModelLayerLocation(Tenkaichi.id("outfit"), "main");
    /** Outfit shell with a bust. */
    public static final ModelLayerLocation OUTFIT_FEMININE = new ModelLayerLocation(Tenkaichi.id("outfit_feminine"), "main");
    /** The bust alone. */
    public static final ModelLayerLocation BUST = new ModelLayerLocation(Tenkaichi.id("bust"), "main");
    /** Cat-style head features (ears, muzzle, cheeks). */
    public static final ModelLayerLocation CAT_FEATURES = new ModelLayerLocation(Tenkaichi.id("cat_features"), "main");
    /** Cat nose and inner-ear patches. */
    public static final ModelLayerLocation CAT_NOSE = new ModelLayerLocation(Tenkaichi.id("cat_nose"), "main");

    /** Per-race feature geometry. A race only gets entries for tints it uses. */
    public static final Map<Race, Map<FeatureTint, ModelLayerLocation>> FEATURES = new EnumMap<>(Race.class);

    /**
     * Number of nested parts tail_0 to tail_7 built by tail(); its pitch table has exactly this
     * many entries, so a higher count needs more entries there.
     */
    public static final int TAIL_SEGMENTS = 8;
    /**
     * Number of nested parts in thickTail(); it also sets the taper step t = i / 8 and the point
     * where the joint pitch changes sign, at i = 9 / 2 = 4.
     */
    public static final int THICK_TAIL_SEGMENTS = 9;

    /**
     * Float pi, used to turn hair blades that grow toward -y around so they hang the other way.
     */
    private static final float PI = (float) Math.PI;

    static {
        // Fills both location maps once at class load; HAIR and FEATURES are declared above this
        // block, so they exist when it runs.
        for (HairStyle style : HairStyle.values()) {
            if (style != HairStyle.BALD) {
                // The id is "hair_" plus the style's id(); BALD gets no entry, so registerLayers
                // never registers a hair layer for it.
                HAIR.put(style, new ModelLayerLocation(Tenkaichi.id("hair_" + style.id()), "main"));
            }
        }
        for (Race race : Race.values()) {
            for (FeatureTint tint : FeatureTint.values()) {
                // feature builds and discards a full mesh here only to learn whether the pair is
                // used; registerLayers later builds it again. A race with no used tint gets no
                // inner map at all.
                if (feature(race, tint) != null) {
                    // computeIfAbsent creates the inner EnumMap on the race's first used tint
                    // only.
                    FEATURES.computeIfAbsent(race, r -> new EnumMap<>(FeatureTint.class))
                        .put(tint, new ModelLayerLocation(Tenkaichi.id(
                            "feature_" + race.id() + "_" + tint.name().toLowerCase(Locale.ROOT)), "main"));
                }
            }
        }
    }

    private TenkaichiModels() {
    }

    /**
     * Passes every location with a supplier rather than a built layer, so no mesh is made until
     * the registrar calls the supplier, and each call builds a fresh one. The maps are only read
     * here, so repeated calls register the same set again.
     */
    public static void registerLayers(BiConsumer<ModelLayerLocation, Supplier<LayerDefinition>> registrar) {
        for (Map.Entry<HairStyle, ModelLayerLocation> entry : HAIR.entrySet()) {
            HairStyle style = entry.getKey();
            // The lambda captures this entry's style, so each hair supplier builds its own style.
            registrar.accept(entry.getValue(), () -> hair(style));
        }
        registrar.accept(TAIL, TenkaichiModels::tail);
        // The false argument is passed to PlayerModel.createMesh unchanged for every full-mesh
        // shell here, inflated and not.
        registrar.accept(AURA_SHELL, () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0.45f), false), 64, 64));
        // Full player mesh with no inflation; every standard cube is kept.
        registrar.accept(FIGHTER, () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        registrar.accept(THICK_TAIL, () -> thickTail(false));
        registrar.accept(STINGER_TAIL, () -> thickTail(true));
        registrar.accept(SHOULDER_PADS, TenkaichiModels::shoulderPads);
        registrar.accept(BEARD, TenkaichiModels::beard);
        registrar.accept(CAT_FEATURES, TenkaichiModels::catFeatures);
        // Shell and bust are both inflated by 0.07, so the bust grows as much as the shell around
        // it; BUST below puts the same box, uninflated, on an empty skeleton.
        registrar.accept(OUTFIT_FEMININE, () -> bust(PlayerModel.createMesh(new CubeDeformation(0.07f), false), 0.07f));
        registrar.accept(BUST, () -> bust(emptyPlayerMesh(), 0.0f));
        // Same 0.07 shell as OUTFIT_FEMININE, without the bust.
        registrar.accept(OUTFIT, () -> LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0.07f), false), 64, 64));
        registrar.accept(CAT_NOSE, TenkaichiModels::catNose);
        // Each feature supplier calls feature again; it returns a non-null mesh here, as during
        // class loading, since its result depends only on race and tint.
        FEATURES.forEach((race, byTint) -> byTint.forEach((tint, location) ->
            registrar.accept(location, () -> LayerDefinition.create(feature(race, tint), 64, 64))));
    }

    /** A standard player mesh skeleton without any of its own cubes, ready to add parts to. */
    private static MeshDefinition emptyPlayerMesh() {
        // The standard mesh provides the parts head, body, right_arm, left_arm, right_leg and
        // left_leg with their pivots, which every builder looks up by name.
        MeshDefinition mesh = PlayerModel.createMesh(CubeDeformation.NONE, false);
        // Removes the cubes but keeps the part tree, so new parts sit at the standard pivots
        // without the skin cubes being drawn again.
        mesh.getRoot().clearRecursively();
        return mesh;
    }

    // ------------------------------------------------------------------ hair

    public static LayerDefinition hair(HairStyle style) {
        // Coordinates in every case are head-local: the standard head box spans y -8 to 0 with the
        // face at z = -4, so ey = -8 is the head top. A style with no case, BALD included, yields
        // the bare skeleton.
        MeshDefinition mesh = emptyPlayerMesh();
        PartDefinition head = mesh.getRoot().getChild("head");
        // A new Builder per call, so its name counter starts at zero and names only need to be
        // unique within this mesh.
        Builder b = new Builder(head);
        switch (style) {
            case GOKU -> {
                // Thick cap plus a cloud of spikes at the front, top, sides and back.
                final float ey = -8.0F;
                // cap(true) puts the top of the skull cap at y -8.9 (3.9 tall) instead of -8.5.
                b.cap(true);
                // Front spikes.
                b.spike(-2.5F, ey + 0.5F, -4.0F, 2.6F, 0.0F, 0.40F, 4.6F, 2.6F);
                // An xRot near 2.6 to 2.8, close to pi, turns the blade almost upside down, so
                // these front spikes rooted at z of about -4 hang down before the face.
                b.spike(0.2F, ey + 0.2F, -4.1F, 2.78F, 0.0F, -0.05F, 5.6F, 2.8F);
                b.spike(2.6F, ey + 0.6F, -3.9F, 2.55F, 0.0F, -0.45F, 4.2F, 2.4F);
                b.spike(-0.6F, ey - 0.4F, -2.6F, 0.40F, 0.0F, 0.10F, 5.5F, 3.0F);
                // i = -2..2 gives x = -3.5, -1.75, 0, 1.75, 3.5; the centre spike has pitch -0.90
                // and length 9.0, the outer pair -1.10 and 7.2, and roll i x 0.34 fans them
                // symmetrically.
                for (int i = -2; i <= 2; i++) {
                    float x = i * 1.75f;
                    b.spike(x, ey - 0.3F, 0.4F, -0.90F - Math.abs(i) * 0.1f, 0.0F, i * 0.34f, 9.0f - Math.abs(i) * 0.9f, 3.6F);
                }
                // Flanks and rear.
                b.spike(-4.3F, ey + 1.1F, -0.8F, 0.05F, 0.0F, -1.30F, 6.5F, 3.2F);
                b.spike(-4.3F, ey + 3.1F, 1.2F, -0.20F, 0.0F, -1.55F, 5.0F, 2.8F);
                b.spike(4.3F, ey + 1.1F, -0.8F, 0.05F, 0.0F, 1.30F, 6.5F, 3.2F);
                b.spike(4.3F, ey + 3.1F, 1.2F, -0.20F, 0.0F, 1.55F, 5.0F, 2.8F);
                // Rooted on the back face at z = 4; a pitch of -1.55, nearly a quarter turn, lays
                // the blade close to the z axis.
                b.spike(0.0F, ey + 1.4F, 4.0F, -1.55F, 0.0F, 0.0F, 6.5F, 3.2F);
                b.spike(-2.4F, ey + 3.4F, 4.0F, -2.20F, 0.0F, -0.35F, 5.0F, 2.8F);
                b.spike(2.4F, ey + 3.4F, 4.0F, -2.20F, 0.0F, 0.35F, 5.0F, 2.8F);
            }
            // Left and right fans mirror x and roll sign; every length here is at most 10.0, so
            // spike's joint bend stays at or below 0.16, under its 0.18 cap.
            case SUPER_SPIKES -> {
                // Tall spikes fanning up and out over the cap.
                final float ey = -8.0F;
                b.cap(true);
                b.spike(-1.2F, ey + 0.2F, -3.9F, 2.55F, 0.10F, -0.15F, 5.0F, 2.4F);
                // Right fan.
                b.spike(-3.2F, ey + 0.0F, 0.0F, -0.40F, 0.0F, -0.68F, 9.0F, 3.4F);
                b.spike(-1.2F, ey - 0.3F, 0.6F, -0.52F, 0.0F, -0.26F, 10.0F, 3.6F);
                // Left fan.
                b.spike(1.2F, ey - 0.3F, 0.6F, -0.58F, 0.0F, 0.28F, 9.6F, 3.6F);
                b.spike(3.2F, ey + 0.0F, 0.0F, -0.42F, 0.0F, 0.70F, 8.6F, 3.4F);
                // Rear fan.
                b.spike(0.0F, ey + 0.5F, 2.8F, -0.90F, 0.0F, 0.0F, 8.4F, 3.4F);
                b.spike(-2.4F, ey + 2.0F, 3.6F, -0.95F, 0.0F, -0.35F, 6.8F, 3.0F);
                b.spike(2.4F, ey + 2.0F, 3.6F, -0.95F, 0.0F, 0.35F, 6.8F, 3.0F);
                // Side tufts.
                b.spike(-4.2F, ey + 1.2F, -0.5F, 0.0F, 0.0F, -0.75F, 5.0F, 2.6F);
                b.spike(4.2F, ey + 1.2F, -0.5F, 0.0F, 0.0F, 0.75F, 5.0F, 2.6F);
                b.spike(-1.8F, ey + 0.4F, -2.0F, 0.08F, 0.0F, -0.5F, 7.0F, 3.0F);
                b.spike(1.8F, ey + 0.4F, -2.0F, 0.08F, 0.0F, 0.5F, 7.0F, 3.0F);
            }
            case ASCENDED_SPIKES -> {
                // A row of long swept-back spikes over the cap.
                final float ey = -8.0F;
                b.cap(true);
                b.spike(-0.6F, ey + 0.1F, -3.9F, 2.70F, 0.0F, 0.05F, 6.0F, 2.0F);
                // i = 0..5 steps x by 1.36 from -3.4 to 3.4; odd i pitch 0.1 further and are 1.2
                // longer (11.2 against 10.0), and roll = -x x 0.11 runs from 0.374 to -0.374.
                for (int i = 0; i < 6; i++) {
                    float x = -3.4f + i * 1.36f;
                    b.spike(x, ey - 0.2F, 0.4F, -0.22f - (i % 2) * 0.1f, 0.0F, -x * 0.11f,
                        10.0f + (i % 2) * 1.2f, 2.8F);
                }
                // Rear spikes.
                b.spike(0.0F, ey + 1.0F, 3.2F, -0.70F, 0.0F, 0.0F, 9.0F, 3.0F);
                b.spike(-2.6F, ey + 2.4F, 3.6F, -1.05F, 0.0F, 0.40F, 7.5F, 2.6F);
                b.spike(2.6F, ey + 2.4F, 3.6F, -1.05F, 0.0F, -0.40F, 7.5F, 2.6F);
                // Temple spikes.
                b.spike(-4.2F, ey + 1.2F, -0.8F, 0.0F, 0.0F, 0.7F, 5.5F, 2.2F);
                b.spike(4.2F, ey + 1.2F, -0.8F, 0.0F, 0.0F, -0.7F, 5.5F, 2.2F);
            }
            case SSJ2_SPIKES -> {
                // A thin forward bang, front spikes, a tall crown fan, rear
                // spikes and temple tufts.
                final float ey = -8.0F;
                b.cap(true);
                // A thin 1.3-wide bang pitched 2.95, nearly upside down, rooted on the face at z
                // -4.05.
                b.spike(-0.9F, ey + 0.0F, -4.05F, 2.95F, 0.0F, 0.18F, 7.0F, 1.3F);
                b.spike(-2.4F, ey + 0.0F, -3.2F, -0.35F, 0.0F, -0.45F, 9.0F, 2.8F);
                b.spike(0.4F, ey - 0.3F, -3.0F, -0.42F, 0.0F, 0.05F, 10.5F, 3.0F);
                b.spike(2.8F, ey + 0.0F, -3.0F, -0.36F, 0.0F, 0.5F, 9.0F, 2.8F);
                // Crown fan: x, roll, length.
                float[][] crown = new float[][]{
                    {-3.4f, -0.62f, 11.0f}, {-1.7f, -0.25f, 12.5f}, {0.0f, 0.0f, 13.5f},
                    {1.7f, 0.27f, 12.5f}, {3.4f, 0.64f, 11.0f}};
                // Each row gives one crown spike; the 12.5 and 13.5 ones reach spike's bend cap,
                // 0.08 + min(0.10, 13.5 x 0.008) = 0.18, while the 11.0 ones get 0.168.
                for (float[] c : crown) {
                    b.spike(c[0], ey - 0.2F, -0.6F, -0.62f, 0.0F, c[1], c[2], 3.4F);
                }
                // Rear spikes.
                b.spike(-2.2F, ey + 0.8F, 2.6F, -1.05F, 0.0F, -0.35F, 10.0F, 3.2F);
                b.spike(0.0F, ey + 0.6F, 2.8F, -0.95F, 0.0F, 0.0F, 11.0F, 3.4F);
                b.spike(2.2F, ey + 0.8F, 2.6F, -1.05F, 0.0F, 0.35F, 10.0F, 3.2F);
                b.spike(-2.0F, ey + 3.4F, 4.0F, -1.75F, 0.0F, -0.30F, 6.5F, 2.8F);
                b.spike(2.0F, ey + 3.4F, 4.0F, -1.75F, 0.0F, 0.30F, 6.5F, 2.8F);
                // Temple tufts.
                b.spike(-4.3F, ey + 1.0F, -1.2F, -0.20F, 0.0F, -1.05F, 7.5F, 2.8F);
                b.spike(-4.3F, ey + 2.8F, 1.2F, -0.45F, 0.0F, -1.40F, 6.0F, 2.6F);
                b.spike(4.3F, ey + 1.0F, -1.2F, -0.20F, 0.0F, 1.05F, 7.5F, 2.8F);
                b.spike(4.3F, ey + 2.8F, 1.2F, -0.45F, 0.0F, 1.40F, 6.0F, 2.6F);
            }
            case VEGETA, SSJ_VEGETA -> {
                // Upright spikes over the cap; the SSJ variant scales them by k.
                float k = style == HairStyle.SSJ_VEGETA ? 1.3f : 1.0f;
                final float ey = -8.0F;
                b.cap(true);
                b.spike(0.0F, ey - 0.2F, -3.8F, -0.15F, 0.0F, 0.0F, 3.5f * k, 2.2F);
                // Seven crown spikes from x -3.3 to 3.3 in 1.1 steps; odd i sit 1.4 further back
                // and are 1.5 longer (9.5 against 8.0 before k), and pitch cycles every three
                // spikes through -0.18, -0.24 and -0.30.
                for (int i = 0; i < 7; i++) {
                    float x = -3.3f + i * 1.1f;
                    b.spike(x, ey - 0.3F, -1.2F + (i % 2) * 1.4f, -0.18f - (i % 3) * 0.06f, 0.0F, -x * 0.1f * k,
                        (8.0f + (i % 2) * 1.5f) * k, 3.0F);
                }
                b.spike(-2.0F, ey + 0.2F, 2.4F, -0.55F, 0.0F, 0.20F, 7.5f * k, 3.0F);
                b.spike(2.0F, ey + 0.2F, 2.4F, -0.55F, 0.0F, -0.20F, 7.5f * k, 3.0F);
                b.spike(-4.2F, ey + 1.0F, -1.5F, -0.10F, 0.0F, 0.45F, 4.0f * k, 2.2F);
                b.spike(4.2F, ey + 1.0F, -1.5F, -0.10F, 0.0F, -0.45F, 4.0f * k, 2.2F);
            }
            case RADITZ, LEGENDARY_MANE -> {
                // Cap plus a long mane hanging down the back from a
                // "mane_root" group pivoted at the top back of the head.
                final float ey = -8.0F;
                boolean legend = (style == HairStyle.LEGENDARY_MANE);
                b.cap(true);
                // Later slabs and spikes are placed relative to (0, -8, 3) on the head until
                // endGroup; cap, ear and antenna ignore the group.
                b.group("mane_root", 0.0F, ey, 3.0F);
                if (legend) {
                    // Short upper slab plus two rows of long hanging locks: x, length, roll.
                    b.slab("mane", -4.8f, -0.4f, -0.4f, 9.6f, 10.0f, 3.2f, 0.10f);
                    // Outer locks pitched PI - 0.14 hang from 1.5 below the group point; at
                    // lengths 25 to 31 all use the 0.18 bend cap.
                    float[][] outer = new float[][]{
                        {-3.9f, 25.0f, 0.20f}, {-2.0f, 29.0f, 0.09f}, {0.0f, 31.0f, 0.0f},
                        {2.0f, 29.0f, -0.09f}, {3.9f, 25.0f, -0.20f}};
                    for (float[] p : outer) {
                        b.spike(p[0], 1.5f, 0.9f, PI - 0.14f, 0.0f, p[2], p[1], 4.2F);
                    }
                    // Inner locks sit 1.1 further back and 1.5 lower than the outer ones, pitched
                    // PI - 0.30, 21 to 24 long.
                    float[][] inner = new float[][]{
                        {-2.9f, 21.0f, 0.14f}, {0.0f, 24.0f, 0.0f}, {2.9f, 21.0f, -0.14f}};
                    for (float[] p : inner) {
                        b.spike(p[0], 3.0f, 2.0f, PI - 0.30f, 0.0f, p[2], p[1], 3.6F);
                    }
                } else {
                    // Two slabs down the back, with the inner one narrower and shorter.
                    float length = 20.0f;
                    // The slab's corner sits 0.4 above and in front of the group point, and its
                    // 0.12 tilt turns about that corner.
                    b.slab("mane", -4.8f, -0.4f, -0.4f, 9.6f, length, 3.4f, 0.12f);
                    // The inner slab is 8.4 wide and 0.7 x 20 = 14 long.
                    b.slab("mane_inner", -4.2f, 2.0f, -1.2f, 8.4f, length * 0.7f, 1.4f, 0.08f);
                    // Ragged bottom locks.
                    for (int i = 0; i < 4; i++) {
                        // i = 0..3 gives x = -3.3, -1.1, 1.1, 3.3 and roll -0.27, -0.09, 0.09,
                        // 0.27; y = 18.6 puts the locks near the lower end of the 20-long mane.
                        float x = -3.3f + i * 2.2f;
                        b.spike(x, -1.4f + length, 0.6f, PI - 0.25f, 0.0f, (i - 1.5f) * 0.18f, 5.0f, 3.0F);
                    }
                }
                // Without this the front and side spikes below would also hang off mane_root and
                // shift by (0, -8, 3).
                b.endGroup();
                if (legend) {
                    // Front spikes.
                    b.spike(-1.6f, ey, -3.4f, -0.20f, 0.0f, 0.25f, 6.0f, 3.0F);
                    b.spike(1.6f, ey, -3.4f, -0.20f, 0.0f, -0.25f, 6.0f, 3.0F);
                    // Side spikes.
                    b.spike(-4.4f, ey + 1.6f, 0.0f, 0.10f, 0.0f, 1.00f, 6.0f, 2.8F);
                    b.spike(4.4f, ey + 1.6f, 0.0f, 0.10f, 0.0f, -1.00f, 6.0f, 2.8F);
                } else {
                    // These front pieces use pitch 2.3 to 2.4, tipped over toward the face like
                    // the other fringes.
                    b.spike(-2.4f, ey + 0.2f, -3.7f, 2.40f, 0.10f, 0.0f, 3.5f, 2.4F);
                    b.spike(1.0f, ey, -3.8f, 2.30f, 0.0f, 0.0f, 4.0f, 2.6F);
                    // Side stubs.
                    b.spike(-4.4f, ey + 2.0f, 0.0f, 0.30f, 0.0f, 1.10f, 4.0f, 2.4F);
                    b.spike(4.4f, ey + 2.0f, 0.0f, 0.30f, 0.0f, -1.10f, 4.0f, 2.4F);
                }
            }
            case GOHAN -> {
                // Cap with short spikes flopping forward.
                final float ey = -8.0F;
                b.cap(true);
                b.spike(-1.8F, ey + 0.4F, -3.8F, 2.55F, 0.0F, 0.25F, 4.2F, 2.2F);
                b.spike(0.6F, ey + 0.2F, -3.9F, 2.65F, 0.0F, -0.10F, 4.8F, 2.4F);
                b.spike(2.6F, ey + 0.6F, -3.6F, 2.45F, 0.0F, -0.35F, 3.6F, 2.0F);
                // Five spikes from x -3.0 to 3.0 in 1.5 steps; odd i sit 0.8 further back, pitch
                // 0.12 further and are one unit longer (7 against 6).
                for (int i = 0; i < 5; i++) {
                    float x = -3.0f + i * 1.5f;
                    b.spike(x, ey - 0.2F, 0.2F + (i % 2) * 0.8F, -0.45f - (i % 2) * 0.12f, 0.0F, -x * 0.12f, 6.0f + (i % 2), 3.0F);
                }
                // Back spikes.
                b.spike(0.0F, ey + 1.2F, 3.6F, -1.30F, 0.0F, 0.0F, 5.0F, 2.8F);
                b.spike(-2.0F, ey + 3.0F, 3.8F, -2.30F, 0.0F, 0.30F, 4.5F, 2.6F);
                b.spike(2.0F, ey + 3.0F, 3.8F, -2.30F, 0.0F, -0.30F, 4.5F, 2.6F);
            }
            case YAMCHA -> {
                // Short front bangs and a row of short spikes.
                final float ey = -8.0F;
                b.cap(true);
                b.spike(-2.2F, ey + 0.2F, -3.8F, 2.30F, 0.0F, 0.30F, 3.2f, 2.2F);
                b.spike(0.4F, ey + 0.1F, -3.9F, 2.25F, 0.0F, 0.0F, 3.6f, 2.4F);
                b.spike(2.6F, ey + 0.3F, -3.6F, 2.35F, 0.0F, -0.30F, 3.0f, 2.0F);
                // Six spikes from x -3.2 to 3.2 in 1.28 steps, all 4.0 long at pitch -0.75, rolled
                // by -x x 0.10.
                for (int i = 0; i < 6; i++) {
                    float x = -3.2f + i * 1.28f;
                    b.spike(x, ey - 0.1F, 0.5F, -0.75F, 0.0F, -x * 0.10f, 4.0f, 2.8F);
                }
                b.spike(-1.6F, ey + 2.5F, 3.8F, -2.00F, 0.0F, 0.20F, 3.2f, 2.4F);
                b.spike(1.6F, ey + 2.5F, 3.8F, -2.00F, 0.0F, -0.20f, 3.2f, 2.4F);
            }
            case TRUNKS -> {
                // Parted hair: two front strands, flat side and back panels.
                final float ey = -8.0F;
                // cap(false) tops out at y -8.5; the slabs' x, y, z is the box corner, not its
                // centre, and every tilt in this style is 0.
                b.cap(false);
                // The crown spans y -9.2 to -8.2, so it overlaps the cap top at -8.5.
                b.slab("crown", -4.6f, ey - 1.2f, -4.4f, 9.2f, 1.0f, 8.8f, 0.00f);
                // The two fringe halves leave a 0.6 gap at the centre: x -4.7 to -0.3 and 0.3 to
                // 4.7.
                b.slab("fringe_r", -4.7f, ey - 0.6f, -4.75f, 4.4f, 3.6f, 1.0f, 0.00f);
                b.slab("fringe_l", 0.3f, ey - 0.6f, -4.75f, 4.4f, 3.6f, 1.0f, 0.00f);
                b.slab("side_r", -4.85f, ey - 0.4f, -4.4f, 1.0f, 7.0f, 8.6f, 0.00f);
                b.slab("side_l", 3.85f, ey - 0.4f, -4.4f, 1.0f, 7.0f, 8.6f, 0.00f);
                b.slab("back", -4.7f, ey - 0.4f, 3.75f, 9.4f, 8.6f, 1.1f, 0.00f);
            }
            case ANDROID_18 -> {
                // A lock over the right temple; the left side is shorter and
                // starts further back.
                final float ey = -8.0F;
                b.cap(false);
                b.slab("crown", -4.6f, ey - 1.1f, -4.4f, 9.2f, 0.9f, 8.8f, 0.00f);
                b.slab("fringe", -4.7f, ey - 0.6f, -4.75f, 9.4f, 2.6f, 1.0f, 0.00f);
                // The lock spans x -4.6 to -2.0 and y -6.2 to -4.0, below the fringe, which ends
                // at -6.0.
                b.slab("lock", -4.6f, ey + 1.8f, -4.7f, 2.6f, 2.2f, 0.9f, 0.00f);
                b.slab("side_r", -4.9f, ey - 0.4f, -4.3f, 1.1f, 8.2f, 8.6f, 0.00f);
                // Left side pulled back: shorter, absent at the temple.
                b.slab("side_l", 3.8f, ey - 0.4f, -1.0f, 1.1f, 6.8f, 5.3f, 0.00f);
                b.slab("back", -4.8f, ey - 0.4f, 3.7f, 9.6f, 8.6f, 1.2f, 0.00f);
            }
            case VIDEL -> {
                // Flat crown and fringe with a hair tie and a hanging pigtail on each side.
                final float ey = -8.0F;
                b.cap(false);
                b.slab("crown", -4.6f, ey - 1.0f, -4.4f, 9.2f, 0.8f, 8.8f, 0.00f);
                b.slab("fringe", -4.7f, ey - 0.6f, -4.75f, 9.4f, 2.4f, 1.0f, 0.00f);
                // The ties span x -5.3 to -4.0 and 4.0 to 5.3, just outside the head sides at +-4.
                b.slab("tie_r", -5.3f, ey + 1.2f, 1.4f, 1.3f, 1.6f, 1.6f, 0.00f);
                b.slab("tie_l", 4.0f, ey + 1.2f, 1.4f, 1.3f, 1.6f, 1.6f, 0.00f);
                // Pigtails call curved directly: pitched PI - 0.15 to hang below the ties, with
                // bendZ 0 and bendX -0.08, the opposite sign to the bend spike would add.
                b.curved(-5.0f, ey + 2.0f, 2.2f, PI - 0.15f, 0.0f, 0.25f, 9.0f, 2.8f, 0.00f, -0.08f);
                b.curved(5.0f, ey + 2.0f, 2.2f, PI - 0.15f, 0.0f, -0.25f, 9.0f, 2.8f, 0.00f, -0.08f);
            }
            case CHI_CHI -> {
                // A bun on the back, fringe and side locks.
                final float ey = -8.0F;
                b.cap(false);
                b.slab("crown", -4.6f, ey - 1.0f, -4.4f, 9.2f, 0.8f, 8.8f, 0.00f);
                b.slab("fringe", -4.7f, ey - 0.6f, -4.75f, 9.4f, 2.8f, 1.0f, 0.00f);
                // The bun spans z 4.0 to 6.8, behind the back face of the head.
                b.slab("bun", -2.2f, ey - 0.6f, 4.0f, 4.4f, 4.2f, 2.8f, 0.00f);
                b.slab("side_r", -4.9f, ey + 1.5f, -4.4f, 1.0f, 6.0f, 1.6f, 0.00f);
                b.slab("side_l", 3.9f, ey + 1.5f, -4.4f, 1.0f, 6.0f, 1.6f, 0.00f);
            }
            // BALD and any other unlisted style: only the empty skeleton.
            default -> {
            }
        }
        // All hair parts share one 64 x 64 layout: slabs use offset (0, 0) and blade segment i
        // uses (i x 14, i x 8).
        return LayerDefinition.create(mesh, 64, 64);
    }

    // ----------------------------------------------------------------- tail

    public static LayerDefinition tail() {
        // One chain hangs off the body: each segment is the child of the previous one, so the
        // pitches add up along the tail.
        MeshDefinition mesh = emptyPlayerMesh();
        PartDefinition parent = mesh.getRoot().getChild("body");
        // Pitch of each segment relative to the one before it.
        float[] pitch = {0.95F, 0.38F, 0.22F, 0.12F, 0.00F, -0.12F, -0.28F, -0.40F};
        for (int i = 0; i < TAIL_SEGMENTS; i++) {
            // Segment 0 is 2.3 square and 2.8 long, segment 7 is 1.18 square and 2.38 long; the
            // box is 0.3 longer than the segment, overlapping the next one's start.
            float size = 2.3F - i * 0.16F;
            float length = 2.8F - i * 0.06F;
            CubeListBuilder cube = CubeListBuilder.create()
                .texOffs(i * 6 % 48, (i * 4) % 16)
                .addBox(-size / 2.0F, 0.0F, -size / 2.0F, size, length + 0.3F, size);
            // The last segment also gets a tuft 1.5 times its width, starting 0.4 before its end,
            // 2.2 long, at texture offset (0, 20).
            if (i == TAIL_SEGMENTS - 1) {
                cube.texOffs(0, 20).addBox(-size * 0.75F, length - 0.4F, -size * 0.75F, size * 1.5F, 2.2F, size * 1.5F);
            }
            // Segment 0 sits at (0, 10.5, 2) in body space, on the back face 1.5 above the bottom;
            // later ones sit at 2.8 - (i - 1) x 0.06, the parent's length, i.e. its end.
            PartPose pose = i == 0
                ? PartPose.offsetAndRotation(0.0F, 10.5F, 2.0F, pitch[i], 0.0F, 0.0F)
                : PartPose.offsetAndRotation(0.0F, 2.8F - (i - 1) * 0.06F, 0.0F, pitch[i], 0.0F, 0.0F);
            // parent moves down the chain, making tail_(i+1) a child of tail_i.
            parent = parent.addOrReplaceChild("tail_" + i, cube, pose);
        }
        return LayerDefinition.create(mesh, 64, 32);
    }

    /** Blocky segmented tail, optionally capped by a three-part stinger. */
    public static LayerDefinition thickTail(boolean stinger) {
        MeshDefinition mesh = emptyPlayerMesh();
        PartDefinition parent = mesh.getRoot().getChild("body");
        // Holds the previous segment's length, which is where the next segment's pivot goes.
        float prevLen = 0.0F;
        for (int i = 0; i < THICK_TAIL_SEGMENTS; i++) {
            // t runs from 0 to 1: i = 4 gives t = 0.5, size 2.4 and length 3.0; the root is 3.6
            // wide and 3.4 long, the tip 1.2 and 2.6.
            float t = i / (float) (THICK_TAIL_SEGMENTS - 1);
            float size = 3.6F - t * 2.4F;
            float length = 3.4F - t * 0.8F;
            // Texture rows step by 7 and wrap at 56, so segments 0 and 8 share v = 0.
            CubeListBuilder cube = CubeListBuilder.create()
                .texOffs(0, (i * 7) % 56)
                .addBox(-size / 2.0F, 0.0F, -size / 2.0F, size, length + 0.4F, size);
            if (i == THICK_TAIL_SEGMENTS - 1) {
                // The stinger boxes stack end to end past the segment (starting at length, +1.6,
                // +3.4) and narrow 2.2, 1.4, 0.7; the plain tail instead ends in one 1.0-wide,
                // 2.2-long tip.
                if (stinger) {
                    // Three stacked, narrowing stinger boxes.
                    cube.texOffs(32, 0).addBox(-1.1F, length, -1.1F, 2.2F, 1.6F, 2.2F)
                        .texOffs(32, 8).addBox(-0.7F, length + 1.6F, -0.7F, 1.4F, 1.8F, 1.4F)
                        .texOffs(32, 16).addBox(-0.35F, length + 3.4F, -0.35F, 0.7F, 1.8F, 0.7F);
                } else {
                    cube.texOffs(32, 0).addBox(-0.5F, length, -0.5F, 1.0F, 2.2F, 1.0F);
                }
            }
            // Root pitch 1.05 at (0, 10.8, 1.6) on the body; segments 1 to 3 add 0.12 each and
            // segments 4 to 8 add -0.16 each.
            PartPose pose = i == 0
                ? PartPose.offsetAndRotation(0.0F, 10.8F, 1.6F, 1.05F, 0.0F, 0.0F)
                : PartPose.offsetAndRotation(0.0F, prevLen, 0.0F, (i < THICK_TAIL_SEGMENTS / 2 ? 0.12F : -0.16F), 0.0F, 0.0F);
            parent = parent.addOrReplaceChild("tail_" + i, cube, pose);
            // Set after the pose is built, so each pose uses its parent's length, not its own.
            prevLen = length;
        }
        return LayerDefinition.create(mesh, 64, 64);
    }

    // ---------------------------------------------------------- artifacts

    /** Collar, chest and back plates on the body plus a pad on each shoulder. */
    public static LayerDefinition shoulderPads() {
        MeshDefinition mesh = emptyPlayerMesh();
        PartDefinition root = mesh.getRoot();
        // Collar and plates are body children at PartPose.ZERO, so their boxes are in body space:
        // the chest plate spans z -2.75 to -2.15, in front of the body's front face at -2, and the
        // back plate 2.15 to 2.75, behind its back face.
        PartDefinition body = root.getChild("body");
        // Body-anchored collar with chest and back plates.
        body.addOrReplaceChild("collar",
            CubeListBuilder.create().texOffs(0, 32)
                .addBox(-4.6f, -0.6f, -2.6f, 9.2f, 1.6f, 5.2f),
            PartPose.ZERO);
        body.addOrReplaceChild("chest",
            CubeListBuilder.create().texOffs(0, 40).addBox(-4.5f, 0.6f, -2.75f, 9.0f, 7.5f, 0.6f),
            PartPose.ZERO);
        body.addOrReplaceChild("back",
            CubeListBuilder.create().texOffs(0, 40).addBox(-4.5f, 0.6f, 2.15f, 9.0f, 7.5f, 0.6f),
            PartPose.ZERO);
        // Pads on each shoulder (arm-anchored, so they follow the swing).
        root.getChild("right_arm").addOrReplaceChild("pad",
            CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.4f, -3.0f, -3.0f, 6.0f, 1.4f, 6.0f)
                .texOffs(0, 16).addBox(-4.4f, -1.6f, -3.0f, 1.2f, 3.2f, 6.0f),
            PartPose.rotation(0.0f, 0.0f, 0.22f));
        // The left pad reflects the right one's x ranges (-4.4..1.6 becomes -1.6..4.4, the flap
        // -4.4..-3.2 becomes 3.2..4.4) and flips the roll from 0.22 to -0.22.
        root.getChild("left_arm").addOrReplaceChild("pad",
            CubeListBuilder.create()
                .texOffs(0, 0).mirror().addBox(-1.6f, -3.0f, -3.0f, 6.0f, 1.4f, 6.0f)
                .texOffs(0, 16).addBox(3.2f, -1.6f, -3.0f, 1.2f, 3.2f, 6.0f),
            PartPose.rotation(0.0f, 0.0f, -0.22f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    public static LayerDefinition beard() {
        // The head box ends at y = 0, so the beard's lower tiers, down to y 6.4, hang below the
        // chin; the three tiers narrow 6.0, 4.4, 2.4.
        MeshDefinition mesh = emptyPlayerMesh();
        PartDefinition head = mesh.getRoot().getChild("head");
        // Moustache wings under the nose (head-local, face at z=-4).
        head.addOrReplaceChild("moustache_l", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-3.2f, -2.9f, -4.6f, 3.0f, 0.8f, 0.6f), PartPose.rotation(0.0f, 0.0f, -0.2f));
        // The moustache halves mirror each other across x = 0 (-3.2..-0.2 and 0.2..3.2), with
        // rolls -0.2 and 0.2.
        head.addOrReplaceChild("moustache_r", CubeListBuilder.create()
            .texOffs(0, 0).addBox(0.2f, -2.9f, -4.6f, 3.0f, 0.8f, 0.6f), PartPose.rotation(0.0f, 0.0f, 0.2f));
        // Beard: wide jaw bar tapering downward.
        head.addOrReplaceChild("beard", CubeListBuilder.create()
            .texOffs(0, 8).addBox(-3.0f, -2.0f, -4.7f, 6.0f, 3.0f, 1.4f)
            .texOffs(0, 16).addBox(-2.2f, 1.0f, -4.6f, 4.4f, 3.0f, 1.2f)
            .texOffs(0, 24).addBox(-1.2f, 4.0f, -4.4f, 2.4f, 2.4f, 1.0f),
            PartPose.ZERO);
        // Bushy brows.
        head.addOrReplaceChild("brow_l", CubeListBuilder.create()
            .texOffs(16, 0).addBox(-3.6f, -5.0f, -4.4f, 2.6f, 0.9f, 0.6f), PartPose.rotation(0.0f, 0.0f, 0.15f));
        // Brow halves span x -3.6..-1.0 and 1.0..3.6 at y -5.0, rolled +-0.15, the opposite sense
        // to the moustache half on the same side.
        head.addOrReplaceChild("brow_r", CubeListBuilder.create()
            .texOffs(16, 0).addBox(1.0f, -5.0f, -4.4f, 2.6f, 0.9f, 0.6f), PartPose.rotation(0.0f, 0.0f, -0.15f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Adds a bust box to the body of the given mesh; {@code inflate} grows
     * the box to match the inflation of that mesh. */
    static LayerDefinition bust(MeshDefinition mesh, float inflate) {
        // Changes and returns the given mesh, so each call needs its own mesh; every supplier in
        // registerLayers passes a new one. The box is pitched -0.10 and grows by inflate on every
        // side.
        PartDefinition body = mesh.getRoot().getChild("body");
        body.addOrReplaceChild("bust", CubeListBuilder.create()
                .texOffs(19, 19).addBox(-3.2f, 1.2f, -3.9f, 6.4f, 3.6f, 2.0f, new CubeDeformation(inflate)),
            PartPose.rotation(-0.10f, 0.0f, 0.0f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Cat ears, muzzle and cheeks. */
    public static LayerDefinition catFeatures() {
        // The ear boxes rise above the head top: main boxes span y -10.4 to -7.2 and their tips
        // -11.4 to -10.2, rolled +-0.2 about the head pivot.
        MeshDefinition mesh = emptyPlayerMesh();
        PartDefinition head = mesh.getRoot().getChild("head");
        head.addOrReplaceChild("ear_r", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-4.3f, -10.4f, -1.2f, 2.8f, 3.2f, 1.4f)
            .texOffs(0, 0).addBox(-3.6f, -11.4f, -1.0f, 1.4f, 1.2f, 1.0f), PartPose.rotation(0.0f, 0.0f, -0.2f));
        head.addOrReplaceChild("ear_l", CubeListBuilder.create()
            .texOffs(0, 0).addBox(1.5f, -10.4f, -1.2f, 2.8f, 3.2f, 1.4f)
            .texOffs(0, 0).addBox(2.2f, -11.4f, -1.0f, 1.4f, 1.2f, 1.0f), PartPose.rotation(0.0f, 0.0f, 0.2f));
        // Muzzle on the face (head-local, face at z=-4) plus thin cheek slabs on each side.
        head.addOrReplaceChild("muzzle", CubeListBuilder.create()
            .texOffs(0, 8).addBox(-2.2f, -3.4f, -4.9f, 4.4f, 2.4f, 1.0f), PartPose.ZERO);
        // The muzzle spans z -4.9 to -3.9, reaching 0.9 in front of the face; the cheeks straddle
        // the head sides at +-4 (x -4.6..-3.8 and 3.8..4.6).
        head.addOrReplaceChild("cheek_r", CubeListBuilder.create()
            .texOffs(0, 8).addBox(-4.6f, -3.6f, -3.6f, 0.8f, 2.4f, 2.4f), PartPose.ZERO);
        head.addOrReplaceChild("cheek_l", CubeListBuilder.create()
            .texOffs(0, 8).addBox(3.8f, -3.6f, -3.6f, 0.8f, 2.4f, 2.4f), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }

    /** Cat nose plus inner-ear patches matching the ears of {@link #catFeatures()}. */
    public static LayerDefinition catNose() {
        // The nose spans z -5.2 to -4.7, standing 0.3 out of the catFeatures muzzle face at -4.9.
        MeshDefinition mesh = emptyPlayerMesh();
        PartDefinition head = mesh.getRoot().getChild("head");
        head.addOrReplaceChild("nose", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-0.7f, -3.8f, -5.2f, 1.4f, 0.9f, 0.5f), PartPose.ZERO);
        // The patches share the ears' +-0.2 rolls and lie at z -1.35 to -1.15, just in front of
        // the ear boxes' face at -1.2 and inside their x and y ranges.
        head.addOrReplaceChild("inner_ear_r", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-3.7f, -9.8f, -1.35f, 1.6f, 2.0f, 0.2f), PartPose.rotation(0.0f, 0.0f, -0.2f));
        head.addOrReplaceChild("inner_ear_l", CubeListBuilder.create()
            .texOffs(0, 0).addBox(2.1f, -9.8f, -1.35f, 1.6f, 2.0f, 0.2f), PartPose.rotation(0.0f, 0.0f, 0.2f));
        return LayerDefinition.create(mesh, 64, 64);
    }

    // -------------------------------------------------------------- features

    /**
     * Builds the per-(race, tint) feature mesh, or null when that tint isn't
     * used by the race (no layer is registered for it then).
     */
    public static MeshDefinition feature(Race race, FeatureTint tint) {
        // The mesh is built first and the switch then decides; any starts true and each branch for
        // an unused pair sets it false, turning the result into null. The static initializer and
        // the registered suppliers both use that null to decide whether a layer exists, so a new
        // branch here adds a layer.
        MeshDefinition mesh = emptyPlayerMesh();
        PartDefinition head = mesh.getRoot().getChild("head");
        // A fresh Builder, so ear, antenna and blade names are numbered from zero within this
        // mesh.
        Builder b = new Builder(head);
        boolean any = true;
        switch (race) {
            case NAMEKIAN -> {
                if (tint == FeatureTint.SKIN) {
                    // Two antennae on the forehead.
                    b.antenna(-1.6f, -7.8f, -3.0f, 0.55f, -0.35f, 6.0f, 0.75f);
                    // Each antenna is 6 long in three 2.0 segments of thickness 0.75, pitched
                    // 0.55, at x -1.6 and 1.6 with rolls -0.35 and 0.35.
                    b.antenna(1.6f, -7.8f, -3.0f, 0.55f, 0.35f, 6.0f, 0.75f);
                    // Pointed ears.
                    b.ear(-1, 3.6f);
                    // ear(-1) and ear(1) build mirrored ears with 3.6-long tips; MAJIN uses 1.6,
                    // KAIOSHIN 3.0 and DEMON 2.8.
                    b.ear(1, 3.6f);
                } else {
                    any = false;
                }
            }
            case FRIEZA_RACE -> {
                // The body tints attach to body, arms and legs through root rather than the head.
                PartDefinition root = mesh.getRoot();
                switch (tint) {
                    case HORN -> {
                        // Two side horns curving upward.
                        b.curved(-4.2f, -6.8f, 0.4f, 0.0f, 0.0f, -1.35f, 8.0f, 2.3f, 0.42f, 0.0f);
                        // The horns start at x +-4.2, y -6.8, rolled +-1.35 to the side; bendZ has
                        // the opposite sign, so each of the three joints rolls 0.42 back against
                        // that tilt.
                        b.curved(4.2f, -6.8f, 0.4f, 0.0f, 0.0f, 1.35f, 8.0f, 2.3f, -0.42f, 0.0f);
                    }
                    case PLATE -> {
                        // Dome over the top and back of the head, a brow strip and cheek plates.
                        head.addOrReplaceChild("dome", CubeListBuilder.create()
                            .texOffs(0, 0).addBox(-4.4f, -8.7f, -4.45f, 8.8f, 3.3f, 8.9f)
                            .texOffs(0, 14).addBox(-3.7f, -9.3f, -3.7f, 7.4f, 0.7f, 7.4f)
                            .texOffs(0, 24).addBox(-4.45f, -5.5f, 1.0f, 8.9f, 3.4f, 3.5f), PartPose.ZERO);
                        // The dome covers the head top from y -8.7 with a thin raised plate up to
                        // -9.3 and a back piece from z 1.0 to 4.5; the brow strip crosses the face
                        // at z -4.5.
                        head.addOrReplaceChild("brow", CubeListBuilder.create()
                            .texOffs(0, 34).addBox(-4.45f, -5.6f, -4.5f, 8.9f, 0.7f, 0.6f), PartPose.ZERO);
                        head.addOrReplaceChild("cheek_l", CubeListBuilder.create()
                            .texOffs(32, 24).addBox(-4.55f, -5.5f, -3.6f, 0.6f, 2.6f, 4.8f), PartPose.ZERO);
                        head.addOrReplaceChild("cheek_r", CubeListBuilder.create()
                            .texOffs(32, 24).addBox(3.95f, -5.5f, -3.6f, 0.6f, 2.6f, 4.8f), PartPose.ZERO);
                    }
                    case GEM -> {
                        // Two stacked plates above the head top (y -9.75 to -9.15, then -10.05 to
                        // -9.65); side gems sit just outside the head sides, x -4.75..-4.35 and
                        // 4.35..4.75.
                        head.addOrReplaceChild("crown_gem", CubeListBuilder.create()
                            .texOffs(0, 0).addBox(-1.7f, -9.75f, -2.6f, 3.4f, 0.6f, 4.4f)
                            .texOffs(0, 8).addBox(-1.1f, -10.05f, -1.9f, 2.2f, 0.4f, 3.0f), PartPose.ZERO);
                        head.addOrReplaceChild("side_gem_l", CubeListBuilder.create()
                            .texOffs(16, 0).addBox(-4.75f, -7.6f, -1.2f, 0.4f, 1.6f, 2.4f), PartPose.ZERO);
                        head.addOrReplaceChild("side_gem_r", CubeListBuilder.create()
                            .texOffs(16, 0).addBox(4.35f, -7.6f, -1.2f, 0.4f, 1.6f, 2.4f), PartPose.ZERO);
                    }
                    case BODY_PLATE -> {
                        // Chest and back plates joined by a shoulder band.
                        root.getChild("body").addOrReplaceChild("chest", CubeListBuilder.create()
                            .texOffs(0, 0).addBox(-4.3f, -0.3f, -2.5f, 8.6f, 6.2f, 0.7f)
                            .texOffs(0, 8).addBox(-4.3f, -0.3f, 1.8f, 8.6f, 6.2f, 0.7f)
                            .texOffs(0, 16).addBox(-4.3f, -0.4f, -2.5f, 8.6f, 0.8f, 5.0f), PartPose.ZERO);
                        // Shoulder caps, rolled slightly outward.
                        root.getChild("right_arm").addOrReplaceChild("shoulder", CubeListBuilder.create()
                            .texOffs(0, 24).addBox(-3.6f, -2.6f, -2.5f, 4.2f, 2.4f, 5.0f)
                            .texOffs(0, 32).addBox(-3.75f, -0.4f, -2.4f, 0.6f, 2.2f, 4.8f), PartPose.rotation(0.0f, 0.0f, 0.12f));
                        // The left shoulder reflects the right one's box ranges (-3.6..0.6 becomes
                        // -0.6..3.6) and flips the roll to -0.12.
                        root.getChild("left_arm").addOrReplaceChild("shoulder", CubeListBuilder.create()
                            .texOffs(0, 24).mirror().addBox(-0.6f, -2.6f, -2.5f, 4.2f, 2.4f, 5.0f)
                            .texOffs(0, 32).addBox(3.15f, -0.4f, -2.4f, 0.6f, 2.2f, 4.8f), PartPose.rotation(0.0f, 0.0f, -0.12f));
                        // Shins sit on the leg fronts, z -2.45 against the leg face at -2, from y
                        // 5.5 to 10.5; both legs take the same box because each is local to its
                        // own leg pivot.
                        root.getChild("right_leg").addOrReplaceChild("shin", CubeListBuilder.create()
                            .texOffs(0, 40).addBox(-2.2f, 5.5f, -2.45f, 4.4f, 5.0f, 0.6f), PartPose.ZERO);
                        root.getChild("left_leg").addOrReplaceChild("shin", CubeListBuilder.create()
                            .texOffs(0, 40).addBox(-2.2f, 5.5f, -2.45f, 4.4f, 5.0f, 0.6f), PartPose.ZERO);
                    }
                    case BODY_GEM -> {
                        // Gems on the chest, shoulders and knees.
                        root.getChild("body").addOrReplaceChild("chest_gem", CubeListBuilder.create()
                            .texOffs(0, 0).addBox(-1.2f, 1.2f, -2.75f, 2.4f, 1.8f, 0.4f), PartPose.ZERO);
                        // Same +-0.12 rolls as the BODY_PLATE shoulders, lying at y -2.95, just
                        // above their top at -2.6.
                        root.getChild("right_arm").addOrReplaceChild("shoulder_gem", CubeListBuilder.create()
                            .texOffs(0, 8).addBox(-2.7f, -2.95f, -1.4f, 2.4f, 0.5f, 2.8f), PartPose.rotation(0.0f, 0.0f, 0.12f));
                        root.getChild("left_arm").addOrReplaceChild("shoulder_gem", CubeListBuilder.create()
                            .texOffs(0, 8).addBox(0.3f, -2.95f, -1.4f, 2.4f, 0.5f, 2.8f), PartPose.rotation(0.0f, 0.0f, -0.12f));
                        root.getChild("right_leg").addOrReplaceChild("knee_gem", CubeListBuilder.create()
                            .texOffs(0, 16).addBox(-0.9f, 4.0f, -2.6f, 1.8f, 1.4f, 0.4f), PartPose.ZERO);
                        root.getChild("left_leg").addOrReplaceChild("knee_gem", CubeListBuilder.create()
                            .texOffs(0, 16).addBox(-0.9f, 4.0f, -2.6f, 1.8f, 1.4f, 0.4f), PartPose.ZERO);
                    }
                    // HORN, PLATE, GEM, BODY_PLATE and BODY_GEM are used here; SKIN and ACCENT
                    // give null.
                    default -> any = false;
                }
            }
            case MAJIN -> {
                // Only SKIN is used. The antenna blade starts at pitch -0.25 and each of curved's
                // three joints adds -0.38, so its last segment is pitched -1.39 in all.
                if (tint == FeatureTint.SKIN) {
                    // Head antenna curling backward, plus short pointed ears.
                    b.curved(0.0f, -7.9f, 0.6f, -0.25f, 0.0f, 0.0f, 9.5f, 2.6f, 0.0f, -0.38f);
                    b.ear(-1, 1.6f);
                    b.ear(1, 1.6f);
                } else {
                    any = false;
                }
            }
            case BIO_ANDROID -> {
                PartDefinition root = mesh.getRoot();
                switch (tint) {
                    case PLATE -> {
                        // A three-part crest blade rising on each side of the crown.
                        for (int side = -1; side <= 1; side += 2) {
                            // side -1 and 1 give crest_l at x -2.6 and crest_r at 2.6, rolled 0.22
                            // x side; mid and tip sit at y -7.3 and -4.9, just short of their
                            // parents' box tops (-7.5, -5.0), so the pitches -0.12, -0.32 and
                            // -0.45 add up along the blade.
                            PartDefinition crest = head.addOrReplaceChild("crest_" + (side < 0 ? "l" : "r"), CubeListBuilder.create()
                                    .texOffs(0, 0).addBox(-0.7f, -7.5f, -1.9f, 1.4f, 7.5f, 3.8f)
                                    .texOffs(12, 0).addBox(-0.5f, -6.5f, 1.9f, 1.0f, 5.5f, 1.2f),
                                PartPose.offsetAndRotation(2.6f * side, -7.6f, -2.2f, -0.12f, 0.0f, 0.22f * side));
                            PartDefinition mid = crest.addOrReplaceChild("mid", CubeListBuilder.create()
                                    .texOffs(0, 12).addBox(-0.55f, -5.0f, -1.4f, 1.1f, 5.2f, 2.8f),
                                PartPose.offsetAndRotation(0.0f, -7.3f, 0.0f, -0.32f, 0.0f, 0.10f * side));
                            mid.addOrReplaceChild("tip", CubeListBuilder.create()
                                    .texOffs(0, 22).addBox(-0.35f, -3.4f, -0.8f, 0.7f, 3.6f, 1.6f),
                                PartPose.offsetAndRotation(0.0f, -4.9f, 0.0f, -0.45f, 0.0f, 0.0f));
                        }
                        // Crown plate, brow band and a ridge over the top.
                        head.addOrReplaceChild("crown", CubeListBuilder.create()
                            .texOffs(0, 30).addBox(-4.45f, -8.6f, -4.5f, 8.9f, 1.4f, 8.9f)
                            .texOffs(0, 42).addBox(-4.5f, -6.6f, -4.6f, 9.0f, 1.0f, 0.7f)
                            .texOffs(0, 46).addBox(-1.0f, -9.2f, -4.0f, 2.0f, 0.8f, 7.0f), PartPose.ZERO);
                        // Jaw plates on each side.
                        head.addOrReplaceChild("jaw_l", CubeListBuilder.create()
                            .texOffs(32, 30).addBox(-4.6f, -4.6f, -4.0f, 0.6f, 3.6f, 3.0f), PartPose.ZERO);
                        // Jaw plates straddle the head sides, x -4.6..-4.0 and 4.0..4.6, from y
                        // -4.6 to -1.0.
                        head.addOrReplaceChild("jaw_r", CubeListBuilder.create()
                            .texOffs(32, 30).addBox(4.0f, -4.6f, -4.0f, 0.6f, 3.6f, 3.0f), PartPose.ZERO);
                    }
                    case BODY_PLATE -> {
                        PartDefinition body = root.getChild("body");
                        // A front plate, three stepped plates narrowing 7.2, 6.6, 6.0 down the
                        // belly (the last two reuse offset (0, 8)) and a back plate at z 1.85.
                        body.addOrReplaceChild("carapace", CubeListBuilder.create()
                            .texOffs(0, 0).addBox(-4.3f, -0.2f, -2.55f, 8.6f, 5.4f, 0.7f)
                            .texOffs(0, 8).addBox(-3.6f, 5.6f, -2.5f, 7.2f, 1.6f, 0.6f)
                            .addBox(-3.3f, 7.5f, -2.5f, 6.6f, 1.6f, 0.6f)
                            .addBox(-3.0f, 9.4f, -2.5f, 6.0f, 1.6f, 0.6f)
                            .texOffs(0, 16).addBox(-4.3f, -0.3f, 1.85f, 8.6f, 4.0f, 0.7f), PartPose.ZERO);
                        // A mirrored pair of wings on the back.
                        for (int side = -1; side <= 1; side += 2) {
                            // side < 0 puts the wing box at x -3.8..0 and side > 0 at 0..3.8, so
                            // each wing extends outward from its pivot at x +-0.4, z 2.55 behind
                            // the back; yaw and roll flip sign with side.
                            body.addOrReplaceChild("wing_" + (side < 0 ? "l" : "r"), CubeListBuilder.create()
                                    .texOffs(0, 24).addBox(side < 0 ? -3.8f : 0.0f, 0.0f, 0.0f, 3.8f, 10.5f, 0.6f)
                                    .texOffs(12, 24).addBox(side < 0 ? -2.6f : 0.6f, 10.5f, 0.0f, 2.0f, 2.2f, 0.6f),
                                PartPose.offsetAndRotation(0.4f * side, 0.6f, 2.55f, 0.22f, -0.18f * side, -0.16f * side));
                        }
                        root.getChild("right_arm").addOrReplaceChild("shell", CubeListBuilder.create()
                            .texOffs(0, 40).addBox(-3.6f, -2.6f, -2.5f, 4.4f, 2.0f, 5.0f)
                            .texOffs(0, 48).addBox(-3.55f, 6.0f, -2.45f, 0.6f, 3.6f, 4.9f), PartPose.rotation(0.0f, 0.0f, 0.10f));
                        root.getChild("left_arm").addOrReplaceChild("shell", CubeListBuilder.create()
                            .texOffs(0, 40).mirror().addBox(-0.8f, -2.6f, -2.5f, 4.4f, 2.0f, 5.0f)
                            .texOffs(0, 48).addBox(2.95f, 6.0f, -2.45f, 0.6f, 3.6f, 4.9f), PartPose.rotation(0.0f, 0.0f, -0.10f));
                        // Leg shells are the same box on each leg, y 4.0 to 7.0 on the front face.
                        root.getChild("right_leg").addOrReplaceChild("shell", CubeListBuilder.create()
                            .texOffs(0, 56).addBox(-2.2f, 4.0f, -2.45f, 4.4f, 3.0f, 0.6f), PartPose.ZERO);
                        root.getChild("left_leg").addOrReplaceChild("shell", CubeListBuilder.create()
                            .texOffs(0, 56).addBox(-2.2f, 4.0f, -2.45f, 4.4f, 3.0f, 0.6f), PartPose.ZERO);
                    }
                    // Only PLATE and BODY_PLATE are used.
                    default -> any = false;
                }
            }
            case ANDROID -> {
                // Ear pieces on both sides of the head.
                if (tint == FeatureTint.ACCENT) {
                    // Only ACCENT is used: each piece is a box outside the head side with a
                    // smaller stud 0.3 further out (x -5.1..-4.7 and 4.7..5.1).
                    head.addOrReplaceChild("ear_piece_l", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.8f, -4.8f, -1.2f, 0.9f, 2.4f, 2.4f)
                        .texOffs(8, 0).addBox(-5.1f, -4.3f, -0.7f, 0.4f, 1.4f, 1.4f), PartPose.ZERO);
                    head.addOrReplaceChild("ear_piece_r", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(3.9f, -4.8f, -1.2f, 0.9f, 2.4f, 2.4f)
                        .texOffs(8, 0).addBox(4.7f, -4.3f, -0.7f, 0.4f, 1.4f, 1.4f), PartPose.ZERO);
                } else {
                    any = false;
                }
            }
            case KAIOSHIN -> {
                // Pointed ears, plus earrings.
                if (tint == FeatureTint.SKIN) {
                    b.ear(-1, 3.0f);
                    b.ear(1, 3.0f);
                } else if (tint == FeatureTint.ACCENT) {
                    // The earrings hang at y -2.4 to -0.8, x -5.6..-4.4 and 4.4..5.6, outside the
                    // head sides.
                    head.addOrReplaceChild("earring_l", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5.6f, -2.4f, -0.6f, 1.2f, 1.6f, 1.2f), PartPose.ZERO);
                    head.addOrReplaceChild("earring_r", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(4.4f, -2.4f, -0.6f, 1.2f, 1.6f, 1.2f), PartPose.ZERO);
                } else {
                    any = false;
                }
            }
            case DEMON -> {
                // Pointed ears and horns.
                if (tint == FeatureTint.SKIN) {
                    b.ear(-1, 2.8f);
                    b.ear(1, 2.8f);
                } else if (tint == FeatureTint.HORN) {
                    // Thin horns rising from the top of the head.
                    b.curved(-2.4f, -7.9f, -2.6f, -0.35f, 0.0f, 0.42f, 6.5f, 1.8f, -0.36f, 0.0f);
                    // The horns rise from x +-2.4 on top, pitched -0.35 and rolled +-0.42; bendZ
                    // has the opposite sign, so each joint rolls 0.36 back.
                    b.curved(2.4f, -7.9f, -2.6f, -0.35f, 0.0f, -0.42f, 6.5f, 1.8f, 0.36f, 0.0f);
                } else {
                    any = false;
                }
            }
            // Every other race yields null for every tint and gets no FEATURES entry.
            default -> any = false;
        }
        // On null the built mesh is dropped.
        return any ? mesh : null;
    }

    /** Helper adding caps, slabs, tapering blades, antennae and ears to the head. */
    private static final class Builder {
        /**
         * The mesh's head part; cap, ear, antenna and crest always attach here.
         */
        private final PartDefinition head;
        /**
         * Parent for slab and curved, and so for spike; equals head except between group and
         * endGroup.
         */
        private PartDefinition target;
        /**
         * Appended to generated names so repeated calls never clash, since addOrReplaceChild
         * replaces a same-named part.
         */
        private int counter;

        Builder(PartDefinition head) {
            this.head = head;
            this.target = head;
        }

        /** Slabs and blades added after this go under a pose-only group. */
        void group(String name, float x, float y, float z) {
            // The group has an offset and no cubes; its name gets no counter, so reusing a name
            // replaces the earlier group and its children.
            target = head.addOrReplaceChild(name, CubeListBuilder.create(), PartPose.offset(x, y, z));
        }

        void endGroup() {
            // Groups do not nest, so this always returns to the head.
            target = head;
        }

        /** Skull cap with back, side and sideburn pieces; {@code volume} raises the top. */
        void cap(boolean volume) {
            // volume true: lift 0.9, top box from y -8.9 and 3.9 tall; false: 0.5, from -8.5 and
            // 3.5 tall. Its bottom stays at -5 either way.
            float lift = volume ? 0.9f : 0.5f;
            // Named "cap" with no counter, so a second call replaces the first. Besides the top
            // box come a back panel (z 2.2 to 4.55), side panels at x -4.6 and 3.5 and front
            // sideburns; an addBox with no texOffs before it reuses the previous offset.
            head.addOrReplaceChild("cap", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.55f, -8.0f - lift, -4.55f, 9.1f, 3.0f + lift, 9.1f)
                .texOffs(0, 12).addBox(-4.55f, -5.0f, 2.2f, 9.1f, 4.6f, 2.35f)
                .addBox(-4.6f, -5.2f, -2.8f, 1.1f, 3.4f, 5.4f)
                .addBox(3.5f, -5.2f, -2.8f, 1.1f, 3.4f, 5.4f)
                .texOffs(32, 12).addBox(-4.65f, -6.0f, -4.65f, 1.0f, 2.0f, 1.6f)
                .addBox(3.65f, -6.0f, -4.65f, 1.0f, 2.0f, 1.6f), PartPose.ZERO);
        }

        /** Flat fringe/lock/side slab at a fixed tilt. */
        void slab(String name, float x, float y, float z, float w, float h, float d, float tilt) {
            // x, y, z place the box corner and the pivot of the tilt; the box spans (0, 0, 0) to
            // (w, h, d) from there. The first slab named crown in a fresh builder becomes crown_0.
            target.addOrReplaceChild(name + "_" + (counter++), CubeListBuilder.create()
                .texOffs(0, 0).addBox(0, 0, 0, w, h, d), PartPose.offsetAndRotation(x, y, z, tilt, 0, 0));
        }

        /**
         * A tapering blade whose segments each pitch a little further; the
         * per-segment bend grows with the length, capped at 0.18 rad.
         */
        void spike(float x, float y, float z, float xRot, float yRot, float zRot, float length, float base) {
            // Length 5 gives 0.08 + 0.04 = 0.12 per joint; 12.5 or more gives 0.18. The bend goes
            // to bendX with bendZ 0, so spikes only pitch.
            float bend = 0.08f + Math.min(0.10f, length * 0.008f);
            curved(x, y, z, xRot, yRot, zRot, length, base, 0.0f, bend);
        }

        /**
         * A four-segment tapering blade. Each segment takes its share of the
         * length and width, is attached at the tip of the previous one, and
         * turns by ({@code bendX}, 0, {@code bendZ}) relative to it. Segments
         * after the first reach 0.3 back into their parent to close the seams.
         */
        void curved(float x, float y, float z, float xRot, float yRot, float zRot, float length, float base, float bendZ, float bendX) {
            // The shares add up to 1.0, so the segments together are length long; length 10 and
            // base 3 give lengths 3.4, 2.8, 2.2, 1.6 and widths 3.0, 2.28, 1.56, 0.78.
            final float[] share = {0.34f, 0.28f, 0.22f, 0.16f};
            final float[] width = {1.0f, 0.76f, 0.52f, 0.26f};
            // Starting from target puts blades inside an open group.
            PartDefinition parent = target;
            // One counter value names the whole blade; its segments are name_0 to name_3, each
            // inside the one before.
            String name = "spike_" + (counter++);
            for (int i = 0; i < share.length; i++) {
                float len = length * share[i];
                float w = base * width[i];
                // Each box runs from -len to +overlap, growing toward -y from its pivot, and later
                // segments reach 0.3 back past the pivot into the parent.
                float overlap = i == 0 ? 0.0f : 0.30f;
                CubeListBuilder cube = CubeListBuilder.create()
                    .texOffs(i * 14, i * 8).addBox(-w / 2.0f, -len, -w / 2.0f, w, len + overlap, w);
                // Later segments sit at -length x share[i - 1], the far end of the previous one,
                // and turn by bendX and bendZ, so the bends add up: a 9-long spike's three joints
                // of 0.152 add 0.456 to its base pitch.
                PartPose pose = i == 0
                    ? PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot)
                    : PartPose.offsetAndRotation(0, -length * share[i - 1], 0, bendX, 0, bendZ);
                parent = parent.addOrReplaceChild(name + "_" + i, cube, pose);
            }
        }

        /**
         * A three-segment antenna, each segment pitched by -0.32 rad from the
         * previous one, with a knob on the last segment.
         */
        void antenna(float x, float y, float z, float xRot, float zRot, float length, float thickness) {
            // Attached to head, not target, so an open group does not move antennae.
            PartDefinition parent = head;
            String name = "antenna_" + (counter++);
            int segments = 3;
            // Each of the three segments is length / 3 long, 2.0 for length 6, and its box reaches
            // 0.1 back past its pivot.
            float len = length / segments;
            for (int i = 0; i < segments; i++) {
                CubeListBuilder cube = CubeListBuilder.create()
                    .texOffs(0, i * 4).addBox(-thickness / 2.0f, -len, -thickness / 2.0f, thickness, len + 0.1f, thickness);
                // The knob is twice the thickness wide and 1.8 thicknesses tall, starting 1.6
                // thicknesses beyond the segment end: thickness 0.75 and length 6 give y -3.2 to
                // -1.85, 1.2 past the tip at -2.
                if (i == segments - 1) {
                    cube.texOffs(8, 0).addBox(-thickness, -len - thickness * 1.6f, -thickness, thickness * 2.0f, thickness * 1.8f, thickness * 2.0f);
                }
                // Later segments sit at the end of the previous one and add -0.32 pitch each, over
                // two joints.
                PartPose pose = i == 0
                    ? PartPose.offsetAndRotation(x, y, z, xRot, 0.0f, zRot)
                    : PartPose.offsetAndRotation(0, -len, 0, -0.32f, 0, 0);
                parent = parent.addOrReplaceChild(name + "_" + i, cube, pose);
            }
        }

        /**
         * A pointed ear on the side of the head: a root piece plus a tip of
         * the given length. {@code side} is negative for the -x side, positive
         * for the +x side.
         */
        void ear(int side, float length) {
            // x = +-4 puts the root on the head's side face; the callers pass -1 or 1, and side
            // also multiplies the yaw 0.25, roll -0.35 and tip roll -0.50, mirroring the two ears.
            float x = side < 0 ? -4.0f : 4.0f;
            // The root box grows away from the head: -1.6..0 on the -x side, 0..1.6 on the +x
            // side.
            PartDefinition ear = head.addOrReplaceChild("ear_" + (counter++), CubeListBuilder.create()
                .texOffs(0, 48).addBox(side < 0 ? -1.6f : 0.0f, -1.6f, -0.4f, 1.6f, 2.6f, 0.8f),
                PartPose.offsetAndRotation(x, -4.2f, 0.2f, 0.0f, 0.25f * side, -0.35f * side));
            // The tip sits 1.4 out along the root and grows outward by length, so length alone
            // sets how far the point reaches.
            ear.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(8, 48).addBox(side < 0 ? -length : 0.0f, -0.9f, -0.3f, length, 1.4f, 0.6f),
                PartPose.offsetAndRotation(side < 0 ? -1.4f : 1.4f, -0.8f, 0.0f, 0.0f, 0.0f, -0.50f * side));
        }

        /** A two-part blade (root box + tip) rooted at the crown. */
        void crest(int side, float spread) {
            // The root sits at x = side x 2.8, pitched -0.55 and rolled side x spread; its tip
            // child at y -6.3, just short of the root box top at -6.5, pitches a further -0.45 and
            // rolls side x 0.18.
            PartDefinition root = head.addOrReplaceChild("crest_" + (counter++), CubeListBuilder.create()
                .texOffs(0, 24).addBox(-0.6f, -6.5f, -1.4f, 1.2f, 6.5f, 3.2f),
                PartPose.offsetAndRotation(side * 2.8f, -7.6f, -2.0f, -0.55f, 0.0f, side * spread));
            root.addOrReplaceChild("tip", CubeListBuilder.create()
                .texOffs(10, 24).addBox(-0.45f, -4.0f, -1.0f, 0.9f, 4.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, -6.3f, 0.0f, -0.45f, 0.0f, side * 0.18f));
        }
    }
}
