// Stand-in for Minecraft's RenderType: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.rendertype;

/** A named render setup that submitted geometry is drawn with. */
public class RenderType {
    private final String name;
    private final RenderSetup setup;

    protected RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return name;
    }

    public RenderSetup setup() {
        return setup;
    }

    @Override
    public String toString() {
        return name + setup.textures.values();
    }
}
