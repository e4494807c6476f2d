// Stand-in for Minecraft's MutableComponent: plain working replacement (literal or translatable text with siblings).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?)([a-zA-Z%])");
    private final String text;
    private final String key;
    private final Object[] args;
    String fallback;
    private final List<Component> siblings = new ArrayList<>();
    private int color = -1;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    /** Colour as 0xRRGGBB (kept, not rendered). */
    public MutableComponent withColor(int rgb) { this.color = rgb; return this; }

    public int color() { return color; }

    public String key() { return key; }

    public Object[] args() { return args.clone(); }

    @Override public List<Component> getSiblings() { return siblings; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.fallback = fallback;
        c.color = color;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String contentString() {
        if (key == null) return text;
        String pattern = LangMap.get(key);
        if (pattern == null) pattern = fallback != null ? fallback : key;
        return format(pattern, args);
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(contentString());
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /**
     * Any printf conversion with flags goes through String.format here, and an out-of-range
     * argument index gives empty text; Minecraft's translation formatting accepts only %s, %n$s
     * and %% and shows the raw pattern when formatting fails.
     */
    static String format(String pattern, Object[] args) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String conv = m.group(3);
            if (conv.equals("%")) { out.append('%'); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = index >= 0 && index < args.length ? args[index] : "";
            if (arg instanceof Component c) arg = c.getString();
            String flags = m.group(2);
            if (conv.equals("s") && flags.isEmpty()) {
                out.append(arg);
            } else {
                try {
                    out.append(String.format(Locale.ROOT, "%" + flags + conv, arg));
                } catch (RuntimeException e) {
                    out.append(arg);
                }
            }
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    /**
     * Colour and fallback are left out of equality here, while Minecraft also compares style and
     * the fallback.
     */
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings); }

    @Override public String toString() { return getString(); }
}
