// Stand-in for Minecraft's LevelData: holds the RespawnData record (world spawn point).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class LevelData {
    private LevelData() {}

    public record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {}
}
