// Stand-in for Minecraft's IdentifierArgument: a namespaced id such as "galvatra:master" ("minecraft:" when no namespace).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.resources.Identifier;

public final class IdentifierArgument implements ArgumentType<Identifier> {
    public static IdentifierArgument id() { return new IdentifierArgument(); }

    public static Identifier getId(CommandContext<?> context, String name) { return context.getArgument(name, Identifier.class); }

    /** Reads an id token (a-z 0-9 _ - . / and one ':') from the reader. */
    public static Identifier read(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id = text.isEmpty() ? null : Identifier.tryParse(text);
        if (id == null) {
            reader.setCursor(start);
            throw reader.error("Invalid ID '" + text + "'");
        }
        return id;
    }

    private static boolean isIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    @Override public Identifier parse(StringReader reader) throws CommandSyntaxException { return read(reader); }

    @Override public Collection<String> getExamples() { return List.of("foo", "foo:bar", "012"); }
}
