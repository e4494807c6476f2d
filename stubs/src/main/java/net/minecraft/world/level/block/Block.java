// Stand-in for Minecraft's Block: a block type with hardness, blast resistance, shape flags and canonical states.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public class Block {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_ALL = 3;

    /** Shape flags for the constructor. */
    public static final int AIR = 1, LIQUID = 2, NO_COLLISION = 4, PARTIAL = 8;

    /** Every block by its id ("minecraft:stone"), filled as blocks are created. */
    static final Map<String, Block> BY_NAME = new HashMap<>();

    private final String name;
    private final float destroySpeed;
    private final float explosionResistance;
    private final MapColor mapColor;
    private final int flags;
    private final List<Property<?>> properties;
    /** Canonical states by their property values, so equal states are the same object. */
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(String name, float destroySpeed, float explosionResistance, int mapColor, int flags, Property<?>... properties) {
        this.name = name;
        BY_NAME.putIfAbsent("minecraft:" + name, this);
        this.destroySpeed = destroySpeed;
        this.explosionResistance = explosionResistance;
        this.mapColor = new MapColor(mapColor);
        this.flags = flags;
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().getFirst());
        this.defaultState = stateFor(values);
    }

    /** The one state object for these property values. */
    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, values));
    }

    protected final void registerDefaultState(BlockState state) { this.defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public List<Property<?>> getProperties() { return properties; }

    public String getName() { return name; }

    public float defaultDestroyTime() { return destroySpeed; }

    public float getExplosionResistance() { return explosionResistance; }

    public MapColor defaultMapColor() { return mapColor; }

    public boolean isAir() { return (flags & AIR) != 0; }

    public boolean isLiquid() { return (flags & LIQUID) != 0; }

    public boolean hasCollision() { return (flags & (AIR | LIQUID | NO_COLLISION)) == 0; }

    public boolean isFullBlock() { return hasCollision() && (flags & PARTIAL) == 0; }

    public FluidState fluidState() { return isLiquid() ? FluidState.WATER_SOURCE : FluidState.EMPTY; }

    /** True for blocks that carry a block entity (see newBlockEntity). */
    public boolean isEntityBlock() { return false; }

    /** Blocks that carry a block entity return a fresh one. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    @Override public String toString() { return "Block{minecraft:" + name + "}"; }
}
