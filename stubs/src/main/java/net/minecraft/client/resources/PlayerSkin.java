// Stand-in for Minecraft's PlayerSkin (a player's skin textures): plain working replacement for the members this mod uses.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;

/** A player's skin: the body texture. */
public record PlayerSkin(Texture body) {
    /** A skin texture by its id. */
    public record Texture(Identifier texturePath) {}
}
