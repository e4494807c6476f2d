// Stand-in for Minecraft's TextureAtlasSprite: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A named sprite of an atlas (the whole 0..1 square here). */
public class TextureAtlasSprite {
    private final Identifier name;

    public TextureAtlasSprite(Identifier name) {
        this.name = name;
    }

    public Identifier name() {
        return name;
    }

    public float getU0() {
        return 0.0F;
    }

    public float getU1() {
        return 1.0F;
    }

    public float getV0() {
        return 0.0F;
    }

    public float getV1() {
        return 1.0F;
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
