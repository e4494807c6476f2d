package com.galvatra.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Menu button drawn with the mod's button sprites instead of vanilla's. It can mark the current
 * tab ({@link #selected}) or serve as an inactive value label ({@link #display}).
 */
public class TenkaichiButton extends Button {

	/** The current tab: drawn lit, even while inactive. */
	public boolean selected;
	/** An inactive value label: drawn as a normal button, not greyed out. */
	public boolean display;

	protected TenkaichiButton(int x, int y, int w, int h, Component message, OnPress onPress) {
		super(x, y, w, h, message, onPress);
	}

	/** A builder whose {@code bounds(...).build()} gives a {@code TenkaichiButton}. */
	public static Button.Builder create(Component message, Button.OnPress onPress) {
		return new Button.Builder(message, onPress, TenkaichiButton::new);
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Hover only lights an active button; a selected tab stays lit while disabled.
		boolean lit = selected || (active && isHoveredOrFocused());
		TenkaichiUi.sprite(graphics, lit ? TenkaichiUi.BUTTON_HOVER
				: active || display ? TenkaichiUi.BUTTON : TenkaichiUi.BUTTON_DISABLED,
				getX(), getY(), getWidth(), getHeight());
		// Same colours as the creator's height slider, with muted text for a disabled button.
		int color = lit ? TenkaichiUi.GOLD_LIGHT : active || display ? TenkaichiUi.TEXT : TenkaichiUi.MUTED;
		var font = Minecraft.getInstance().font;
		graphics.centeredText(font, getMessage(), getX() + getWidth() / 2,
				getY() + (getHeight() - font.lineHeight) / 2 + 1, color);
	}
}
