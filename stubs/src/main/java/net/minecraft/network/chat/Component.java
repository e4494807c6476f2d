// Stand-in for Minecraft's chat Component: plain working replacement for the members this mod uses.
package net.minecraft.network.chat;

import java.util.List;

/** A chat text: literal or translatable contents plus appended siblings. getString resolves through {@link LangMap}. */
public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        MutableComponent c = new MutableComponent(null, key, args);
        c.fallback = fallback;
        return c;
    }

    static MutableComponent empty() { return new MutableComponent("", null, new Object[0]); }

    static Component nullToEmpty(String text) { return text == null ? empty() : literal(text); }

    /** The resolved plain text of this component and its siblings. */
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    /** Plain text of this component only, without siblings. */
    String contentString();
}
