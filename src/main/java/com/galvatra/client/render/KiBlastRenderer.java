/*
 * Renders a ki blast as a glowing orb. extractRenderState snapshots the blast's colour, size,
 * reversed velocity and time into a State, and submit queues EnergyMesh.orb on the shared aura
 * render type. Queuing errors are reported through RenderGuard, and base entity rendering still
 * follows.
 */
package com.galvatra.client.render;

import com.galvatra.entity.KiBlastEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the blast as an orb with a white core and the blast's colour.
 */
public class KiBlastRenderer extends EntityRenderer<KiBlastEntity, KiBlastRenderer.State> {
	public KiBlastRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(final KiBlastEntity entity, final State state, final float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		state.color = entity.color();
		state.size = entity.size();
		// The velocity is negated so it points back along the path, for example (0, 0, 2) becomes
		// (0, 0, -2).
		state.motion = entity.getDeltaMovement().scale(-1.0D);
		state.time = entity.tickCount + partialTicks;
	}

	@Override
	public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector,
		final CameraRenderState camera) {
		try {
			collector.submitCustomGeometry(
				poseStack,
				TenkaichiRenderTypes.aura(),
				(pose, buffer) -> EnergyMesh.orb(
					pose.pose(), buffer, new Vec3(0.0D, state.size, 0.0D), state.size,
					0xFFFFFF, state.color, state.motion, state.time
				)
			);
		} catch (RuntimeException e) {
			RenderGuard.report("ki_blast", e);
		}
		// Runs after the try, so base rendering continues even if the orb failed.
		super.submit(state, poseStack, collector, camera);
	}

	public static class State extends EntityRenderState {
		public int color;
		public float size;
		/**
		 * Zero until the first extract, so the mesh never receives a null motion.
		 */
		public Vec3 motion = Vec3.ZERO;
		public float time;
	}
}
