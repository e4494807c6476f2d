// Stand-in for Minecraft's ServerExplosion: rays from the centre pick the blocks to destroy, then nearby entities are pushed and hurt.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion {
    private static final ResourceKey<DamageType> EXPLOSION_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("explosion"));

    /**
     * Called with the mutable list of blocks about to be destroyed (loaders post their explosion-detonate events
     * here); removing a position spares that block.
     */
    public static final List<BiConsumer<ServerExplosion, List<BlockPos>>> DETONATE_LISTENERS = new CopyOnWriteArrayList<>();

    private final ServerLevel level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final Level.ExplosionInteraction interaction;

    public ServerExplosion(ServerLevel level, Entity source, Vec3 center, float radius, Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.interaction = interaction;
    }

    public ServerLevel level() { return level; }

    public Vec3 center() { return center; }

    public float radius() { return radius; }

    public Entity getDirectSourceEntity() { return source; }

    /** Whether this explosion breaks blocks at all (mob explosions follow the mob griefing rule). */
    public boolean breaksBlocks() {
        return switch (interaction) {
            case NONE, TRIGGER -> false;
            case MOB -> level.getGameRules().get(GameRules.MOB_GRIEFING);
            case BLOCK, TNT -> true;
        };
    }

    /**
     * Casts rays from the centre through the surface of a 16x16x16 grid; each ray loses strength with distance
     * and with the blast resistance of the blocks it passes, and every block it still reaches is listed.
     */
    protected List<BlockPos> calculateExplodedPositions() {
        Set<BlockPos> out = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++)
            for (int j = 0; j < 16; j++)
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float strength = radius * (0.7f + level.random.nextFloat() * 0.6f);
                    double x = center.x, y = center.y, z = center.z;
                    while (strength > 0) {
                        BlockPos pos = BlockPos.containing(x, y, z);
                        if (!level.isInWorldBounds(pos)) break;
                        BlockState state = level.getBlockState(pos);
                        if (!state.isAir()) {
                            strength -= (state.getBlock().getExplosionResistance() + 0.3f) * 0.3f;
                            if (strength > 0 && state.getFluidState().isEmpty() && state.getBlock().defaultDestroyTime() >= 0)
                                out.add(pos);
                        }
                        x += dx * 0.3;
                        y += dy * 0.3;
                        z += dz * 0.3;
                        strength -= 0.22500001f;
                    }
                }
        return new ArrayList<>(out);
    }

    /** Pushes and hurts entities within twice the radius, then removes the exploded blocks. */
    public void explode() {
        hurtEntities();
        if (!breaksBlocks()) return;
        List<BlockPos> positions = new ArrayList<>(calculateExplodedPositions());
        for (BiConsumer<ServerExplosion, List<BlockPos>> listener : DETONATE_LISTENERS) listener.accept(this, positions);
        for (BlockPos pos : positions) level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @SuppressWarnings("unchecked")
    private void hurtEntities() {
        double reach = radius * 2.0;
        AABB box = new AABB(center.x - reach - 1, center.y - reach - 1, center.z - reach - 1,
                center.x + reach + 1, center.y + reach + 1, center.z + reach + 1);
        // Entities are hurt when the data holds the minecraft:explosion damage type; they are pushed either way.
        DamageSource damage = level.registryAccess().<DamageType>lookup(Registries.DAMAGE_TYPE)
                .flatMap(types -> types.get(EXPLOSION_DAMAGE))
                .map(type -> new DamageSource((Holder<DamageType>) type, source, source)).orElse(null);
        for (Entity entity : level.getEntities(null, box)) {
            double dist = Math.sqrt(entity.distanceToSqr(center.x, center.y, center.z)) / reach;
            if (dist > 1.0) continue;
            Vec3 eye = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
            Vec3 away = eye.subtract(center);
            if (away.lengthSqr() < 1.0E-8) continue;
            // Exposure: 1 when the centre of the entity is in plain sight of the blast, else 0.
            Vec3 mid = entity.getBoundingBox().getCenter();
            boolean seen = level.clip(new ClipContext(center, mid, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity))
                    .getType() == HitResult.Type.MISS;
            double impact = (1.0 - dist) * (seen ? 1.0 : 0.0);
            if (impact <= 0) continue;
            if (damage != null && entity instanceof LivingEntity living) {
                living.hurtServer(level, damage, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            }
            entity.setDeltaMovement(entity.getDeltaMovement().add(away.normalize().scale(impact)));
        }
    }
}
