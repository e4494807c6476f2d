// Stand-in for Minecraft's HumanoidMobRenderer: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.LivingEntity;

/** Renderer base for humanoid mobs; its static helper fills the humanoid part of a state. */
public abstract class HumanoidMobRenderer<T extends LivingEntity, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends LivingEntityRenderer<T, S, M> {

    protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    /**
     * Fills the humanoid fields. Held items are not drawn here, so the resolver only passes through;
     * crouching, elytra flight and swimming stay off.
     */
    public static void extractHumanoidRenderState(LivingEntity entity, HumanoidRenderState state, float partialTicks,
            ItemModelResolver itemModelResolver) {
        state.isCrouching = false;
        state.isFallFlying = false;
        state.swimAmount = 0.0F;
        state.attackTime = 0.0F;
    }
}
