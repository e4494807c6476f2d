// Stand-in for Fabric API's KeyMappingHelper: keeps the mod's key mappings for the host to add to the options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> KEYS = new ArrayList<>();

    private KeyMappingHelper() {}

    public static synchronized KeyMapping registerKeyMapping(KeyMapping key) {
        for (KeyMapping existing : KEYS) {
            if (existing == key) throw new IllegalArgumentException("Key mapping registered twice: " + key);
        }
        KEYS.add(key);
        return key;
    }

    /** Every registered key mapping, in registration order. */
    public static synchronized List<KeyMapping> keyMappings() {
        return List.copyOf(KEYS);
    }
}
