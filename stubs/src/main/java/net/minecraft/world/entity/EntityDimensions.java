// Stand-in for Minecraft's EntityDimensions: width, height and eye height of an entity type.
package net.minecraft.world.entity;

/**
 * Unlike Minecraft's record, this keeps no attachment points, only size and eye height.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85f, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85f, true);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight, fixed);
    }

    public EntityDimensions scale(float factor) {
        if (fixed || factor == 1f) return this;
        return new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }
}
