// Stand-in for Minecraft's ClipContext: a ray from one point to another and what blocks/fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public Entity getEntity() { return entity; }

    public Block blockMode() { return block; }

    public Fluid fluidMode() { return fluid; }

    /** Whether the ray stops at this block state under this context's block and fluid modes. */
    public boolean stopsAt(BlockState state) {
        if (state.isAir()) return false;
        boolean fluidHit = !state.getFluidState().isEmpty() && fluid.canPick(state);
        // Block modes reduce to blocksMotion or, for OUTLINE, to having no fluid, not to
        // Minecraft's per-mode shapes.
        boolean blockHit = switch (block) {
            case OUTLINE -> state.getFluidState().isEmpty();
            case COLLIDER, VISUAL, FALLDAMAGE_RESETTING -> state.blocksMotion();
        };
        return blockHit || fluidHit;
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        boolean canPick(BlockState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.getFluidState().isSource();
                // WATER picks every fluid here; Minecraft's WATER mode picks only water.
                case ANY, WATER -> true;
            };
        }
    }
}
