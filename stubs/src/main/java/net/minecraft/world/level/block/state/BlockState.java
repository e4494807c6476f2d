// Stand-in for Minecraft's BlockState: a block with property values; instances are canonical (compare by identity).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = new LinkedHashMap<>(values);
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return block.isAir(); }

    public FluidState getFluidState() { return block.fluidState(); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.defaultDestroyTime(); }

    /**
     * Reads the block's PARTIAL flag rather than a collision shape, so level and pos are ignored.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return block.isFullBlock(); }

    /** True when entities collide with this block. */
    public boolean blocksMotion() { return block.hasCollision(); }

    public boolean hasBlockEntity() { return block.isEntityBlock(); }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.defaultMapColor(); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    @Override public String toString() { return values.isEmpty() ? block.toString() : block + "" + values; }
}
