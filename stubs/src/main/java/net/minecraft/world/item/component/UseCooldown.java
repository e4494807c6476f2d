// Stand-in for Minecraft's UseCooldown component: cooldown after an item is used.
package net.minecraft.world.item.component;

public record UseCooldown(float seconds) {
    public int ticks() { return (int) (seconds * 20.0f); }
}
