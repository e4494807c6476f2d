// Stand-in for Minecraft's MouseButtonEvent: plain working replacement for the members this mod uses.
package net.minecraft.client.input;

/** A mouse click at GUI coordinates; button 0 is the left button. */
public record MouseButtonEvent(double x, double y, int button) {
}
