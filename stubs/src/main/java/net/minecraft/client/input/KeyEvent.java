// Stand-in for Minecraft's KeyEvent: plain working replacement for the members this mod uses.
package net.minecraft.client.input;

/** A key press or release sent to the open screen. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) {
        this(key, 0, 0);
    }
}
