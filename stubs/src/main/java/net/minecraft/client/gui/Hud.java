// Stand-in for the HUD state Minecraft's Gui keeps (reached by the mod as mc.gui.hud): plain working replacement.
package net.minecraft.client.gui;

/** Whether the HUD is hidden (F1). The mod reads the private field by name, so it is named {@code isHidden}. */
public class Hud {
    private boolean isHidden;

    public boolean isHidden() { return isHidden; }

    public void setHidden(boolean hidden) { this.isHidden = hidden; }
}
