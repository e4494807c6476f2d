// Stand-in for Minecraft's WallSignBlock: a wall sign with a FACING property and a SignBlockEntity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class WallSignBlock extends Block {
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class,
            java.util.List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));

    public WallSignBlock(String name) {
        // Only FACING is defined here; Minecraft's wall sign also carries a WATERLOGGED property.
        super(name, 1f, 1f, 0x8F7748, NO_COLLISION, FACING);
    }

    @Override public boolean isEntityBlock() { return true; }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
