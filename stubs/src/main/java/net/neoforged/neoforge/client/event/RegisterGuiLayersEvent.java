// Stand-in for NeoForge's RegisterGuiLayersEvent: posted on the mod bus by the host; keeps the mod's layers in draw order and draws the GUI for the host.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, GuiLayer> aboveAll = new LinkedHashMap<>();

    /** Drawn after every vanilla layer. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (aboveAll.putIfAbsent(id, layer) != null) throw new IllegalArgumentException("Duplicate GUI layer " + id);
    }

    /**
     * For the host, once per frame: the vanilla layers (not drawn here) and then the registered
     * ones, each skipped when its RenderGuiLayerEvent.Pre is cancelled. Returns the layers that drew.
     */
    public List<Identifier> render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        List<Identifier> drawn = new ArrayList<>();
        for (Identifier id : List.of(VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL, VanillaGuiLayers.FOOD_LEVEL)) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id)).isCanceled()) drawn.add(id);
        }
        aboveAll.forEach((id, layer) -> {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(id)).isCanceled()) {
                layer.render(graphics, delta);
                drawn.add(id);
            }
        });
        return drawn;
    }
}
