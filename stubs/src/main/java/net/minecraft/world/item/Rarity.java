// Stand-in for Minecraft's Rarity: item rarity levels.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
