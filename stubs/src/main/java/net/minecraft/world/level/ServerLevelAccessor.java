// Stand-in for Minecraft's ServerLevelAccessor: gives the ServerLevel behind a world view (used by finalizeSpawn).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
    ServerLevel getLevel();
}
