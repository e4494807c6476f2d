// Stand-in for Minecraft's FoodProperties component: nutrition, saturation and whether it is always edible.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
