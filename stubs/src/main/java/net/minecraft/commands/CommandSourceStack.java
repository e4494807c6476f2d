// Stand-in for Minecraft's CommandSourceStack: who runs a command (entity or console), where, with which permission
// level; replies go to the player's chat or to the console sink.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    /** Where replies to a source without a player go (the server console); the host may replace it. */
    public static volatile Consumer<Component> CONSOLE = c -> System.out.println("[Server] " + c.getString());

    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final boolean silent;
    /** The facing (yaw, pitch) local coordinates (^) and "facing" use: the entity's, or 0/0 for the console. */
    private final float yRot, xRot;
    /** Who reads the replies: the player who typed the command, or null for the console (kept by withEntity). */
    private final ServerPlayer receiver;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server) {
        this(entity, position, level, permissionLevel, textName, displayName, server, false,
                entity == null ? 0f : entity.getYRot(), entity == null ? 0f : entity.getXRot(), entity instanceof ServerPlayer p ? p : null);
    }

    private CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel, String textName,
                               Component displayName, MinecraftServer server, boolean silent, float yRot, float xRot,
                               ServerPlayer receiver) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.silent = silent;
        this.yRot = yRot;
        this.xRot = xRot;
        this.receiver = receiver;
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(entity, position, this.level, level, textName, displayName, server, silent, yRot, xRot, receiver);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(entity, position, level, permissionLevel, textName, displayName, server, true, yRot, xRot, receiver);
    }

    /** The same source run as another entity (execute as): name and entity change, position and facing stay. */
    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(entity, position, level, permissionLevel, entity.getPlainTextName(), entity.getDisplayName(),
                server, silent, yRot, xRot, receiver);
    }

    public CommandSourceStack withPosition(Vec3 position) {
        return new CommandSourceStack(entity, position, level, permissionLevel, textName, displayName, server, silent, yRot, xRot, receiver);
    }

    public CommandSourceStack withRotation(float yRot, float xRot) {
        return new CommandSourceStack(entity, position, level, permissionLevel, textName, displayName, server, silent, yRot, xRot, receiver);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        return new CommandSourceStack(entity, position, level, permissionLevel, textName, displayName, server, silent, yRot, xRot, receiver);
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public int getPermissionLevel() { return permissionLevel; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public String getTextName() { return textName; }
    public Component getDisplayName() { return displayName; }
    public Entity getEntity() { return entity; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw new CommandSyntaxException("An entity is required to run this command here");
        return entity;
    }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    /** Sends the message to this source (the supplier is only called when the message is delivered). */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent) sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) {
        if (receiver != null) receiver.sendSystemMessage(message);
        else CONSOLE.accept(message);
    }
}
