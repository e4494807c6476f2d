// Stand-in for Minecraft's SpriteSet: plain working replacement for the members this mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites of one particle type. */
public interface SpriteSet {
    /** The sprite for a point in a particle's life (first sprite at age 0, last at the end). */
    TextureAtlasSprite get(int age, int lifetime);

    TextureAtlasSprite get(RandomSource random);

    TextureAtlasSprite first();
}
