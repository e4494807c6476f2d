// Stand-in for NeoForge's RenderGuiLayerEvent: posted on NeoForge.EVENT_BUS by the host before it draws a GUI layer; a cancelled Pre skips the layer.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
    private final Identifier name;

    protected RenderGuiLayerEvent(Identifier name) { this.name = name; }

    public Identifier getName() { return name; }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(Identifier name) { super(name); }
    }
}
