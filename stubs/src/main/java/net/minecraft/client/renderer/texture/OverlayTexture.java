// Stand-in for Minecraft's OverlayTexture: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (hurt flash and white tint). */
public final class OverlayTexture {
    public static final int NO_WHITE_U = 0;
    public static final int RED_OVERLAY_V = 3;
    public static final int WHITE_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }

    public static int pack(float whiteAmount, boolean hurt) {
        return pack(Math.round(whiteAmount * 15.0F), hurt ? RED_OVERLAY_V : WHITE_OVERLAY_V);
    }
}
