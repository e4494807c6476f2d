// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types, and their plain registration.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class DamageTypes {
    private DamageTypes() {}

    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    public static final ResourceKey<DamageType> FALL = key("fall");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    public static final ResourceKey<DamageType> MAGIC = key("magic");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> LAVA = key("lava");
    public static final ResourceKey<DamageType> DROWN = key("drown");
    public static final ResourceKey<DamageType> STARVE = key("starve");
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }

    /**
     * Registers the vanilla types above into a damage type registry (the host calls this before
     * adding the data pack's types). The message id is the path in camel case, as in the lang file.
     */
    public static void bootstrap(Registry<DamageType> registry) {
        ResourceKey<?>[] all = {GENERIC, GENERIC_KILL, FELL_OUT_OF_WORLD, FALL, MOB_ATTACK, PLAYER_ATTACK, EXPLOSION,
                PLAYER_EXPLOSION, MAGIC, IN_FIRE, ON_FIRE, LAVA, DROWN, STARVE, IN_WALL};
        for (ResourceKey<?> k : all) {
            @SuppressWarnings("unchecked") ResourceKey<DamageType> key = (ResourceKey<DamageType>) k;
            // Every type registered here gets the 0.1 exhaustion of the one-argument DamageType
            // constructor, whereas Minecraft registers some types, such as starve, with 0.
            if (!registry.containsKey(key)) registry.register(key, new DamageType(msgId(key.identifier().getPath())));
        }
    }

    /**
     * Turns the path into camel case, so out_of_world gives outOfWorld, but mob_attack gives
     * mobAttack where Minecraft's type uses mob, so death message keys differ for such types.
     */
    private static String msgId(String path) {
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (char c : path.toCharArray()) {
            if (c == '_') { up = true; continue; }
            b.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return b.toString();
    }
}
