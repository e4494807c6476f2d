// Stand-in for Minecraft's PathNavigation: walks a mob straight toward its goal position or entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * No path finding: each tick the mob turns toward the goal and walks forward at
 * speedModifier x MOVEMENT_SPEED, jumping when it bumps into a block. It is done on arrival
 * (within half a block, or touching distance of an entity) or after 60 ticks without progress.
 */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private @Nullable Vec3 targetPos;
    private @Nullable Entity targetEntity;
    private double speedModifier;
    private double bestDistance;
    private int stuckTicks;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        return start(new Vec3(x, y, z), null, speedModifier);
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return start(entity.position(), entity, speedModifier);
    }

    private boolean start(Vec3 pos, @Nullable Entity entity, double speedModifier) {
        boolean same = targetPos != null && targetEntity == entity && (entity != null || targetPos.distanceToSqr(pos) < 0.01);
        this.targetPos = pos;
        this.targetEntity = entity;
        this.speedModifier = speedModifier;
        if (!same) {
            bestDistance = Double.MAX_VALUE;
            stuckTicks = 0;
        }
        // This stub always returns true, even for an unreachable goal. Minecraft's navigation
        // returns false when it finds no path.
        return true;
    }

    public void stop() {
        targetPos = null;
        targetEntity = null;
        mob.setSpeed(0f);
        mob.xxa = 0f;
        mob.zza = 0f;
    }

    public boolean isDone() { return targetPos == null; }
    public boolean isInProgress() { return targetPos != null; }
    public @Nullable Vec3 getTargetPos() { return targetPos; }
    public void setSpeedModifier(double speedModifier) { this.speedModifier = speedModifier; }

    public void tick() {
        if (targetPos == null) return;
        if (targetEntity != null) {
            if (targetEntity.isRemoved() || targetEntity.level() != mob.level()) { stop(); return; }
            targetPos = targetEntity.position();
        }
        double dx = targetPos.x - mob.getX(), dz = targetPos.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double arrive = targetEntity != null ? (mob.getBbWidth() + targetEntity.getBbWidth()) * 0.5 + 0.3 : 0.5;
        if (dist <= arrive) { stop(); return; }
        if (dist < bestDistance - 0.01) { bestDistance = dist; stuckTicks = 0; }
        else if (++stuckTicks > 60) { stop(); return; }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float turned = mob.getYRot() + Math.max(-90f, Math.min(90f, LivingEntity.wrapDegrees(yaw - mob.getYRot())));
        mob.setYRot(turned);
        mob.setYBodyRot(turned);
        // This stub uses 0.25 when the mob has no movement-speed attribute. Minecraft's move
        // control reads the attribute directly.
        double attr = mob.getAttribute(Attributes.MOVEMENT_SPEED) != null ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.25;
        mob.setSpeed((float) (speedModifier * attr));
        if (mob.horizontalCollision && mob.onGround()) mob.setJumping(true);
    }
}
