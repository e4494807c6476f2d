// Stand-in for Minecraft's PathfinderMob: a mob that walks to goals.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Preference for walking to a position; plain ground is all the same. */
    public float getWalkTargetValue(net.minecraft.core.BlockPos pos) { return 0f; }
}
