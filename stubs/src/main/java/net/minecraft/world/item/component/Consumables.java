// Stand-in for Minecraft's Consumables: ready-made Consumable builders.
package net.minecraft.world.item.component;

public final class Consumables {
    private Consumables() {}

    /** Eating food: 1.6 s by default. */
    public static Consumable.Builder defaultFood() { return Consumable.builder().consumeSeconds(1.6f); }
}
