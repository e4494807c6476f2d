// Stand-in for Minecraft's RandomLookAroundGoal: now and then the mob looks in a random direction.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double relX, relZ;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean canUse() { return mob.getRandom().nextFloat() < 0.02f; }
    @Override public boolean canContinueToUse() { return lookTime >= 0; }
    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void start() {
        double angle = Math.PI * 2 * mob.getRandom().nextDouble();
        relX = Math.cos(angle);
        relZ = Math.sin(angle);
        lookTime = 20 + mob.getRandom().nextInt(20);
    }

    @Override
    public void tick() {
        lookTime--;
        // This stub turns the head itself, at most 10 degrees a tick. Minecraft's goal passes the
        // point to the look control instead.
        float yaw = (float) Math.toDegrees(Math.atan2(relZ, relX)) - 90f;
        float step = Math.max(-10f, Math.min(10f, LivingEntity.wrapDegrees(yaw - mob.getYHeadRot())));
        mob.setYHeadRot(mob.getYHeadRot() + step);
        mob.setXRot(mob.getXRot() * 0.8f);
    }
}
