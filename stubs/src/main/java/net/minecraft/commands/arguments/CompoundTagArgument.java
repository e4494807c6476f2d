// Stand-in for Minecraft's CompoundTagArgument: an SNBT compound such as {NoAI:1b,CustomName:"Bob",Pos:[1d,2d,3d]}.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class CompoundTagArgument implements ArgumentType<CompoundTag> {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    public static CompoundTagArgument compoundTag() { return new CompoundTagArgument(); }

    public static CompoundTag getCompoundTag(CommandContext<?> context, String name) { return context.getArgument(name, CompoundTag.class); }

    @Override public CompoundTag parse(StringReader reader) throws CommandSyntaxException { return readCompound(reader); }

    /** Reads one SNBT compound at the reader's cursor. */
    public static CompoundTag readCompound(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int keyStart = reader.getCursor();
            String key = reader.readString();
            if (key.isEmpty()) {
                reader.setCursor(keyStart);
                throw reader.error("Expected key");
            }
            reader.skipWhitespace();
            reader.expect(':');
            tag.put(key, readValue(reader));
            if (!separated(reader, '}')) break;
        }
        reader.expect('}');
        return tag;
    }

    /** After a value: true when a ',' followed (more entries), false at the closing char; whitespace is skipped. */
    private static boolean separated(StringReader reader, char close) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        if (!reader.canRead() || reader.peek() != close) throw reader.error("Expected '" + close + "'");
        return false;
    }

    /**
     * The game does its SNBT value parsing in its TagParser class; here these readers are public
     * static methods on the argument itself, and ComponentArgument calls them directly.
     */
    public static Tag readValue(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw reader.error("Expected value");
        char c = reader.peek();
        if (c == '{') return readCompound(reader);
        if (c == '[') return readList(reader);
        if (StringReader.isQuotedStringStart(c)) return StringTag.valueOf(reader.readQuotedString());
        int start = reader.getCursor();
        String token = reader.readUnquotedString();
        if (token.isEmpty()) throw reader.error("Expected value");
        Tag typed = typed(token);
        return typed != null ? typed : StringTag.valueOf(token);
    }

    private static Tag readList(StringReader reader) throws CommandSyntaxException {
        reader.expect('[');
        reader.skipWhitespace();
        if (reader.canRead(2) && reader.peek(1) == ';' && "BIL".indexOf(reader.peek()) >= 0) {
            char kind = reader.read();
            reader.skip();
            List<Number> values = new ArrayList<>();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                if (!(readValue(reader).asNumber().orElse(null) instanceof Number n)) throw reader.error("Expected a number in the array");
                values.add(n);
                if (!separated(reader, ']')) break;
            }
            reader.expect(']');
            return switch (kind) {
                case 'B' -> { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue(); yield new ByteArrayTag(a); }
                case 'I' -> new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
                default -> new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
            };
        }
        ListTag list = new ListTag();
        while (reader.canRead() && reader.peek() != ']') {
            list.add(readValue(reader));
            if (!separated(reader, ']')) break;
        }
        reader.expect(']');
        return list;
    }

    /** A number with its SNBT suffix (b s l f d; none: int, or double with a '.'), true/false, or null for a plain string. */
    private static Tag typed(String token) {
        try {
            if (token.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
            if (token.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
            char last = Character.toLowerCase(token.charAt(token.length() - 1));
            String body = token.substring(0, token.length() - 1);
            switch (last) {
                case 'b' -> { if (INT.matcher(body).matches()) return ByteTag.valueOf(Byte.parseByte(body)); }
                case 's' -> { if (INT.matcher(body).matches()) return ShortTag.valueOf(Short.parseShort(body)); }
                case 'l' -> { if (INT.matcher(body).matches()) return LongTag.valueOf(Long.parseLong(body)); }
                case 'f' -> { if (DOUBLE.matcher(body).matches()) return FloatTag.valueOf(Float.parseFloat(body)); }
                case 'd' -> { if (DOUBLE.matcher(body).matches()) return DoubleTag.valueOf(Double.parseDouble(body)); }
                default -> { }
            }
            if (INT.matcher(token).matches()) return IntTag.valueOf(Integer.parseInt(token));
            if (DOUBLE.matcher(token).matches()) return DoubleTag.valueOf(Double.parseDouble(token));
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    @Override public Collection<String> getExamples() { return List.of("{}", "{foo:bar}", "{NoAI:1b}"); }
}
