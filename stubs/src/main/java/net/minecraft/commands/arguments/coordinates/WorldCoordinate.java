// Stand-in for Minecraft's WorldCoordinate: one command coordinate, absolute ("12.5") or relative to the source ("~", "~-3").
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record WorldCoordinate(boolean relative, double value) {
    public double get(double origin) { return relative ? origin + value : value; }

    public boolean isRelative() { return relative; }

    /** Reads "~", "~N" or "N"; an absolute whole number is moved to the block centre (+0.5) when centreCorrect. */
    public static WorldCoordinate parse(StringReader reader, boolean centreCorrect) throws CommandSyntaxException {
        if (!reader.canRead()) throw reader.error("Expected a coordinate");
        if (reader.peek() == '^') throw reader.error("Cannot mix world & local coordinates (everything must either use ^ or not)");
        boolean relative = reader.peek() == '~';
        if (relative) {
            reader.skip();
            if (!reader.canRead() || reader.peek() == ' ') return new WorldCoordinate(true, 0);
        }
        int start = reader.getCursor();
        double value = reader.readDouble();
        if (!relative && centreCorrect && reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0) value += 0.5;
        return new WorldCoordinate(relative, value);
    }
}
