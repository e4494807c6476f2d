// Stand-in for Minecraft's TamableAnimal: a pet that remembers its owner.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class TamableAnimal extends PathfinderMob implements OwnableEntity {
    private @Nullable EntityReference<LivingEntity> owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override public @Nullable EntityReference<LivingEntity> getOwnerReference() { return owner; }
    public void setOwner(@Nullable LivingEntity owner) { this.owner = owner == null ? null : EntityReference.of(owner); }
    /**
     * Tame here only means an owner is set; Minecraft keeps a separate tame flag.
     */
    public boolean isTame() { return owner != null; }
    public boolean isOwnedBy(LivingEntity entity) { return owner != null && owner.matches(entity); }
}
