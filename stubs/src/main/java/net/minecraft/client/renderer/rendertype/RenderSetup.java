// Stand-in for Minecraft's RenderSetup: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** A pipeline plus its bound textures and upload options. */
public final class RenderSetup {
    public final RenderPipeline pipeline;
    public final Map<String, Identifier> textures;
    public final boolean sortOnUpload;

    private RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, boolean sortOnUpload) {
        this.pipeline = pipeline;
        this.textures = Map.copyOf(textures);
        this.sortOnUpload = sortOnUpload;
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private boolean sortOnUpload;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public Builder withTexture(String sampler, Identifier texture) {
            textures.put(sampler, texture);
            return this;
        }

        public Builder sortOnUpload() {
            sortOnUpload = true;
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline, textures, sortOnUpload);
        }
    }
}
