// Stand-in for Minecraft's Goal: one AI behaviour a mob's goal selector starts, ticks and stops.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    /** Control channels; two running goals never share one. */
    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();
    public boolean canContinueToUse() { return canUse(); }
    public boolean isInterruptable() { return true; }
    public void start() {}
    public void stop() {}
    public void tick() {}
    public boolean requiresUpdateEveryTick() { return false; }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() { return flags; }

    /** Goals here are evaluated every tick, so delays are not reduced. */
    protected int adjustedTickDelay(int ticks) { return ticks; }
    protected static int reducedTickDelay(int ticks) { return ticks; }

    @Override public String toString() { return getClass().getSimpleName(); }
}
