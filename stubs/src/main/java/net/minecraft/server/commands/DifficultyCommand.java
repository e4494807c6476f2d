// Stand-in for Minecraft's DifficultyCommand: /difficulty [peaceful|easy|normal|hard] queries or sets the server difficulty.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;

public final class DifficultyCommand {
    private DifficultyCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("difficulty");
        for (Difficulty difficulty : Difficulty.values())
            root.then(Commands.literal(difficulty.getKey()).executes(c -> set(c.getSource(), difficulty)));
        dispatcher.register(root.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(c -> {
            Difficulty now = c.getSource().getServer().getDifficulty();
            c.getSource().sendSuccess(() -> Component.literal("The difficulty is " + name(now)), false);
            return now.getId();
        }));
    }

    private static int set(CommandSourceStack source, Difficulty difficulty) throws CommandSyntaxException {
        MinecraftServer server = source.getServer();
        if (server.getDifficulty() == difficulty)
            throw new CommandSyntaxException("The difficulty did not change; it is already set to " + difficulty.getKey());
        server.setDifficulty(difficulty);
        source.sendSuccess(() -> Component.literal("The difficulty has been set to " + name(difficulty)), true);
        return difficulty.getId();
    }

    /**
     * Capitalises the key here, where the game shows the translated display name.
     */
    static String name(Difficulty difficulty) {
        return Character.toUpperCase(difficulty.getKey().charAt(0)) + difficulty.getKey().substring(1);
    }
}
