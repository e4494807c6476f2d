// Stand-in for Fabric API's HudElementRegistry: the ordered HUD elements (vanilla ones first); the host draws them all each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();
    /** Vanilla elements that drew during the last {@link #render} (vanilla drawing itself is not rebuilt). */
    private static final List<Identifier> DRAWN_VANILLA = new ArrayList<>();

    static {
        for (Identifier id : new Identifier[]{VanillaHudElements.HEALTH_BAR, VanillaHudElements.ARMOR_BAR, VanillaHudElements.FOOD_BAR}) {
            ELEMENTS.put(id, (graphics, delta) -> DRAWN_VANILLA.add(id));
        }
    }

    private HudElementRegistry() {}

    public static synchronized void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) throw new IllegalArgumentException("HUD element " + id + " is already registered");
    }

    /** Replaces the element in place; the function gets the current element. */
    public static synchronized void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement original = ELEMENTS.get(id);
        if (original == null) throw new IllegalArgumentException("No HUD element " + id);
        ELEMENTS.put(id, replacer.apply(original));
    }

    /** For the host: draws every element in order, once per frame. */
    public static synchronized void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        DRAWN_VANILLA.clear();
        for (HudElement element : new ArrayList<>(ELEMENTS.values())) element.extractRenderState(graphics, delta);
    }

    public static synchronized List<Identifier> drawnVanilla() {
        return List.copyOf(DRAWN_VANILLA);
    }

    public static synchronized Map<Identifier, HudElement> elements() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(ELEMENTS));
    }
}
