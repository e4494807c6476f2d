// Stand-in for Minecraft's TimeArgument: a duration in ticks, written as "N", "Nt", "Ns" (x20) or "Nd" (x24000).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

public final class TimeArgument implements ArgumentType<Integer> {
    private final int minimum;

    private TimeArgument(int minimum) { this.minimum = minimum; }

    public static TimeArgument time() { return new TimeArgument(0); }

    public static TimeArgument time(int minimum) { return new TimeArgument(minimum); }

    public static int getTime(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float amount = reader.readFloat();
        int unit = 1;
        // Only one character is taken as the unit, and any character other than a space counts as
        // one, so "5]" fails here; the game reads a whole unquoted word and treats an empty one as
        // ticks.
        if (reader.canRead() && reader.peek() != ' ') {
            char c = reader.read();
            unit = switch (c) {
                case 't' -> 1;
                case 's' -> 20;
                case 'd' -> 24000;
                default -> { reader.setCursor(reader.getCursor() - 1); throw reader.error("Invalid unit"); }
            };
        }
        int ticks = Math.round(amount * unit);
        if (ticks < minimum) {
            reader.setCursor(start);
            throw reader.error("Tick count must not be less than " + minimum + ", found " + ticks);
        }
        return ticks;
    }

    @Override public Collection<String> getExamples() { return List.of("0d", "0s", "0t", "0"); }
}
