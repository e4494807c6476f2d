// Stand-in for Minecraft's AttributeMap: the live attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

import org.jspecify.annotations.Nullable;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** The instance for an attribute the entity type supports, or null. */
    public @Nullable AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null && supplier.hasAttribute(attribute)) {
            instance = supplier.createInstance(attribute);
            instances.put(attribute, instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return supplier.hasAttribute(attribute); }

    public boolean hasModifier(Holder<Attribute> attribute, net.minecraft.resources.Identifier id) {
        AttributeInstance instance = getInstance(attribute);
        return instance != null && instance.hasModifier(id);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getBaseValue();
    }

    public Collection<AttributeInstance> getInstances() {
        // Creates every supported instance first, so the result covers all attributes of the type;
        // Minecraft returns only the instances already created.
        for (Holder<Attribute> a : supplier.values().keySet()) getInstance(a);
        return instances.values();
    }

    /** Copies base values and modifiers (used when a player is cloned). */
    public void assignAllValues(AttributeMap other) {
        for (AttributeInstance from : other.getInstances()) {
            AttributeInstance to = getInstance(from.getAttribute());
            if (to != null) to.replaceFrom(from);
        }
    }
}
