// Stand-in for Fabric API's PlayerLookup: the players of the entity's server level that see it (within the default view distance).
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    /** Vanilla's default view distance, 10 chunks, in blocks. */
    private static final double VIEW_DISTANCE = 10 * 16;

    private PlayerLookup() {}

    /** Players tracking the entity; a player never tracks itself. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalArgumentException("Only supported on server levels");
        }
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player != entity && Math.abs(player.getX() - entity.getX()) <= VIEW_DISTANCE
                    && Math.abs(player.getZ() - entity.getZ()) <= VIEW_DISTANCE) {
                result.add(player);
            }
        }
        return result;
    }
}
