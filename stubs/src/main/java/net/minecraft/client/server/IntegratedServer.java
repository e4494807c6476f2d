// Stand-in for Minecraft's IntegratedServer: plain working replacement for the members this mod uses.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

/** The server a singleplayer client runs in the same process ({@code Minecraft.getSingleplayerServer()}). */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDir, RegistryAccess registryAccess, ResourceManager resourceManager, long seed) {
        super(worldDir, registryAccess, resourceManager, seed);
    }
}
