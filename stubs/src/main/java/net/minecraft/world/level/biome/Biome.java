// Stand-in for Minecraft's Biome: a named biome with its base temperature.
package net.minecraft.world.level.biome;

public final class Biome {
    private final String name;

    public Biome(String name) {
        this.name = name;
    }

    public String name() { return name; }

    @Override public String toString() { return "Biome{" + name + "}"; }
}
