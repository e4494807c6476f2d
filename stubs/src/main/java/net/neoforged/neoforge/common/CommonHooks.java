// Stand-in for the game patches NeoForge makes: posts its damage, death, join-level, dimension and block-break events from the stand-in game's hook lists.
package net.neoforged.neoforge.common;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Installed once, when {@link NeoForge} is first used (the @Mod class's constructor). */
final class CommonHooks implements LivingEntity.Hooks {
    private CommonHooks() {}

    static void install() {
        LivingEntity.HOOKS.add(new CommonHooks());
        // loadedFromDisk is always false here, whereas NeoForge sets it to true for entities that
        // are loaded with their chunk.
        ServerLevel.JOIN_CHECKS.add((level, entity) ->
                !NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level, false)).isCanceled());
        ServerPlayer.LEVEL_CHANGE_LISTENERS.add((player, from, to) ->
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.dimension(), to.dimension())));
        ServerPlayerGameMode.BREAK_CHECKS.add((player, pos, state) ->
                !NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled());
    }

    /** A cancelled event lets nothing through (amount 0). */
    @Override
    public float incomingDamage(LivingEntity entity, ServerLevel level, DamageSource source, float amount) {
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(entity, source, amount));
        return event.isCanceled() ? 0 : event.getAmount();
    }

    @Override
    public void afterDamage(LivingEntity entity, ServerLevel level, DamageSource source, float baseAmount, float dealt, boolean blocked) {
        // The blocked flag and the level are dropped here. NeoForge's LivingDamageEvent.Post
        // carries the whole damage container, including the blocked amounts.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(entity, source, baseAmount, dealt));
    }

    @Override
    public boolean allowDeath(LivingEntity entity, DamageSource source, float amount) {
        return !NeoForge.EVENT_BUS.post(new LivingDeathEvent(entity, source)).isCanceled();
    }
}
