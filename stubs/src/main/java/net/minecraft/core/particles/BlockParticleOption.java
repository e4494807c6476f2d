// Stand-in for Minecraft's BlockParticleOption: particle options naming a block state (debris, dust).
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    /** Stores the block's registry id as the "block_state" field (its default state is read back). */
    public static MapCodec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        return MapCodec.of((o, out) -> out.put("block_state", blockId(o.state)),
                in -> new BlockParticleOption(type, block((String) in.get("block_state"))));
    }

    public static StreamCodec<RegistryFriendlyByteBuf, BlockParticleOption> streamCodec(ParticleType<BlockParticleOption> type) {
        // Sends the block id as a string, so a state with non-default properties arrives as the
        // default state; vanilla sends the state's numeric id and keeps them.
        return StreamCodec.ofMember((o, buf) -> buf.writeUtf(blockId(o.state)),
                buf -> new BlockParticleOption(type, block(buf.readUtf())));
    }

    private static String blockId(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) throw new IllegalStateException("Block not registered: " + state.getBlock());
        return id.toString();
    }

    private static BlockState block(String id) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        if (block == null) throw new IllegalArgumentException("Unknown block: " + id);
        return block.defaultBlockState();
    }

    @Override public ParticleType<BlockParticleOption> getType() { return type; }

    public BlockState getState() { return state; }
}
