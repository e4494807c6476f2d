// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: random strolls that avoid ending in water.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected @Nullable Vec3 getPosition() {
        // This stub rerolls ten times and then gives null. Minecraft's goal picks land spots
        // through LandRandomPos.
        for (int tries = 0; tries < 10; tries++) {
            Vec3 pos = super.getPosition();
            BlockState state = mob.level().getBlockState(BlockPos.containing(pos.x, pos.y, pos.z));
            if (state == null || state.getFluidState().isEmpty()) return pos;
        }
        return null;
    }
}
