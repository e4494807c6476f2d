package com.galvatra.mixin;

import com.galvatra.world.SafeZones;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Spares blocks inside {@link SafeZones} from explosion damage by removing protected
 * positions from the list of exploded positions.
 */
@Mixin(ServerExplosion.class)
public abstract class ServerExplosionMixin {

    /**
     * The level this explosion runs in, passed to SafeZones for each position check.
     */
    @Shadow @Final private ServerLevel level;

    /** Filters the computed positions; the list is only replaced when something was removed. */
    @Inject(method = "calculateExplodedPositions", at = @At("RETURN"), cancellable = true)
    private void galvatra$sparesLandmarks(CallbackInfoReturnable<List<BlockPos>> cir) {
        List<BlockPos> positions = cir.getReturnValue();
        // Returns early when there is nothing to filter or no zones exist, so the usual case
        // allocates nothing.
        if (positions == null || positions.isEmpty() || SafeZones.zones().isEmpty()) return;

        // Presized to the full list, since usually most positions are kept.
        List<BlockPos> kept = new ArrayList<>(positions.size());
        for (BlockPos pos : positions) {
            if (!SafeZones.isProtected(level, pos)) kept.add(pos);
        }
        if (kept.size() != positions.size()) cir.setReturnValue(kept);
    }
}
