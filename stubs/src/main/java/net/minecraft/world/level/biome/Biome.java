// Stand-in for Minecraft's Biome: a named biome with its base temperature.
package net.minecraft.world.level.biome;

public final class Biome {
    private final String name;
    private final float temperature;

    public Biome(String name, float temperature) {
        this.name = name;
        this.temperature = temperature;
    }

    public String name() { return name; }

    public float getBaseTemperature() { return temperature; }

    @Override public String toString() { return "Biome{" + name + "}"; }
}
