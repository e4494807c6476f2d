// Stand-in for Minecraft's ExecuteCommand: /execute with as/at/positioned/rotated/facing/in modifiers and "if|unless block" tests, then "run <command>".
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.coordinates.RotationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class ExecuteCommand {
    private ExecuteCommand() {}

    /**
     * The modifiers and the command after "run" are read from the rest of the line (this stand-in's dispatcher has no
     * redirects); the command then runs through the same dispatcher once per resulting source.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only as, at, positioned, rotated, facing, in, if/unless block and run are understood;
        // the game also has align, anchored, store and further tests, and parses them as command
        // nodes.
        dispatcher.register(Commands.literal("execute").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("chain", StringArgumentType.greedyString())
                        .executes(c -> run(dispatcher, c.getSource(), StringArgumentType.getString(c, "chain")))));
    }

    private static int run(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, String chain)
            throws CommandSyntaxException {
        StringReader reader = new StringReader(chain);
        List<CommandSourceStack> sources = List.of(source);
        while (true) {
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            if (reader.canRead()) reader.expect(' ');
            List<CommandSourceStack> next = new ArrayList<>();
            switch (word) {
                case "run" -> {
                    String command = reader.getRemaining();
                    int total = 0;
                    // A failure for one source ends the whole chain here, while the game's forked
                    // execution carries on with the remaining sources.
                    for (CommandSourceStack s : sources) total += dispatcher.execute(command, s);
                    return total;
                }
                case "as", "at" -> {
                    EntitySelector selector = EntityArgument.entities().parse(reader);
                    for (CommandSourceStack s : sources)
                        for (Entity e : selector.findEntities(s))
                            next.add(word.equals("as") ? s.withEntity(e)
                                    : s.withLevel((ServerLevel) e.level()).withPosition(e.position()).withRotation(e.getYRot(), e.getXRot()));
                }
                case "positioned" -> {
                    var pos = Vec3Argument.vec3().parse(reader);
                    for (CommandSourceStack s : sources) next.add(s.withPosition(pos.getPosition(s)));
                }
                case "rotated" -> {
                    var rot = RotationArgument.rotation().parse(reader);
                    for (CommandSourceStack s : sources) {
                        float[] r = rot.getRotation(s);
                        next.add(s.withRotation(r[0], r[1]));
                    }
                }
                case "facing" -> {
                    var target = Vec3Argument.vec3().parse(reader);
                    for (CommandSourceStack s : sources) {
                        Vec3 from = s.getPosition(), to = target.getPosition(s);
                        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
                        next.add(s.withRotation((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0),
                                (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)))));
                    }
                }
                case "if", "unless" -> {
                    // Only the block test: "if block <pos> <block>"; at the end of the chain it reports the result.
                    if (!reader.readUnquotedString().equals("block")) throw new CommandSyntaxException("Only 'if block' is supported here");
                    reader.expect(' ');
                    var pos = Vec3Argument.vec3().parse(reader);
                    reader.expect(' ');
                    // Only a plain block id is read; the game's block predicate also accepts
                    // states, tags and NBT.
                    Block block = Blocks.byName(IdentifierArgument.read(reader).toString());
                    for (CommandSourceStack s : sources)
                        if (s.getLevel().getBlockState(BlockPos.containing(pos.getPosition(s))).is(block) == word.equals("if")) next.add(s);
                    if (!reader.canRead()) {
                        if (next.isEmpty()) throw new CommandSyntaxException("Test failed");
                        source.sendSuccess(() -> Component.literal(next.size() == 1 ? "Test passed" : "Test passed, count: " + next.size()), false);
                        return next.size();
                    }
                }
                case "in" -> {
                    Identifier id = IdentifierArgument.read(reader);
                    ServerLevel level = source.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
                    if (level == null) throw new CommandSyntaxException("Unknown dimension '" + id + "'");
                    for (CommandSourceStack s : sources) next.add(s.withLevel(level));
                }
                default -> {
                    reader.setCursor(start);
                    throw new CommandSyntaxException("Incorrect argument for command", "execute " + chain, "execute ".length() + start);
                }
            }
            if (reader.canRead()) reader.expect(' ');
            else throw new CommandSyntaxException("Unknown or incomplete command, see below for error", "execute " + chain, "execute ".length() + chain.length());
            sources = next;
        }
    }
}
