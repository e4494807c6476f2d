// Stand-in for Minecraft's DataCommand: /data get entity <target> [path] prints the entity's saved data (or one top-level key).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueOutput;

public final class DataCommand {
    private DataCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only get entity exists here; the game's /data also covers blocks, storage, merge, modify
        // and remove, and takes full NBT paths rather than one top-level key.
        dispatcher.register(Commands.literal("data").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("get").then(Commands.literal("entity")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(c -> get(c.getSource(), EntityArgument.getEntity(c, "target"), null))
                                .then(Commands.argument("path", StringArgumentType.word())
                                        .executes(c -> get(c.getSource(), EntityArgument.getEntity(c, "target"),
                                                StringArgumentType.getString(c, "path"))))))));
    }

    private static int get(CommandSourceStack source, Entity entity, String path) throws CommandSyntaxException {
        ValueOutput out = new ValueOutput();
        entity.saveWithoutId(out);
        CompoundTag tag = out.tag();
        // The game's list keys (Pos, Motion, Rotation) are kept flat here (PosX, PosY, ...), as SummonCommand reads them.
        String[] parts = switch (path == null ? "" : path) {
            case "Pos" -> new String[] {"PosX", "PosY", "PosZ"};
            case "Motion" -> new String[] {"MotionX", "MotionY", "MotionZ"};
            case "Rotation" -> new String[] {"YRot", "XRot"};
            default -> null;
        };
        String value;
        if (parts != null) {
            StringBuilder list = new StringBuilder("[");
            for (String part : parts) list.append(list.length() > 1 ? ", " : "").append(tag.get(part));
            value = list.append(']').toString();
        } else {
            Tag found = path == null ? tag : tag.get(path);
            if (found == null) throw new CommandSyntaxException("Found no elements matching " + path);
            value = found.toString();
        }
        source.sendSuccess(() -> Component.literal(entity.getPlainTextName() + " has the following entity data: " + value), false);
        // Always 1 here; with a path the game returns the found number, floored, or the size of a
        // found list or compound.
        return 1;
    }
}
