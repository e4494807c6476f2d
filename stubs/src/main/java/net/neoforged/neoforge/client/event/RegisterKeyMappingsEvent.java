// Stand-in for NeoForge's RegisterKeyMappingsEvent: posted on the mod bus by the host; keeps the categories and keys for the host's options.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping.Category> categories = new ArrayList<>();
    private final List<KeyMapping> keys = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        if (categories.contains(category)) throw new IllegalArgumentException("Duplicate key category " + category);
        categories.add(category);
    }

    public void register(KeyMapping key) {
        if (keys.contains(key)) throw new IllegalArgumentException("Duplicate key mapping");
        keys.add(key);
    }

    public List<KeyMapping.Category> getCategories() { return categories; }

    public List<KeyMapping> getKeys() { return keys; }
}
