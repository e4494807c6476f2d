// Stand-in for NeoForge's EntityAttributeCreationEvent: posted on the mod bus by the host; puts each type's attributes into the game's DefaultAttributes.
package net.neoforged.neoforge.event.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Set<EntityType<?>> put = new HashSet<>();

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributes) {
        if (!put.add(type)) throw new IllegalStateException("Duplicate attributes for " + type);
        DefaultAttributes.put(type, attributes);
    }
}
