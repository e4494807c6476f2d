package com.galvatra.fabric;

import com.galvatra.Tenkaichi;
import com.galvatra.platform.IPlatform;
import com.galvatra.player.PlayerData;

import java.nio.file.Path;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fabric bridge for IPlatform; player data is a Fabric data attachment on the player entity.
 */
public class FabricPlatform implements IPlatform {

    /**
     * Created when Services first loads this class, which happens in a static initialiser before
     * any player exists. The attachment is saved with the player through PlayerData.CODEC, and
     * copyOnDeath hands the same object to the new player after a death as well as after an End
     * exit, so ServerEvents.onClone finds both players sharing it and skips its copy.
     */
    static final AttachmentType<PlayerData> PLAYER_DATA = AttachmentRegistry.create(Tenkaichi.id("player_data"),
            builder -> builder.initializer(PlayerData::new).persistent(PlayerData.CODEC).copyOnDeath());

    @Override
    public String loaderName() {
        return "Fabric";
    }

    @Override
    public Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isDevelopment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public PlayerData playerData(Player player) {
        // The attachment works the same on server and client players; each player object gets its
        // own data, created on first use.
        return player.getAttachedOrCreate(PLAYER_DATA);
    }

    @Override
    public boolean canBreakBlock(ServerPlayer player, BlockPos pos, BlockState state) {
        // Protection mods veto breaking through this event; the block is not broken here.
        Level level = player.level();
        return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, level.getBlockEntity(pos));
    }
}
