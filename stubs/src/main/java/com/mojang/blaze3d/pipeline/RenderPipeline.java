// Stand-in for Minecraft's RenderPipeline: plain working replacement for the members this mod uses.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A named set of draw settings, built from snippets plus overrides. */
public final class RenderPipeline {
    private final Identifier location;
    private final ColorTargetState colorTargetState;
    private final DepthStencilState depthStencilState;
    private final boolean cull;

    private RenderPipeline(Identifier location, ColorTargetState colorTargetState, DepthStencilState depthStencilState, boolean cull) {
        this.location = location;
        this.colorTargetState = colorTargetState;
        this.depthStencilState = depthStencilState;
        this.cull = cull;
    }

    /** A builder starting from the given snippets (later snippets override earlier ones). */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.apply(snippet);
        }
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public boolean isCull() {
        return cull;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    /** Partial settings shared by several pipelines; null means "not set". */
    public record Snippet(@Nullable Identifier location, @Nullable ColorTargetState colorTargetState,
            @Nullable DepthStencilState depthStencilState, @Nullable Boolean cull) {
    }

    public static final class Builder {
        private @Nullable Identifier location;
        private @Nullable ColorTargetState colorTargetState;
        private @Nullable DepthStencilState depthStencilState;
        private @Nullable Boolean cull;

        private void apply(Snippet snippet) {
            if (snippet.location() != null) {
                location = snippet.location();
            }
            if (snippet.colorTargetState() != null) {
                colorTargetState = snippet.colorTargetState();
            }
            if (snippet.depthStencilState() != null) {
                depthStencilState = snippet.depthStencilState();
            }
            if (snippet.cull() != null) {
                cull = snippet.cull();
            }
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Snippet buildSnippet() {
            return new Snippet(location, colorTargetState, depthStencilState, cull);
        }

        /**
         * Only the location is required here, while Minecraft's builder also throws when the
         * shaders or the vertex format are missing.
         */
        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("Missing location");
            }
            return new RenderPipeline(location,
                colorTargetState == null ? ColorTargetState.DEFAULT : colorTargetState,
                depthStencilState == null ? DepthStencilState.DEFAULT : depthStencilState,
                cull == null || cull);
        }
    }
}
