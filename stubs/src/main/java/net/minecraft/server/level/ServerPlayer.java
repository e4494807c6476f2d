// Stand-in for Minecraft's ServerPlayer: the server's player with its connection, messages, game mode and level-changing teleport.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;

public class ServerPlayer extends Player {
    /** Called after a player moved to another level (loaders hook their dimension-change events here). */
    public static final List<LevelChangeListener> LEVEL_CHANGE_LISTENERS = new CopyOnWriteArrayList<>();

    @FunctionalInterface
    public interface LevelChangeListener {
        void afterChange(ServerPlayer player, ServerLevel origin, ServerLevel destination);
    }

    /** A chat line (overlay=false) or action-bar line (overlay=true) sent to this player. */
    public record Message(Component text, boolean overlay) {}

    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final List<Message> messages = new ArrayList<>();
    private GameType gameType = GameType.SURVIVAL;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid) {
        super(level, name, uuid);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }

    /** The login name of this player. */
    public String getGameProfileName() { return getScoreboardName(); }

    // ---- messages ----

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) { messages.add(new Message(message, overlay)); }

    public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }

    @Override
    public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

    /** Every message sent so far, oldest first. */
    public List<Message> messages() { return List.copyOf(messages); }

    /** Returns and forgets the messages sent since the last drain. */
    public List<Message> drainMessages() {
        List<Message> out = List.copyOf(messages);
        messages.clear();
        return out;
    }

    // ---- game mode and permissions ----

    public GameType gameMode() { return gameType; }

    public boolean setGameMode(GameType mode) {
        if (mode == gameType) return false;
        gameType = mode;
        setGameModeFlags(mode == GameType.CREATIVE, mode == GameType.SPECTATOR);
        return true;
    }

    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }

    @Override public boolean isCreative() { return gameType == GameType.CREATIVE; }

    /** Operator permission level 0..4 used for this player's commands. */
    public int getPermissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), permissionLevel, getPlainTextName(), getDisplayName(), server);
    }

    // ---- teleport and respawn ----

    /** Moves the player (to another level when the transition names one), then runs the transition's after-step. */
    public ServerPlayer teleport(TeleportTransition transition) {
        ServerLevel from = level();
        ServerLevel to = transition.newLevel();
        if (to != from) {
            from.removeEntity(this);
            setLevel(to);
            to.addNewPlayer(this);
        }
        snapTo(transition.position().x, transition.position().y, transition.position().z, transition.yRot(), transition.xRot());
        setYHeadRot(transition.yRot());
        setDeltaMovement(transition.deltaMovement());
        transition.postTeleportTransition().onTransition(this);
        if (to != from) for (LevelChangeListener l : LEVEL_CHANGE_LISTENERS) l.afterChange(this, from, to);
        return this;
    }

    /** Copies what survives a respawn from the old player object: game mode and permissions (health stays full). */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        setGameMode(old.gameType);
        this.permissionLevel = old.permissionLevel;
        if (keepEverything) setHealth(old.getHealth());
    }

}
