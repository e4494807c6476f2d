// Stand-in for Minecraft's LeavesBlock: leaves with the PERSISTENT property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LeavesBlock extends Block {
    public static final BooleanProperty PERSISTENT = BooleanProperty.create("persistent");

    public LeavesBlock(String name) {
        // Only PERSISTENT; Minecraft leaves also have DISTANCE and WATERLOGGED.
        super(name, 0.2f, 0.2f, 0x007C00, PARTIAL, PERSISTENT);
        registerDefaultState(defaultBlockState().setValue(PERSISTENT, Boolean.FALSE));
    }
}
