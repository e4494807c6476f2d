// Stand-in for Minecraft's AvatarRenderState: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.resources.PlayerSkin;

import org.jspecify.annotations.Nullable;

/** Player-shaped part of the frame state: entity id, skin and which outer layers show. */
public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public @Nullable PlayerSkin skin;
    public boolean showHat = true;
    public boolean showJacket = true;
    public boolean showLeftPants = true;
    public boolean showRightPants = true;
    public boolean showLeftSleeve = true;
    public boolean showRightSleeve = true;
    public boolean showCape = true;
    public boolean isSpectator;
}
