// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.EntityTypes;

/**
 * Vanilla types are filled in here; loader stand-ins add the mod's types with {@link #put}
 * (Fabric's default attribute registry, NeoForge's attribute creation event).
 */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();

    private DefaultAttributes() {}

    private static void vanilla() {
        if (!SUPPLIERS.isEmpty()) return;
        SUPPLIERS.putIfAbsent(EntityTypes.PLAYER, Player.createAttributes().build());
        SUPPLIERS.putIfAbsent(EntityTypes.ZOMBIE, Zombie.createAttributes().build());
        SUPPLIERS.putIfAbsent(EntityTypes.HUSK, Zombie.createAttributes().build());
    }

    public static synchronized void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        vanilla();
        SUPPLIERS.put(type, supplier);
    }

    /** The supplier for the type; a type nobody registered gets the plain living-entity set. */
    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        vanilla();
        AttributeSupplier s = SUPPLIERS.get(type);
        return s != null ? s : LivingEntity.createLivingAttributes().build();
    }

    public static synchronized boolean hasSupplier(EntityType<?> type) {
        vanilla();
        return SUPPLIERS.containsKey(type);
    }
}
