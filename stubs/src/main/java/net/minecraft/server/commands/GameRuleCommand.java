// Stand-in for Minecraft's GameRuleCommand: /gamerule <rule> [value] queries or sets a server game rule (boolean or integer).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;

public final class GameRuleCommand {
    private GameRuleCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gamerule").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        for (GameRule<?> rule : GameRules.all()) root.then(ruleNode(rule));
        dispatcher.register(root);
    }

    private static <T> LiteralArgumentBuilder<CommandSourceStack> ruleNode(GameRule<T> rule) {
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) rule.defaultValue().getClass();
        @SuppressWarnings("unchecked") ArgumentType<T> argument = (ArgumentType<T>) (type == Boolean.class ? BoolArgumentType.bool() : IntegerArgumentType.integer());
        return Commands.literal(rule.id())
                .executes(c -> {
                    T value = c.getSource().getServer().getGameRules().get(rule);
                    c.getSource().sendSuccess(() -> Component.literal("Gamerule " + rule.id() + " is currently set to: " + value), false);
                    return value instanceof Integer i ? i : Boolean.TRUE.equals(value) ? 1 : 0;
                })
                .then(Commands.argument("value", argument).executes(c -> {
                    T value = c.getArgument("value", type);
                    c.getSource().getServer().getGameRules().set(rule, value);
                    c.getSource().sendSuccess(() -> Component.literal("Gamerule " + rule.id() + " is now set to: " + value), true);
                    return value instanceof Integer i ? i : Boolean.TRUE.equals(value) ? 1 : 0;
                }));
    }
}
