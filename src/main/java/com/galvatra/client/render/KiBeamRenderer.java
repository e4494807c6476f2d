/*
 * Draws a ki beam entity as layered energy geometry. Each frame, extractRenderState copies the
 * entity's length, radius, direction, colours, state, time and spiral flag into a State. submit
 * reads only that snapshot and queues the mesh on the aura render type. Beams whose technique
 * style is the special beam cannon get a thinner core plus a spiral wrapped around it. Exceptions
 * from queuing are reported through RenderGuard instead of being thrown.
 */
package com.galvatra.client.render;

import com.galvatra.config.ConfigManager;
import com.galvatra.entity.KiBeamEntity;
import com.galvatra.ki.SkillStyle;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KiBeamRenderer extends EntityRenderer<KiBeamEntity, KiBeamRenderer.State> {
	public KiBeamRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(final KiBeamEntity entity, final State state, final float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		// Blends the previous and current client lengths by partialTicks so the beam grows
		// smoothly between ticks; for example, 10 and 14 at 0.25 give 11.
		state.length = entity.clientLengthO + (entity.clientLength - entity.clientLengthO) * partialTicks;
		state.radius = entity.radius();
		state.direction = entity.direction();
		state.core = entity.coreColor();
		state.glow = entity.glowColor();
		state.beamState = entity.state();
		// Continuous time in ticks; EnergyMesh uses it for animation.
		state.time = entity.tickCount + partialTicks;
		state.spiral = SkillStyle.of(entity.techniqueId()) == SkillStyle.SPECIAL_BEAM_CANNON;
	}

	@Override
	protected AABB getBoundingBoxForCulling(final KiBeamEntity entity, final float partialTicks) {
		// The culling box spans the longer of the drawn length and the entity's own length.
		final Vec3 start = entity.position();
		final Vec3 end = start.add(entity.direction().scale(Math.max(entity.clientLength, entity.length())));
		// The box from start to end has no thickness across the beam, so it is widened by three
		// radii plus one block; a radius of 0.5 widens it by 2.5 on every side.
		return new AABB(start, end).inflate(entity.radius() * 3.0 + 1.0);
	}

	@Override
	public void submit(final State state, final PoseStack poseStack, final SubmitNodeCollector collector,
		final CameraRenderState camera) {
		try {
			// A fading beam draws at 0.45 fade and every other state at full strength.
			final float fade = state.beamState == KiBeamEntity.STATE_FADING ? 0.45F : 1.0F;
			final boolean clashing = state.beamState == KiBeamEntity.STATE_CLASHING;
			// The configured aura layer count is passed to the mesh as its quality.
			final int quality = ConfigManager.client().quality().auraLayers;
			collector.submitCustomGeometry(
				poseStack,
				TenkaichiRenderTypes.aura(),
				(pose, buffer) -> {
					EnergyMesh.beam(
						pose.pose(), buffer, state.direction, state.length,
						state.spiral ? state.radius * 0.4F : state.radius,
						state.core, state.glow, state.time, fade, clashing, quality
					);
					if (state.spiral) {
						EnergyMesh.spiral(pose.pose(), buffer, state.direction, state.length, state.radius,
							state.glow, state.time, fade
						);
					}
				}
			);
		} catch (RuntimeException e) {
			RenderGuard.report("ki_beam", e);
		}
		// Outside the try, so the base entity rendering still runs when the beam geometry fails.
		super.submit(state, poseStack, collector, camera);
	}

	public static class State extends EntityRenderState {
		public float length;
		public float radius;
		public boolean spiral;
		/**
		 * Defaults to +Z so a state that has not been filled yet still has a usable direction.
		 */
		public Vec3 direction = new Vec3(0, 0, 1);
		public int core;
		public int glow;
		public byte beamState;
		public float time;
	}
}
