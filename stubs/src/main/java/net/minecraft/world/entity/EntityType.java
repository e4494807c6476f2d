// Stand-in for Minecraft's EntityType: factory, category and dimensions of an entity kind; create/spawn build entities through the factory.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final ResourceKey<EntityType<?>> key;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final boolean fireImmune;
    private final boolean canSerialize;
    private final boolean canSummon;

    EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, ResourceKey<EntityType<?>> key,
               int clientTrackingRange, int updateInterval, boolean fireImmune, boolean canSerialize, boolean canSummon) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.key = key;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.fireImmune = fireImmune;
        this.canSerialize = canSerialize;
        this.canSummon = canSummon;
    }

    /** Builds a new entity of this type in the level (not yet added to it). */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        // Unlike Minecraft, which gives null when the type's feature flags are not enabled in the
        // level, this stub always calls the factory and ignores the reason.
        return factory.create(this, level);
    }

    /**
     * Creates the entity at the block's bottom centre with a random yaw, finalizes a mob's spawn
     * and adds it to the level. The entity is returned even if the level refused it.
     */
    public @Nullable T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        float yaw = level.getRandom().nextFloat() * 360f - 180f;
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
        if (entity instanceof Mob mob) {
            mob.setYHeadRot(yaw);
            mob.setYBodyRot(yaw);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        // Only the entity itself is added and no ambient sound plays; Minecraft adds its
        // passengers too and has a spawned mob play its ambient sound.
        level.addFreshEntity(entity);
        return entity;
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public MobCategory getCategory() { return category; }
    public ResourceKey<EntityType<?>> builtInKey() { return key; }
    public String getDescriptionId() { return "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSerialize() { return canSerialize; }
    public boolean canSummon() { return canSummon; }

    public static Identifier getKey(EntityType<?> type) { return type.key.identifier(); }

    @Override public String toString() { return key.identifier().toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
        private @Nullable Float eyeHeight;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean fireImmune;
        private boolean serialize = true;
        private boolean summon = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /**
         * The eye height is kept aside and applied in build, so it survives a later sized call;
         * Minecraft applies it to the dimensions at once, and a later sized resets it.
         */
        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }
        public Builder<T> clientTrackingRange(int range) { this.clientTrackingRange = range; return this; }
        public Builder<T> updateInterval(int interval) { this.updateInterval = interval; return this; }
        public Builder<T> fireImmune() { this.fireImmune = true; return this; }
        public Builder<T> noSave() { this.serialize = false; return this; }
        public Builder<T> noSummon() { this.summon = false; return this; }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityDimensions d = eyeHeight == null ? dimensions : dimensions.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, d, key, clientTrackingRange, updateInterval, fireImmune, serialize, summon);
        }
    }
}
