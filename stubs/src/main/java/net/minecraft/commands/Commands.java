// Stand-in for Minecraft's Commands: holds the server's Brigadier dispatcher, the literal/argument helpers,
// permission levels, and runs a typed command line for a source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.DataCommand;
import net.minecraft.server.commands.DifficultyCommand;
import net.minecraft.server.commands.ExecuteCommand;
import net.minecraft.server.commands.GameModeCommand;
import net.minecraft.server.commands.GameRuleCommand;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.commands.TeleportCommand;
import net.minecraft.server.commands.TimeCommand;
import net.minecraft.server.commands.TitleCommand;
import net.minecraft.server.commands.WeatherCommand;

public class Commands {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    public enum CommandSelection {
        ALL(true, true), DEDICATED(false, true), INTEGRATED(true, false);

        public final boolean includeIntegrated;
        public final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Registers the vanilla commands this project uses, as the game's constructor registers its own. */
    public Commands() {
        // Takes no arguments and registers only these twelve commands, while the game's
        // constructor takes a CommandSelection and a CommandBuildContext and registers the full
        // vanilla command set.
        ExecuteCommand.register(dispatcher);
        DataCommand.register(dispatcher);
        DifficultyCommand.register(dispatcher);
        GameModeCommand.register(dispatcher);
        GameRuleCommand.register(dispatcher);
        GiveCommand.register(dispatcher);
        KillCommand.register(dispatcher);
        SummonCommand.register(dispatcher);
        TeleportCommand.register(dispatcher);
        TimeCommand.register(dispatcher);
        TitleCommand.register(dispatcher);
        WeatherCommand.register(dispatcher);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) { return source -> source.hasPermission(level); }

    /** Runs a command line (a leading '/' is dropped); errors are sent to the source. Returns the command's result, 0 on error. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        return performCommand(source, command.startsWith("/") ? command.substring(1) : command);
    }

    public int performCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage()));
            if (e.getContext() != null) source.sendFailure(Component.literal(e.getContext()));
            return 0;
        } catch (RuntimeException e) {
            System.err.println("Command exception: /" + command);
            e.printStackTrace();
            // The unexpected-error reply here is plain English text and the trace goes to standard
            // error, whereas the game sends a translatable "command.failed" message and logs
            // through its logger.
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
