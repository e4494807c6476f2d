package com.galvatra.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4fc;

/**
 * Energy-mesh tube/orb builder for beams and auras.
 *
 * <p>Emits low-poly cylinders and UV spheres as vertex-coloured quads, each written in both windings
 * so it is visible from either side. Layered tubes (bright core, coloured glow, soft halo) make up a
 * beam; spheres make up the energy balls.
 *
 * <p>All methods take explicit colours / alpha so the caller controls taper, pulse and
 * charge-scaling. Alpha is clamped to 0..1 and baked into the vertex colour.
 */
public final class EnergyMesh {

    /** Fixed side count for the tube cross-section — low poly, still reads as round. */
    private static final int SIDES = 12;

    private EnergyMesh() {}

    /**
     * A multi-layer energy tube along {@code dir} for {@code length} blocks.
     *
     * @param radius   base core radius (the outer halo is several times this)
     * @param coreRgb  core colour (RGB)
     * @param glowRgb  glow colour (RGB)
     * @param time     animation clock (drives wiggle and banding)
     * @param alpha    overall multiplier for opacity and radius
     * @param clashing whether the beam is clashing (makes the tip ball larger and pulsing)
     * @param quality  quality tier (controls layer count and the extra tip halo)
     */
    public static void beam(Matrix4fc pose, VertexConsumer buffer, Vec3 dir, float length, float radius,
            int coreRgb, int glowRgb, float time, float alpha, boolean clashing, int quality) {
        // Too short a length or a non-positive radius skips everything, including the tip ball and
        // the muzzle glow.
        if (length < 0.05f || radius <= 0f) return;
        Vec3 d = dir.normalize();
        // The reference axis switches near vertical so its cross product with d never collapses
        // toward zero. u and v then form a frame perpendicular to the beam.
        Vec3 side = Math.abs(d.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = d.cross(side).normalize();
        Vec3 v = d.cross(u).normalize();

        // One segment per 1.5 blocks, clamped to 2..48. A length of 30 gives 20 segments, 100
        // gives 48, and 1 gives 2.
        int segs = Math.max(2, Math.min(48, (int) (length / 1.5f)));

        // per layer: radius multiplier, alpha multiplier, 0 = core colour / 1 = glow colour (inner -> outer)
        float[][] layers = quality >= 3
                ? new float[][]{{0.42f, 0.95f, 0}, {0.80f, 0.55f, 1}, {1.30f, 0.26f, 1}, {1.90f, 0.10f, 1}}
                : quality == 2
                        ? new float[][]{{0.42f, 0.95f, 0}, {0.85f, 0.50f, 1}, {1.45f, 0.18f, 1}}
                        : new float[][]{{0.45f, 0.95f, 0}, {1.10f, 0.35f, 1}};

        for (float[] layer : layers) {
            // Alpha scales the radius as well as opacity, so a fading beam also thins.
            float r = radius * layer[0] * alpha;
            float a = layer[1] * alpha;
            int rgb = layer[2] == 0 ? coreRgb : glowRgb;
            for (int s = 0; s < segs; s++) {
                float t0 = (float) s / segs;
                float t1 = (float) (s + 1) / segs;
                // The radius wiggles by ±6% in a wave that runs along the beam.
                float wig0 = 1f + (float) Math.sin(time * 0.9f + t0 * length * 0.8f) * 0.06f;
                float wig1 = 1f + (float) Math.sin(time * 0.9f + t1 * length * 0.8f) * 0.06f;
                // Opacity bands between 0.70 and 1.00 of the layer alpha and drift toward the tip
                // as time grows.
                float fade0 = 0.85f + 0.15f * (float) Math.sin(t0 * length * 1.1f - time * 0.9f);
                float fade1 = 0.85f + 0.15f * (float) Math.sin(t1 * length * 1.1f - time * 0.9f);
                // narrower near the source, full radius from about 15% of the length on
                float taper0 = Math.min(1f, 0.55f + t0 * 3f);
                float taper1 = Math.min(1f, 0.55f + t1 * 3f);
                tube(pose, buffer, d, u, v, t0 * length, t1 * length,
                        r * wig0 * taper0, r * wig1 * taper1,
                        rgb, a * fade0, a * fade1);
            }
        }

        // ---------------------------------------------------------- energy ball at the beam tip
        Vec3 tip = d.scale(length);
        // The ball radius is capped at 1.6 before alpha. It pulses between 1.35 and 1.65 times the
        // radius when clashing, otherwise it is 1.3 times. A radius of 0.5 gives 0.65 when not
        // clashing.
        float ballR = Math.min(1.6f, radius * (clashing ? 1.5f + (float) Math.sin(time * 0.8f) * 0.15f : 1.3f)) * alpha;
        sphere(pose, buffer, tip, ballR * 0.55f, coreRgb, 0.95f * alpha);
        sphere(pose, buffer, tip, ballR, glowRgb, 0.35f * alpha);
        if (quality >= 2) {
            sphere(pose, buffer, tip, ballR * 1.3f, glowRgb, 0.10f * alpha);
        }

        // ---------------------------------------------------------- muzzle glow at the source
        sphere(pose, buffer, Vec3.ZERO, Math.min(0.55f, radius * 0.55f) * alpha, coreRgb, 0.70f * alpha);
        sphere(pose, buffer, Vec3.ZERO, Math.min(0.90f, radius * 0.90f) * alpha, glowRgb, 0.18f * alpha);
    }

    /** A pulsing core orb with glow and halo shells and an optional trail. */
    public static void orb(Matrix4fc pose, VertexConsumer buffer, Vec3 center, float radius,
            int coreRgb, int glowRgb, Vec3 trail, float time) {
        // ±8% breathing on all three shells.
        float pulse = 1f + (float) Math.sin(time * 1.3f) * 0.08f;
        sphere(pose, buffer, center, radius * 0.60f * pulse, coreRgb, 0.95f); // core
        sphere(pose, buffer, center, radius * 1.10f * pulse, glowRgb, 0.45f); // glow skin
        sphere(pose, buffer, center, radius * 1.70f * pulse, glowRgb, 0.15f); // soft halo

        // tapering trail along the trail vector
        if (trail.lengthSqr() > 1E-4) {
            Vec3 d = trail.normalize();
            Vec3 side = Math.abs(d.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 u = d.cross(side).normalize();
            Vec3 v = d.cross(u).normalize();
            // The trail is 1.2 times the trail vector's length, capped at 2.5 blocks.
            float tl = (float) Math.min(2.5, trail.length() * 1.2);
            int segs = 4;
            for (int s = 0; s < segs; s++) {
                float t0 = (float) s / segs;
                float t1 = (float) (s + 1) / segs;
                // Radius and alpha fall linearly, reaching zero at the far end of the trail.
                tubeAt(pose, buffer, center, d, u, v, t0 * tl, t1 * tl,
                        radius * 0.9f * (1 - t0), radius * 0.9f * (1 - t1),
                        glowRgb, 0.35f * (1 - t0), 0.35f * (1 - t1));
            }
        }
    }

    // ----------------------------------------------------------------------------------------------------- helix beam
    /**
     * A helical energy wire coiled around the axis, with a soft glow shell, animated by rotating the
     * coil over time.
     *
     * @param length metres the coil extends
     */
    public static void spiral(Matrix4fc pose, VertexConsumer buffer, Vec3 dir, float length,
            float radius, int rgb, float time, float alpha) {
        // Unlike beam, the radius is not checked. The coil and the wire keep minimum radii through
        // the max below.
        if (length < 0.05f) return;
        Vec3 d = dir.normalize();
        Vec3 side = Math.abs(d.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = d.cross(side).normalize();
        Vec3 v = d.cross(u).normalize();

        float coilR = Math.max(0.30f, radius * 0.75f) * alpha;   // how wide the coil is
        float wireR = Math.max(0.07f, radius * 0.16f) * alpha;   // strand thickness
        float twist = 1.2f;   // metres per full turn
        float step = 0.2f;    // metres between emitted slices (finer = smoother strands)
        // Capped at 480 slices, which is 96 m of coil at 0.2 per slice, so anything longer is cut
        // off. A length under 0.2 gives no slices.
        int slices = Math.min(480, (int) (length / step));

        for (int i = 0; i < slices; i++) {
            float t0 = i * step;
            float t1 = t0 + step;
            Vec3 p0 = helix(d, u, v, t0, coilR, twist, time);
            Vec3 p1 = helix(d, u, v, t1, coilR, twist, time);
            Vec3 sd = p1.subtract(p0);
            double sl = sd.length();
            // Skips degenerate segments, so the scale by 1/sl never divides by zero.
            if (sl < 1E-4) continue;
            sd = sd.scale(1.0 / sl);
            // local frame for this strand segment so the wire tube follows the helix tangent
            Vec3 sside = Math.abs(sd.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 su = sd.cross(sside).normalize();
            Vec3 sv = sd.cross(su).normalize();
            // the strand thickens away from the source
            float thicken = Math.min(1f, 0.35f + t0 * 0.4f);
            tubeAt(pose, buffer, p0, sd, su, sv, 0, (float) sl, wireR * thicken, wireR * thicken, rgb, 0.90f * alpha, 0.90f * alpha);
            // soft glow shell around the strand
            tubeAt(pose, buffer, p0, sd, su, sv, 0, (float) sl, wireR * thicken * 2.4f, wireR * thicken * 2.4f, rgb, 0.22f * alpha, 0.22f * alpha);
        }
    }

    /** Helix point: spine {@code t*d}, orbited at {@code coilR}, spinning over time. */
    private static Vec3 helix(Vec3 d, Vec3 u, Vec3 v, float t, float coilR, float twist, float time) {
        // One full turn every twist metres. The minus time term spins the coil as time advances.
        double ang = (t / twist) * Math.PI * 2.0 - time * 0.7; // rotate over time + travel
        return d.scale(t)
                .add(u.scale(Math.cos(ang) * coilR))
                .add(v.scale(Math.sin(ang) * coilR));
    }

    // ---------------------------------------------------------------------------------------- tube / sphere primitives

    /**
     * A {@link #SIDES}-sided cylinder along {@code dir} from {@code from} to {@code to}, ring radii
     * {@code r0}/{@code r1}, with separate ring alphas (for tip fades / pulsing).
     */
    private static void tube(Matrix4fc pose, VertexConsumer buffer, Vec3 d, Vec3 u, Vec3 v,
            float from, float to, float r0, float r1, int rgb, float a0, float a1) {
        tubeAt(pose, buffer, Vec3.ZERO, d, u, v, from, to, r0, r1, rgb, a0, a1);
    }

    /** Cylinder as a quad strip along {@code d} starting at {@code origin + d*from}. */
    private static void tubeAt(Matrix4fc pose, VertexConsumer buffer, Vec3 origin, Vec3 d, Vec3 u, Vec3 v,
            float from, float to, float r0, float r1, int rgb, float a0, float a1) {
        for (int i = 0; i < SIDES; i++) {
            double c0 = TAU * i / SIDES;
            double c1 = TAU * (i + 1) / SIDES;
            Vec3 n0 = u.scale(Math.cos(c0)).add(v.scale(Math.sin(c0)));
            Vec3 n1 = u.scale(Math.cos(c1)).add(v.scale(Math.sin(c1)));
            Vec3 a = origin.add(d.scale(from)).add(n0.scale(r0));
            Vec3 b = origin.add(d.scale(from)).add(n1.scale(r0));
            Vec3 c = origin.add(d.scale(to)).add(n1.scale(r1));
            Vec3 dd = origin.add(d.scale(to)).add(n0.scale(r1));
            quad(pose, buffer, a, b, c, dd, rgb, a0, a0, a1, a1);
        }
    }

    private static final double TAU = Math.PI * 2.0;

    /** A low-poly UV sphere for the energy balls / muzzle glow. */
    public static void sphere(Matrix4fc pose, VertexConsumer buffer, Vec3 c, float r, int rgb, float alpha) {
        // 6 bands by 10 slices is 60 quads, each written twice, for 480 vertices per sphere.
        int lat = 6;
        int lon = 10;
        for (int i = 0; i < lat; i++) {
            // Theta runs from -π/2 to π/2, from pole to pole.
            double t0 = Math.PI * i / lat - Math.PI / 2;
            double t1 = Math.PI * (i + 1) / lat - Math.PI / 2;
            for (int j = 0; j < lon; j++) {
                double p0 = TAU * j / lon;
                double p1 = TAU * (j + 1) / lon;
                Vec3 a = point(c, r, t0, p0);
                Vec3 b = point(c, r, t0, p1);
                Vec3 cc = point(c, r, t1, p1);
                Vec3 dd = point(c, r, t1, p0);
                quad(pose, buffer, a, b, cc, dd, rgb, alpha, alpha, alpha, alpha);
            }
        }
    }

    private static Vec3 point(Vec3 c, float r, double theta, double phi) {
        return new Vec3(c.x + r * Math.cos(theta) * Math.cos(phi),
                c.y + r * Math.sin(theta),
                c.z + r * Math.cos(theta) * Math.sin(phi));
    }

    /** A quad (a-b-c-d) emitted in both windings so it is visible from either side. */
    private static void quad(Matrix4fc pose, VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 dd,
            int rgb, float aa, float ab, float ac, float ad) {
        // The second pass reverses the vertex order, so one of the two windings survives face
        // culling.
        vertex(pose, buffer, a, rgb, aa);
        vertex(pose, buffer, b, rgb, ab);
        vertex(pose, buffer, c, rgb, ac);
        vertex(pose, buffer, dd, rgb, ad);
        vertex(pose, buffer, dd, rgb, ad);
        vertex(pose, buffer, c, rgb, ac);
        vertex(pose, buffer, b, rgb, ab);
        vertex(pose, buffer, a, rgb, aa);
    }

    private static void vertex(Matrix4fc pose, VertexConsumer buffer, Vec3 p, int rgb, float a) {
        // Alpha is clamped here, so callers may pass products above 1 or below 0.
        buffer.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f,
                        Math.max(0f, Math.min(1f, a)));
    }
}
