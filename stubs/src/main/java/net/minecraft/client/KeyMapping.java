// Stand-in for Minecraft's KeyMapping: plain working replacement for the members this mod uses.
package net.minecraft.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A named binding to one key code. Holds the held state ({@link #isDown}) and the number of
 * presses not yet consumed ({@link #consumeClick}); the host presses and releases it through
 * {@link #setDown}. Every mapping made is listed by name in {@link #all()}.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final int key;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.put(name, this);
    }

    public String getName() { return name; }
    public int getKey() { return key; }
    public Category getCategory() { return category; }

    public boolean isDown() { return down; }

    /** Pressing (not yet down -> down) counts one click; releasing only clears the held state. */
    public void setDown(boolean down) {
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    /** Takes one pending click, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName(key));
    }

    /** Mapping by its translation key (e.g. "key.galvatra.charge", "key.forward"), or null. */
    public static KeyMapping get(String name) { return ALL.get(name); }

    public static Collection<KeyMapping> all() { return Collections.unmodifiableCollection(ALL.values()); }

    /** Releases every mapping (a screen was opened). */
    public static void releaseAll() {
        for (KeyMapping mapping : ALL.values()) mapping.down = false;
    }

    /** Display name of a key code: GLFW codes, mouse buttons as negatives. */
    static String keyName(int key) {
        if (key >= 65 && key <= 90) return String.valueOf((char) key);
        if (key >= 48 && key <= 57) return String.valueOf((char) key);
        return switch (key) {
            case 32 -> "Space";
            case 44 -> ",";
            case 342 -> "Left Alt";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            case 256 -> "Escape";
            case -1 -> "Left Button";
            case -2 -> "Right Button";
            default -> "Key " + key;
        };
    }

    /** A group of mappings in the controls list. */
    public record Category(Identifier id) {
        private static final Map<Identifier, Category> REGISTERED = new LinkedHashMap<>();

        public static final Category MOVEMENT = register(Identifier.withDefaultNamespace("movement"));
        public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));
        public static final Category MISC = register(Identifier.withDefaultNamespace("misc"));

        public static Category register(Identifier id) {
            return REGISTERED.computeIfAbsent(id, Category::new);
        }

        public static boolean isRegistered(Identifier id) { return REGISTERED.containsKey(id); }
    }
}
