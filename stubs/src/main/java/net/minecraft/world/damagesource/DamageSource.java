// Stand-in for Minecraft's DamageSource: a damage type plus the direct and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public DamageType type() { return type.value(); }
    public Holder<DamageType> typeHolder() { return type; }
    public String getMsgId() { return type().msgId(); }

    /** The entity responsible (the shooter / attacker). */
    public @Nullable Entity getEntity() { return causingEntity; }
    /** The entity that touched the victim (the projectile, or the attacker itself). */
    public @Nullable Entity getDirectEntity() { return directEntity; }
    /** True when the responsible entity hit directly (not through a projectile). */
    public boolean isDirect() { return causingEntity == directEntity; }
    public @Nullable Vec3 getSourcePosition() { return directEntity != null ? directEntity.position() : null; }

    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public boolean is(TagKey<DamageType> tag) { return type.is(tag); }

    /** "death.attack.<msgId>" with the victim's name, or the ".player" form naming the responsible entity. */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String base = "death.attack." + getMsgId();
        return causingEntity == null
                ? Component.translatable(base, victim.getDisplayName())
                : Component.translatable(base + ".player", victim.getDisplayName(), causingEntity.getDisplayName());
    }

    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
