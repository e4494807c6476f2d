package com.galvatra.world;

import com.galvatra.combat.TenkaichiFighter;
import com.galvatra.config.ConfigManager;
import com.galvatra.entity.MasterEntity;
import com.galvatra.training.TrialManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Protected zones around landmarks: no block damage, and roaming mobs are kept out.
 */
public final class SafeZones {
    /** A vertical cylinder between {@code minY} and {@code maxY}. */
    public record Zone(String id, ResourceKey<Level> dimension, int x, int z, int radius, int minY, int maxY) {
        /**
         * Points are measured from the column centre, with radius+0.5. For radius 10, a block 10
         * columns out is inside and one 11 out is not. Height runs from minY to maxY+1, covering
         * the top block.
         */
        public boolean contains(double px, double py, double pz) {
            if (py < minY || py > maxY + 1) return false;
            double dx = px - (x + 0.5), dz = pz - (z + 0.5);
            return dx * dx + dz * dz <= (radius + 0.5) * (radius + 0.5);
        }

        /** Bounding box around the zone's cylinder. */
        public AABB bounds() {
            // Square box covering the cylinder's columns, used as a coarse query before
            // contains().
            return new AABB(x - radius, minY, z - radius, x + radius + 1, maxY + 1, z + radius + 1);
        }
    }

    private static final List<Zone> ZONES = new ArrayList<>();

    private SafeZones() {}

    /**
     * Replaces the whole list under the same lock that readers take.
     */
    static synchronized void set(List<Zone> zones) {
        ZONES.clear();
        ZONES.addAll(zones);
    }

    public static synchronized List<Zone> zones() {
        // A copy, so callers can iterate without holding the lock.
        return List.copyOf(ZONES);
    }

    public static boolean enabled() {
        return ConfigManager.gameplay().protectLandmarks;
    }

    /**
     * A block is tested at its centre point.
     */
    public static synchronized boolean isProtected(Level level, BlockPos pos) {
        return isProtected(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public static synchronized boolean isProtected(Level level, double x, double y, double z) {
        if (!enabled() || ZONES.isEmpty()) return false;
        ResourceKey<Level> dimension = level.dimension();
        for (Zone zone : ZONES) {
            // ResourceKeys are interned, so identity comparison matches equal dimensions.
            if (zone.dimension == dimension && zone.contains(x, y, z)) return true;
        }
        return false;
    }

    /** True when a sphere around {@code center} reaches into any protected zone. */
    public static synchronized boolean touches(Level level, Vec3 center, double radius) {
        if (!enabled() || ZONES.isEmpty()) return false;
        for (Zone zone : ZONES) {
            if (zone.dimension != level.dimension()) continue;
            if (center.y + radius < zone.minY || center.y - radius > zone.maxY + 1) continue;
            double dx = center.x - (zone.x + 0.5), dz = center.z - (zone.z + 0.5);
            double reach = zone.radius + radius + 1.0;
            if (dx * dx + dz * dz <= reach * reach) return true;
        }
        return false;
    }

    /**
     * Whether a player is blocked from changing the block at {@code pos}: inside a protected
     * zone, or anywhere in a trial realm while protection is enabled.
     */
    public static boolean blocksPlayer(Level level, Entity entity, BlockPos pos) {
        if (level.isClientSide() || !(entity instanceof Player)) return false;
        // In a trial realm the whole realm is protected while protection is enabled, regardless of
        // zones.
        if (level instanceof ServerLevel server && TrialManager.isRealm(server)) return enabled();
        return isProtected(level, pos);
    }

    /** Whether a mob (other than a master) is denied spawning inside a protected zone. */
    public static boolean deniesSpawn(ServerLevel level, Entity entity) {
        if (!(entity instanceof Mob) || entity instanceof MasterEntity) return false;
        return isProtected(level, entity.getX(), entity.getY(), entity.getZ());
    }

    /** Mod NPCs that are allowed to stay inside zones. */
    public static boolean isResident(Entity entity) {
        return entity instanceof MasterEntity || entity instanceof TenkaichiFighter;
    }

    /** Residents, named, leashed, riding, ridden or owned mobs are kept; the rest are swept. */
    private static boolean keeps(Mob mob) {
        if (isResident(mob) || mob.hasCustomName() || mob.isLeashed()) return true;
        if (mob.isPassenger() || mob.isVehicle()) return true;
        // Tamed mobs with any owner reference are kept.
        return mob instanceof OwnableEntity ownable && ownable.getOwnerReference() != null;
    }

    /** Discards roaming mobs standing inside any zone of this dimension. @return removed count */
    public static int sweep(ServerLevel level) {
        if (!enabled()) return 0;
        int removed = 0;
        // Iterates a copy, so the lock is not held while mobs are discarded.
        for (Zone zone : zones()) {
            if (zone.dimension != level.dimension()) continue;
            for (Mob mob : level.getEntitiesOfClass(Mob.class, zone.bounds(),
                    m -> m.isAlive() && !keeps(m))) {
                // Filters the box results to the cylinder, by feet position.
                if (zone.contains(mob.getX(), mob.getY(), mob.getZ())) {
                    mob.discard();
                    removed++;
                }
            }
        }
        return removed;
    }
}
