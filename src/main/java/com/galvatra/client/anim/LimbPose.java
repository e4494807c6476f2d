package com.galvatra.client.anim;

import java.util.Arrays;

/**
 * A pose expressed as rotations for the six body parts of the vanilla humanoid model (X/Y/Z radians
 * each). {@link Float#NaN} means "leave this part untouched".
 * <p>
 * Poses are blended onto the model's current part rotations rather than replacing them, so several
 * poses can be layered with weights.
 */
public final class LimbPose {

    public static final int HEAD = 0;
    public static final int BODY = 1;
    public static final int RIGHT_ARM = 2;
    public static final int LEFT_ARM = 3;
    public static final int RIGHT_LEG = 4;
    public static final int LEFT_LEG = 5;
    public static final int PARTS = 6;

    /** Interleaved rx,ry,rz per part. */
    final float[] rot;

    public LimbPose() {
        rot = new float[PARTS * 3];
        // NaN by default, so any part never set is left untouched by PoseApplier.blendPart.
        Arrays.fill(rot, Float.NaN);
    }

    /** Set one part's rotation (radians). Pass {@link Float#NaN} for a component to leave it alone. */
    public LimbPose set(int part, float rx, float ry, float rz) {
        // part must be 0..PARTS-1, and it is stored at part*3. For example, LEFT_ARM's x is index
        // 9.
        rot[part * 3] = rx;
        rot[part * 3 + 1] = ry;
        rot[part * 3 + 2] = rz;
        return this;
    }

    public LimbPose head(float rx, float ry, float rz) { return set(HEAD, rx, ry, rz); }
    public LimbPose body(float rx, float ry, float rz) { return set(BODY, rx, ry, rz); }
    public LimbPose rightArm(float rx, float ry, float rz) { return set(RIGHT_ARM, rx, ry, rz); }
    public LimbPose leftArm(float rx, float ry, float rz) { return set(LEFT_ARM, rx, ry, rz); }
    public LimbPose rightLeg(float rx, float ry, float rz) { return set(RIGHT_LEG, rx, ry, rz); }
    public LimbPose leftLeg(float rx, float ry, float rz) { return set(LEFT_LEG, rx, ry, rz); }

    /**
     * The index is part*3 + axis (0=x, 1=y, 2=z), not a part number.
     */
    public float get(int index) {
        return rot[index];
    }

    /** Componentwise lerp; a NaN component on either side falls through to the other. */
    public static LimbPose lerp(LimbPose a, LimbPose b, float k) {
        LimbPose out = new LimbPose();
        for (int i = 0; i < a.rot.length; i++) {
            float va = a.rot[i];
            float vb = b.rot[i];
            // A component set on one side only is taken at full value, not scaled by k, so it can
            // jump at k=0. NaN on both sides stays NaN.
            if (Float.isNaN(va)) out.rot[i] = vb;
            else if (Float.isNaN(vb)) out.rot[i] = va;
            else out.rot[i] = va + (vb - va) * k;
        }
        return out;
    }

    public LimbPose copy() {
        LimbPose out = new LimbPose();
        System.arraycopy(rot, 0, out.rot, 0, rot.length);
        return out;
    }
}
