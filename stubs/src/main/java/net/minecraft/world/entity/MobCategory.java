// Stand-in for Minecraft's MobCategory: the spawn category of an entity type.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER("monster", false), CREATURE("creature", true), AMBIENT("ambient", true),
    WATER_CREATURE("water_creature", true), MISC("misc", true);

    private final String name;
    private final boolean friendly;

    MobCategory(String name, boolean friendly) { this.name = name; this.friendly = friendly; }

    public String getName() { return name; }
    public boolean isFriendly() { return friendly; }
}
