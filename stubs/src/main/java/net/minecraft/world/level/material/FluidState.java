// Stand-in for Minecraft's FluidState: whether a block holds a fluid.
package net.minecraft.world.level.material;

/**
 * Only empty or water source; no flow or lava.
 */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false, false);
    public static final FluidState WATER_SOURCE = new FluidState(true, true);

    private final boolean fluid;
    private final boolean source;

    private FluidState(boolean fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public boolean isEmpty() { return !fluid; }

    public boolean isSource() { return source; }
}
