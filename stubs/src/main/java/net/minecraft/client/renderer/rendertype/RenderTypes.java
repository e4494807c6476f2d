// Stand-in for Minecraft's RenderTypes: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Entity render types, one instance per texture. */
public final class RenderTypes {
    private static final Map<Identifier, RenderType> CUTOUT = new HashMap<>();
    private static final Map<Identifier, RenderType> TRANSLUCENT = new HashMap<>();

    private RenderTypes() {
    }

    public static RenderType entityCutout(Identifier texture) {
        return CUTOUT.computeIfAbsent(texture, t -> RenderType.create("entity_cutout",
            RenderSetup.builder(RenderPipelines.ENTITY_CUTOUT).withTexture("Sampler0", t).createRenderSetup()));
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return TRANSLUCENT.computeIfAbsent(texture, t -> RenderType.create("entity_translucent",
            RenderSetup.builder(RenderPipelines.ENTITY_TRANSLUCENT).withTexture("Sampler0", t).sortOnUpload().createRenderSetup()));
    }
}
