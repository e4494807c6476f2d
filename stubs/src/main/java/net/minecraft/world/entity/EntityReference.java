// Stand-in for Minecraft's EntityReference: a reference to an entity by UUID.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Unlike Minecraft's, which can hold the entity itself, this stub keeps only the UUID.
 */
public final class EntityReference<T extends Entity> {
    private final UUID uuid;

    public EntityReference(UUID uuid) { this.uuid = uuid; }

    public static <T extends Entity> EntityReference<T> of(T entity) { return new EntityReference<>(entity.getUUID()); }

    public UUID getUUID() { return uuid; }

    public boolean matches(Entity entity) { return uuid.equals(entity.getUUID()); }

    @SuppressWarnings("unchecked")
    public @Nullable T getEntity(Level level, Class<T> type) {
        Entity e = level.getEntity(uuid);
        return type.isInstance(e) ? (T) e : null;
    }
}
