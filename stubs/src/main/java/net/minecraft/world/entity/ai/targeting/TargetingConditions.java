// Stand-in for Minecraft's TargetingConditions: the checks a mob applies before targeting an entity.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

public class TargetingConditions {
    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }

    private final boolean combat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private @Nullable Selector selector;

    private TargetingConditions(boolean combat) { this.combat = combat; }

    public static TargetingConditions forCombat() { return new TargetingConditions(true); }
    public static TargetingConditions forNonCombat() { return new TargetingConditions(false); }

    public TargetingConditions range(double range) { this.range = range; return this; }
    public TargetingConditions ignoreLineOfSight() { this.checkLineOfSight = false; return this; }
    public TargetingConditions selector(@Nullable Selector selector) { this.selector = selector; return this; }

    public boolean test(ServerLevel level, @Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.canBeSeenByAnyone()) return false;
        if (selector != null && !selector.test(target, level)) return false;
        // Minecraft also fails this combat case on Peaceful difficulty.
        if (attacker == null) return !combat || target.canBeSeenAsEnemy();
        if (combat && (!attacker.canAttack(target) || attacker.isAlliedTo(target))) return false;
        // This stub checks the bare range. Minecraft scales the range by the target's visibility
        // and never lets it go below 2 blocks.
        if (range > 0 && attacker.distanceToSqr(target) > range * range) return false;
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.hasLineOfSight(target);
    }
}
