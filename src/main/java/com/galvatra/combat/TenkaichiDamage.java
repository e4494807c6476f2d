package com.galvatra.combat;

import com.galvatra.Tenkaichi;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * Custom damage types for the martial system, looked up from the
 * damage type registry.
 */
public final class TenkaichiDamage {

	public static final ResourceKey<DamageType> MARTIAL_ARTS = key("martial_arts");
	public static final ResourceKey<DamageType> KI_BLAST = key("ki_blast");
	public static final ResourceKey<DamageType> KI_BEAM = key("ki_beam");
	public static final ResourceKey<DamageType> KI_EXPLOSION = key("ki_explosion");

	/**
	 * Nesting depth of {@link #hurt} calls on the current thread; while
	 * > 0, {@link #applyingDirect()} reports that a direct damage
	 * application is in progress.
	 */
	private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

	private TenkaichiDamage() {}

	private static ResourceKey<DamageType> key(String name) {
		// The namespace is fixed here, so these keys must match damage type entries registered
		// under it.
		return ResourceKey.create(Registries.DAMAGE_TYPE,
				Tenkaichi.id(name));
	}

	public static DamageSource source(ServerLevel level, ResourceKey<DamageType> type,
											  @Nullable Entity direct, @Nullable Entity causing) {
		// lookupOrThrow and getOrThrow throw when the registry or key is absent, rather than
		// returning null.
		return new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
				.getOrThrow(type), direct, causing);
	}

	public static boolean isTenkaichi(DamageSource source) {
		// Checks exactly the four keys above. A new damage type must be added here, and also to
		// isKi if it is ki-based.
		return source.is(MARTIAL_ARTS) || source.is(KI_BLAST) || source.is(KI_BEAM) || source.is(KI_EXPLOSION);
	}

	public static boolean isKi(DamageSource source) {
		return source.is(KI_BLAST) || source.is(KI_BEAM) || source.is(KI_EXPLOSION);
	}

	public static boolean applyingDirect() {
		return DEPTH.get() > 0;
	}

	/** Apply damage while marking it as a direct application. */
	public static boolean hurt(LivingEntity target, ServerLevel level, DamageSource source, float amount) {
		// A counter rather than a flag, so a nested hurt inside hurtServer does not clear the mark
		// while the outer call is still running.
		DEPTH.set(DEPTH.get() + 1);
		try {
			return target.hurtServer(level, source, amount);
		} finally {
			// Restored in finally so an exception in hurtServer cannot leave the thread marked as
			// applying direct damage.
			DEPTH.set(DEPTH.get() - 1);
		}
	}
}
