// Stand-in for Minecraft's DyedItemColor component: an item's dye colour (RGB).
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public record DyedItemColor(int rgb) {
    /** The stack's dye colour (opaque ARGB), or the fallback when it has none. */
    public static int getOrDefault(ItemStack stack, int fallback) {
        DyedItemColor c = stack.get(DataComponents.DYED_COLOR);
        return c != null ? 0xFF000000 | c.rgb() : fallback;
    }
}
