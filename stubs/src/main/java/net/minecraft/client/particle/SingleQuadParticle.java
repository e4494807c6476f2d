// Stand-in for Minecraft's SingleQuadParticle: plain working replacement for the members this mod uses.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A particle drawn as one camera-facing textured quad. */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    public void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) {
            setSprite(sprites.get(age, lifetime));
        }
    }

    @Override
    public Particle scale(float factor) {
        quadSize *= factor;
        // Only quadSize changes in this stub, because Particle.scale here just returns itself; in
        // the game Particle.scale also resizes the particle's bounding box.
        return super.scale(factor);
    }

    protected abstract Layer getLayer();

    /** Which pass the quad is drawn in. */
    public record Layer(boolean translucent, String name) {
        public static final Layer OPAQUE = new Layer(false, "opaque");
        public static final Layer TRANSLUCENT = new Layer(true, "translucent");
    }
}
