// Stand-in for Minecraft's Mth: the math helpers this mod (and the other stand-ins) use.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float RAD_TO_DEG = 180.0F / PI;

    private Mth() {}

    /**
     * These are exact Math.sin and Math.cos values cast to float, whereas Minecraft's Mth reads
     * sine and cosine from a lookup table, so its results differ slightly.
     */
    public static float sin(double value) { return (float) Math.sin(value); }
    public static float cos(double value) { return (float) Math.cos(value); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    /**
     * This is the plain Math.atan2, whereas Minecraft's Mth.atan2 is a table-based approximation,
     * so angles here can differ in the last digits.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static int floor(double value) { return (int) Math.floor(value); }
    public static int floor(float value) { return (int) Math.floor(value); }
    public static int ceil(double value) { return (int) Math.ceil(value); }
    public static long lfloor(double value) { return (long) Math.floor(value); }
    public static float abs(float value) { return Math.abs(value); }

    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static int lerpInt(float delta, int start, int end) { return start + floor(delta * (end - start)); }
    public static double clampedLerp(double start, double end, double delta) {
        return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end);
    }

    /** Angle in degrees wrapped to [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double wrapDegrees(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static int wrapDegrees(int degrees) {
        int d = degrees % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    /** Interpolates between two angles along the shorter way. */
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }

    public static float degreesDifference(float a, float b) { return wrapDegrees(b - a); }

    public static float approachDegrees(float current, float target, float step) {
        float diff = degreesDifference(current, target);
        return current + clamp(diff, -step, step);
    }

    public static float approach(float current, float target, float step) {
        return current < target ? Math.min(current + step, target) : Math.max(current - step, target);
    }

    public static int positiveModulo(int value, int mod) { return Math.floorMod(value, mod); }

    public static double lengthSquared(double x, double y, double z) { return x * x + y * y + z * z; }
    public static double length(double x, double y, double z) { return Math.sqrt(lengthSquared(x, y, z)); }

    public static boolean equal(float a, float b) { return Math.abs(b - a) < 1.0E-5F; }
    public static boolean equal(double a, double b) { return Math.abs(b - a) < 1.0E-5F; }

    public static float inverseLerp(float value, float start, float end) { return (value - start) / (end - start); }
    public static double inverseLerp(double value, double start, double end) { return (value - start) / (end - start); }

    public static int color(int r, int g, int b) { return (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF; }
}
