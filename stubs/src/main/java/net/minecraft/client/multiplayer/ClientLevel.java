// Stand-in for Minecraft's ClientLevel: plain working replacement for the members this mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of one server level, in the same process: it shows the server level's blocks,
 * time and entities (the same objects), except that the local player's own ServerPlayer is shown
 * as the {@link LocalPlayer}.
 */
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    private LocalPlayer player;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), serverLevel.registryAccess(), true, serverLevel.generator());
        this.serverLevel = serverLevel;
    }

    /** The server level this client level shows. */
    public ServerLevel serverLevel() { return serverLevel; }

    /** Shows this player in place of the server's player with the same id. */
    public void addPlayer(LocalPlayer player) {
        this.player = player;
    }

    @Override
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : serverLevel.allEntities()) {
            out.add(player != null && e.getId() == player.getId() ? player : e);
        }
        return out;
    }

    public Iterable<Entity> entitiesForRendering() {
        return allEntities();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }
}
