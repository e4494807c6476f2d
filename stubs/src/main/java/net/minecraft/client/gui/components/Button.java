// Stand-in for Minecraft's Button: plain working replacement for the members this mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A button running its {@link OnPress} action when pressed. */
public class Button extends AbstractButton {
    protected final OnPress onPress;

    /**
     * The game's constructor also takes a narration supplier; buttons in this stub carry no
     * narration.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void onPress() {
        onPress.onPress(this);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    /** Makes the button of a {@link Builder}. */
    public interface Factory {
        Button create(int x, int y, int width, int height, Component message, OnPress onPress);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private final Factory factory;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress, Factory factory) {
            this.message = message;
            this.onPress = onPress;
            this.factory = factory;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return factory.create(x, y, width, height, message, onPress);
        }
    }
}
