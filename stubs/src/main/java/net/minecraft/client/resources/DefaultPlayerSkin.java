// Stand-in for Minecraft's DefaultPlayerSkin: plain working replacement for the members this mod uses.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;

/** The built-in skin used when a player has none of their own. */
public final class DefaultPlayerSkin {
    private static final PlayerSkin DEFAULT = new PlayerSkin(
            new PlayerSkin.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));

    private DefaultPlayerSkin() {}

    public static PlayerSkin getDefaultSkin() {
        return DEFAULT;
    }
}
