package com.galvatra.client.ui;

import com.galvatra.Tenkaichi;
import com.galvatra.client.ClientState;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Shared HUD and menu widgets drawn from the mod's GUI sprites or filled
 * procedurally. Everything here is static.
 */
public final class TenkaichiUi {

	public static final Identifier PANEL = Tenkaichi.id("panel");
	public static final Identifier BUTTON = Tenkaichi.id("button");
	public static final Identifier BUTTON_HOVER = Tenkaichi.id("button_hover");
	public static final Identifier BUTTON_DISABLED = Tenkaichi.id("button_disabled");
	public static final Identifier SLOT = Tenkaichi.id("slot");
	public static final Identifier SLOT_SELECTED = Tenkaichi.id("slot_selected");
	public static final Identifier PORTRAIT_FRAME = Tenkaichi.id("portrait_frame");

	/** Menu accent gold. */
	public static final int GOLD = 0xFFFFC440;
	public static final int GOLD_LIGHT = 0xFFFFF0B0;
	/** Body text over the panels. */
	public static final int TEXT = 0xFFF2F2F2;
	public static final int MUTED = 0xFFB4B8CC;
	public static final int DANGER = 0xFFFF6A6A;

	private TenkaichiUi() {}

	public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		g.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL, x, y, w, h);
	}

	public static void slot(GuiGraphicsExtractor g, int x, int y, int size, boolean selected) {
		g.blitSprite(RenderPipelines.GUI_TEXTURED, selected ? SLOT_SELECTED : SLOT, x, y, size, size);
	}

	public static void sprite(GuiGraphicsExtractor g, Identifier sprite, int x, int y, int w, int h) {
		g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h);
	}

	/** Draw a sprite with a color tint (ARGB). */
	public static void sprite(GuiGraphicsExtractor g, Identifier sprite, int x, int y, int w, int h, int argb) {
		g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h, argb);
	}

	/** Sprite id of a technique's menu icon ({@code ns:name} -> {@code skill/name}). */
	public static Identifier skillIcon(String techniqueId) {
		// Only the part after the first colon is kept, and an id without a colon is used whole, so
		// "a:b" and "b" both map to skill/b.
		int colon = techniqueId.indexOf(':');
		String path = colon >= 0 ? techniqueId.substring(colon + 1) : techniqueId;
		return Tenkaichi.id("skill/" + path);
	}

	/**
	 * Full-screen backdrop: a dark gradient, slowly drifting streaks, and
	 * darkened top and bottom edges.
	 */
	public static void background(GuiGraphicsExtractor g, int width, int height) {
		// Base: dark blue gradient.
		g.fillGradient(0, 0, width, height, 0xE8050814, 0xF0141C34);

		// Drifting hairlines give motion without needing panorama art.
		float t = (ClientState.clientTicks % 200) / 200f;
		for (int i = 0; i < 14; i++) {
			// Each line starts 37*i px down and drifts 0.6 screen heights per 200-tick cycle. For
			// i=2 at t=0.5 on a 200-tall screen: (74+60)%200 = 134.
			int y = (int) (((i * 37) + t * height * 0.6f) % height);
			// Streak lengths run from 40 to 159 px, fixed per index so the pattern stays stable
			// from frame to frame.
			int len = 40 + (i * 53) % 120;
			// Wrapping modulo width+len and then subtracting len lets a streak enter fully off the
			// left edge and leave fully off the right, so it never pops in.
			int x = (int) (((i * 97) + t * width * 2f) % (width + len)) - len;
			g.fill(x, y, x + len, y + 1, 0x14FFD070);
		}
		// Vignette: darken the edges so the panels pop.
		g.fillGradient(0, 0, width, 24, 0x60000000, 0x00000000);
		g.fillGradient(0, height - 24, width, height, 0x00000000, 0x60000000);
	}

	/** Centered title banner with a light rule above and a dark rule below. */
	public static void header(GuiGraphicsExtractor g, Font font, Component title, int cx, int y) {
		// 18 px of padding on each side of the title text.
		int w = font.width(title) + 36;
		int x0 = cx - w / 2;
		g.fillGradient(x0, y - 4, x0 + w, y + 12, 0xF0C08420, 0xF0704410);
		// Side caps.
		g.fill(x0 - 4, y - 4, x0, y + 12, 0x80C08420);
		g.fill(x0 + w, y - 4, x0 + w + 4, y + 12, 0x80C08420);
		// Top/bottom rules.
		g.fill(x0, y - 5, x0 + w, y - 4, 0xFFFFF0B0);
		g.fill(x0, y + 12, x0 + w, y + 13, 0xFF3A2208);
		g.centeredText(font, title, cx, y, 0xFFFFF8E0);
	}

	/** A thin gold rule used to separate panel sections, fading in on the left half. */
	public static void divider(GuiGraphicsExtractor g, int x, int y, int w) {
		// w/2 rounds down, so for odd w the solid right half gets the extra pixel. The fade is
		// drawn a column at a time, as a gradient fill runs top to bottom.
		for (int i = 0; i < w / 2; i++) {
			g.fill(x + i, y, x + i + 1, y + 1, mix(0x00FFC440, 0xC0FFC440, i / (float) (w / 2)));
		}
		g.fill(x + w / 2, y, x + w, y + 1, 0x80FFC440);
	}

	/** Linear blend of two ARGB colors ({@code t} 0..1). */
	public static int mix(int a, int b, float t) {
		// Alpha is read with >>> so opaque colours give 0..255, not a negative byte. t is not
		// clamped, so it must stay within 0..1 or channels spill into each other.
		int aa = a >>> 24, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
		int ba = b >>> 24, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
		return (Math.round(aa + (ba - aa) * t) << 24)
				| (Math.round(ar + (br - ar) * t) << 16)
				| (Math.round(ag + (bg - ag) * t) << 8)
				| Math.round(ab + (bb - ab) * t);
	}

	/** Scale an ARGB color's RGB toward black by {@code f} (0..1), keeping alpha. */
	public static int darker(int argb, float f) {
		// Alpha is copied unchanged. f must stay within 0..1 because scaled channels are not
		// clamped before being shifted back.
		int r = Math.round(((argb >> 16) & 0xFF) * f);
		int gr = Math.round(((argb >> 8) & 0xFF) * f);
		int b = Math.round((argb & 0xFF) * f);
		return (argb & 0xFF000000) | (r << 16) | (gr << 8) | b;
	}

	/**
	 * Slanted gauge bar: a vertical gradient fill from a lightened to a
	 * darkened {@code base}, a brighter top row, a white trail showing the
	 * recently drained part, and reference ticks every quarter. The bar
	 * leans to the right as a parallelogram.
	 */
	public static void gauge(GuiGraphicsExtractor g, int x, int y, int w, int h, float ratio, float trail, int base) {
		// Both inputs are forced into 0..1 so neither fill can run past the bar's right edge.
		ratio = clamp(ratio);
		trail = clamp(trail);
		// The bar leans by half its height. With h=8 the top row starts 4 px right of the bottom
		// row.
		int slant = h / 2;
		int outline = 0xFF000000;
		// 1px outline along the slanted top and bottom edges.
		g.fill(x + slant - 1, y - 1, x + w + 1, y, outline);              // top (right)
		g.fill(x - 1, y + h, x + w - slant + 1, y + h + 1, outline);      // bottom (left)
		int top = mix(base, 0xFFFFFFFF, 0.35f);
		int bottom = darker(base, 0.55f);
		for (int row = 0; row < h; row++) {
			// Each row is offset by an amount proportional to its height.
			int off = (h - 1 - row) * slant / Math.max(1, h - 1);
			// Every row is w - slant wide and the largest offset is slant, so the whole
			// parallelogram spans exactly w px.
			int x0 = x + off, x1 = x0 + w - slant, span = x1 - x0;
			// Left and right outline pixels of this row.
			g.fill(x0 - 1, y + row, x0, y + row + 1, outline);
			g.fill(x1, y + row, x1 + 1, y + row + 1, outline);
			// Empty base + drained trail.
			g.fill(x0, y + row, x1, y + row + 1, 0xC0141824);
			int trailEnd = x0 + Math.round(span * trail);
			if (trailEnd > x0) {
				g.fill(x0, y + row, trailEnd, y + row + 1, 0x90FFFFFF);
			}
			int end = x0 + Math.round(span * ratio);
			if (end > x0) {
				// t runs from 0 on the top row to 1 on the bottom row, forced to 0 when h is 1 or
				// less. Row 0 uses its own brighter colour instead.
				float t = h <= 1 ? 0f : (float) row / (h - 1);
				int c = row == 0 ? mix(base, 0xFFFFFFFF, 0.6f) : mix(top, bottom, t);
				g.fill(x0, y + row, end, y + row + 1, c);
				// Bright lip at the leading edge so the bar's tip reads.
				if (end - x0 > 2) g.fill(end - 1, y + row, end, y + row + 1, mix(c, 0xFFFFFFFF, 0.5f));
			}
		}
		// Reference ticks at quarters so the eye can read remaining fraction.
		for (int i = 1; i < 4; i++) {
			// Ticks sit on the bar's mid-line, shifted by half the slant. With w=100 and h=8, the
			// first lands at x+24+2 = x+26.
			int tx = x + (w - slant) * i / 4 + slant / 2;
			g.fill(tx, y + 1, tx + 1, y + h - 1, 0x40000000);
		}
	}

	private static float clamp(float v) {
		// NaN maps to 0, which shows an empty bar.
		return Float.isNaN(v) ? 0f : Math.max(0f, Math.min(1f, v));
	}

	public static void label(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color) {
		g.text(font, text, x, y, color, true);
	}
}
