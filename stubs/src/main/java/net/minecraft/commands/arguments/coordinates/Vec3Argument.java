// Stand-in for Minecraft's Vec3Argument: a position argument "x y z" with ~ relative and ^ local coordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public final class Vec3Argument implements ArgumentType<Coordinates> {
    private final boolean centreCorrect;

    private Vec3Argument(boolean centreCorrect) { this.centreCorrect = centreCorrect; }

    /** Whole absolute x and z numbers name a block and are moved to its centre, as in the game. */
    public static Vec3Argument vec3() { return new Vec3Argument(true); }

    public static Vec3Argument vec3(boolean centreCorrect) { return new Vec3Argument(centreCorrect); }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return getCoordinates(context, name).getPosition(context.getSource());
    }

    public static Coordinates getCoordinates(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class);
    }

    @Override public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return Coordinates.parse(reader, 3, centreCorrect);
    }

    @Override public Collection<String> getExamples() { return List.of("0 0 0", "~ ~ ~", "^ ^ ^", "^1 ^ ^-5", "0.1 -0.5 .9", "~0.5 ~1 ~-5"); }
}
