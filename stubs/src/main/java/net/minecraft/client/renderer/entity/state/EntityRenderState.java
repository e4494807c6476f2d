// Stand-in for Minecraft's EntityRenderState: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/** What a renderer needs of an entity for one frame, filled by extractRenderState. */
public class EntityRenderState {
    public static final int NO_OUTLINE = 0;
    public @Nullable EntityType<?> entityType;
    /** Interpolated position. */
    public double x;
    public double y;
    public double z;
    /** Ticks lived plus the partial tick. */
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public boolean isInvisible;
    public boolean isDiscrete;
    public int outlineColor = NO_OUTLINE;
    /** Packed block and sky light. */
    public int lightCoords = 0x00F000F0;
    public float shadowRadius;
    public float shadowStrength;
}
