// Stand-in for Minecraft's TextureManager: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.texture;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Registered textures by id; replacing or releasing one closes it. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new LinkedHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    public @Nullable AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }

    public Map<Identifier, AbstractTexture> textures() {
        return Collections.unmodifiableMap(textures);
    }
}
