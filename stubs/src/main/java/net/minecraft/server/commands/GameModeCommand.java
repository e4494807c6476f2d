// Stand-in for Minecraft's GameModeCommand: /gamemode <mode> [targets] sets players' game modes.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public final class GameModeCommand {
    private GameModeCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gamemode").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (GameType mode : GameType.values()) {
            root.then(Commands.literal(mode.name().toLowerCase(Locale.ROOT))
                    .executes(c -> set(c.getSource(), List.of(c.getSource().getPlayerOrException()), mode))
                    .then(Commands.argument("target", EntityArgument.players())
                            .executes(c -> set(c.getSource(), EntityArgument.getPlayers(c, "target"), mode))));
        }
        dispatcher.register(root);
    }

    /** Players already in the mode are left alone; each changed player is told, as in the game. */
    private static int set(CommandSourceStack source, Collection<ServerPlayer> targets, GameType mode) {
        String name = mode.name().charAt(0) + mode.name().substring(1).toLowerCase(Locale.ROOT) + " Mode";
        int changed = 0;
        for (ServerPlayer player : targets) {
            if (!player.setGameMode(mode)) continue;
            changed++;
            if (source.getEntity() == player) {
                source.sendSuccess(() -> Component.literal("Set own game mode to " + name), true);
            } else {
                player.sendSystemMessage(Component.literal("Your game mode has been updated to " + name));
                source.sendSuccess(() -> Component.literal("Set ").append(player.getDisplayName()).append("'s game mode to " + name), true);
            }
        }
        return changed;
    }
}
