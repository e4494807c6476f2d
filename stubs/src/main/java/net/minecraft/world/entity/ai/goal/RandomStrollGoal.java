// Stand-in for Minecraft's RandomStrollGoal: an idle mob now and then walks to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval;
    private final boolean checkNoActionTime;
    protected double wantedX, wantedY, wantedZ;
    protected boolean forceTrigger;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) { this(mob, speedModifier, 120); }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) { this(mob, speedModifier, interval, true); }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.checkNoActionTime = checkNoActionTime;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) return false;
        if (!forceTrigger) {
            if (checkNoActionTime && mob.getNoActionTime() >= 100) return false;
            if (mob.getRandom().nextInt(interval) != 0) return false;
        }
        Vec3 pos = getPosition();
        if (pos == null) return false;
        wantedX = pos.x; wantedY = pos.y; wantedZ = pos.z;
        forceTrigger = false;
        return true;
    }

    /** A random spot up to 10 blocks away horizontally. */
    protected @Nullable Vec3 getPosition() {
        // X and Z each shift by -10 to 10 at the mob's own height, with no walkability check, so
        // this stub never returns null. Minecraft's goal asks DefaultRandomPos for a reachable
        // spot.
        double dx = mob.getRandom().nextInt(21) - 10, dz = mob.getRandom().nextInt(21) - 10;
        return new Vec3(mob.getX() + dx, mob.getY(), mob.getZ() + dz);
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone() && !mob.isVehicle(); }
    @Override public void start() { mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier); }
    @Override public void stop() { mob.getNavigation().stop(); }
    public void trigger() { forceTrigger = true; }
}
