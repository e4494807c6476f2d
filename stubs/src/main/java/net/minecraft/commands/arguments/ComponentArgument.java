// Stand-in for Minecraft's ComponentArgument: a chat text written as SNBT: "quoted", a bare word, or {text:..}/{translate:..}.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class ComponentArgument implements ArgumentType<Component> {
    /**
     * This factory takes no arguments; the game's textComponent takes a CommandBuildContext.
     */
    public static ComponentArgument textComponent() { return new ComponentArgument(); }

    public static Component getComponent(CommandContext<?> context, String name) { return context.getArgument(name, Component.class); }

    @Override public Component parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Component text = fromTag(CompoundTagArgument.readValue(reader));
        if (text == null) {
            reader.setCursor(start);
            throw reader.error("Invalid chat component");
        }
        return text;
    }

    /** A string is literal text; a compound has "text" or "translate" (+ "with") and optional "extra"; a list joins its parts. */
    public static Component fromTag(Tag tag) {
        if (tag == null) return null;
        if (tag.asString().isPresent()) return Component.literal(tag.asString().get());
        if (tag.asNumber().isPresent()) return Component.literal(String.valueOf(tag.asNumber().get()));
        if (tag instanceof ListTag list) {
            MutableComponent out = Component.empty();
            for (Tag part : list) {
                Component c = fromTag(part);
                if (c == null) return null;
                out.append(c);
            }
            return out;
        }
        CompoundTag c = tag.asCompound().orElse(null);
        if (c == null) return null;
        MutableComponent out;
        // Only "translate" and "text" compounds are recognised, so a {keybind:..}, {score:..},
        // {selector:..} or {nbt:..} component, which the game accepts, fails to parse here.
        if (c.contains("translate")) {
            List<Object> args = new java.util.ArrayList<>();
            for (Tag arg : c.getListOrEmpty("with")) args.add(fromTag(arg));
            out = Component.translatable(c.getStringOr("translate", ""), args.toArray());
        } else if (c.contains("text")) {
            out = Component.literal(c.getStringOr("text", ""));
        } else {
            return null;
        }
        for (Tag extra : c.getListOrEmpty("extra")) {
            Component e = fromTag(extra);
            if (e != null) out.append(e);
        }
        return out;
    }

    @Override public Collection<String> getExamples() { return List.of("\"hello world\"", "hello", "{text:\"hello world\"}"); }
}
