// Stand-in for Minecraft's RotationArgument: a facing argument "yaw pitch", each absolute or ~ relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

public final class RotationArgument implements ArgumentType<Coordinates> {
    public static RotationArgument rotation() { return new RotationArgument(); }

    public static Coordinates getRotation(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class);
    }

    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') throw reader.error("Local coordinates are not allowed here");
        return Coordinates.parse(reader, 2, false);
    }

    @Override public Collection<String> getExamples() { return List.of("0 0", "~ ~", "~-5 ~5"); }
}
