package com.galvatra.registry;

import com.galvatra.Tenkaichi;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.entity.KiBlastEntity;
import com.galvatra.entity.MasterEntity;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.platform.Services;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/** Entity types: the two fighter NPCs and the two ki projectiles. */
public final class ModEntities {

    /**
     * Default attributes of each living type, read by the loader entry points after init(). Must
     * stay above the fields that fill it, or it is still null when they do.
     */
    public static final Map<Supplier<? extends EntityType<? extends LivingEntity>>, Supplier<AttributeSupplier.Builder>> ATTRIBUTES =
            new LinkedHashMap<>();

    /** Trainer NPC; MISC, so natural spawning never counts or places it. */
    public static final Supplier<EntityType<MasterEntity>> MASTER = living(
            register("master", MasterEntity::new, MobCategory.MISC, 0.6f, 1.8f), MasterEntity::createAttributes);

    public static final Supplier<EntityType<RaiderEntity>> RAIDER = living(
            register("saiyan_raider", RaiderEntity::new, MobCategory.MONSTER, 0.6f, 1.8f), RaiderEntity::createAttributes);

    public static final Supplier<EntityType<KiBlastEntity>> KI_BLAST =
            register("ki_blast", KiBlastEntity::new, MobCategory.MISC, 0.5f, 0.5f);

    /** The beam's length lives in its synched data; the type's box only marks its origin. */
    public static final Supplier<EntityType<KiBeamEntity>> KI_BEAM =
            register("ki_beam", KiBeamEntity::new, MobCategory.MISC, 0.25f, 0.25f);

    private ModEntities() {}

    private static <T extends Entity> Supplier<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory,
                                                                       MobCategory category, float width, float height) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Tenkaichi.id(name));
        // The key must be given to build() before the type exists.
        return Services.REGISTRY.register(BuiltInRegistries.ENTITY_TYPE, name,
                () -> EntityType.Builder.of(factory, category).sized(width, height).build(key));
    }

    private static <T extends LivingEntity> Supplier<EntityType<T>> living(Supplier<EntityType<T>> type,
                                                                           Supplier<AttributeSupplier.Builder> attributes) {
        ATTRIBUTES.put(type, attributes);
        return type;
    }

    /** Forces class loading. */
    public static void init() {
    }
}
