package com.galvatra.client.render;

import com.galvatra.Tenkaichi;
import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.client.anim.PoseApplier;
import com.galvatra.config.ClientConfig;
import com.galvatra.config.ConfigManager;
import com.galvatra.item.Outfits;
import com.galvatra.player.HairStyle;
import com.galvatra.race.Race;
import com.galvatra.race.RacePassive;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Every layer we attach to the player renderer.
 */
public final class TenkaichiLayers {
	public static final Identifier HAIR_TEXTURE = Tenkaichi.id("textures/entity/hair.png");
	public static final Identifier TAIL_TEXTURE = Tenkaichi.id("textures/entity/tail.png");
	public static final Identifier AURA_TEXTURE = Tenkaichi.id("textures/entity/aura_swirl.png");
	public static final Identifier GEM_TEXTURE = Tenkaichi.id("textures/entity/gem.png");
	public static final Identifier FEATURE_TEXTURE = Tenkaichi.id("textures/entity/feature.png");
	public static final Identifier THICK_TAIL_TEXTURE = Tenkaichi.id("textures/entity/thick_tail.png");
	public static final Identifier ARMOR_PAD_TEXTURE = Tenkaichi.id("textures/entity/armor_pad.png");

	private TenkaichiLayers() {}

	public static List<RenderLayer<AvatarRenderState, PlayerModel>> create(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet models) {
		// Layers submit in this list order.
		return List.of(
				new BustLayer(parent, models),
				new OutfitLayer(parent, models),
				new TailLayer(parent, models),
				new FeatureLayer(parent, models),
				new GearLayer(parent, models),
				new HairLayer(parent, models),
				new AuraLayer(parent, models));
	}

	/** The visual of the rendered entity, or null when there is no level, no entity or it isn't created yet. */
	public static @Nullable EntityVisual visual(AvatarRenderState state) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null) {
			return null;
		}
		// The entity may be gone since the state was extracted, and then no visual is returned.
		Entity entity = mc.level.getEntity(state.id);
		if (entity == null) {
			return null;
		}
		EntityVisual visual = ClientState.forEntity(entity);
		return visual.created ? visual : null;
	}

	/**
	 * A player model with the optional {@code mane_root} group resolved, so the mane can be animated
	 * when the baked layer has one.
	 */
	public static final class HairModel extends PlayerModel {
		private final ModelPart mane;

		public HairModel(ModelPart root) {
			super(root, false); // no slim arms
			ModelPart found = null;
			try {
				// getChild throws NoSuchElementException for a missing child. A layer without
				// head/mane_root leaves mane null.
				found = root.getChild("head").getChild("mane_root");
			} catch (NoSuchElementException ignored) {
				// no mane group to animate
			}
			this.mane = found;
		}

		@Override
		public void setupAnim(AvatarRenderState state) {
			super.setupAnim(state);
			// The sway is ±0.03 rad with a period of about 78.5 ticks.
			if (mane != null) {
				// The mane is a child of the head: cancel the head's rotation so it stays upright,
				// with a small breathing sway.
				mane.xRot = -head.xRot
						+ (float) Math.sin(state.ageInTicks * 0.08F) * 0.03F;
				mane.zRot = -head.zRot;
			}
		}
	}

	/**
	 * A segment tail that sways behind the wearer.
	 *
	 * <p>{@code sway} scales how strongly the segments swing and how far movement drags them back.
	 */
	public static final class TailModel extends PlayerModel {
		private final ModelPart[] segments;
		private final float sway;

		public TailModel(ModelPart root, int count, float sway) {
			super(root, false);
			this.segments = new ModelPart[count];
			this.sway = sway;
			// Each tail_i is a child of tail_(i-1), so rotations add up along the chain. count
			// must not exceed the baked chain depth, or getChild throws while building.
			ModelPart current = root.getChild("body");
			for (int i = 0; i < segments.length; i++) {
				current = current.getChild("tail_" + i);
				segments[i] = current;
			}
		}

		@Override
		public void setupAnim(AvatarRenderState state) {
			super.setupAnim(state);
			float age = state.ageInTicks;
			// Movement pitches every segment back, growing with the walk animation speed.
			float speed = Math.min(1.0F, state.walkAnimationSpeed);
			for (int i = 0; i < segments.length; i++) {
				ModelPart part = segments[i];
				// Amplitude grows from 0.12 * sway at segment 0 to 0.40 * sway at segment 7. The
				// 0.65 rad phase step per segment makes the swing travel down the tail.
				part.zRot = (float) Math.sin(age * 0.11F + i * 0.65F) * (0.12F + i * 0.04F) * sway;
				// The pitch is added to whatever the part already has, while zRot is replaced.
				// Because the segments nest, the drag adds up: at full speed with sway 1, eight
				// segments tip 0.96 rad beyond the sine.
				part.xRot += ((float) Math.sin(age * 0.07F + i * 0.4F) * 0.06F
						+ speed * 0.12F) * sway;
			}
		}
	}

	static final class HairLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
		private final Map<HairStyle, HairModel> models = new EnumMap<>(HairStyle.class);

		HairLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet set) {
			super(parent);
			TenkaichiModels.HAIR.forEach((style, layer) -> models.put(style, new HairModel(set.bakeLayer(layer))));
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
			try {
				if (state.isInvisible) {
					return;
				}
				EntityVisual visual = visual(state);
				if (visual == null) {
					return;
				}
				HairStyle style = visual.hairStyle();
				HairModel model = models.get(style);
				if (model == null) {
					return;
				}
				// OR-ing 0xFF000000 forces full alpha whatever the top byte of hairColor holds.
				int color = 0xFF000000 | visual.hairColor();
				// 0x00F000F0 is the maximum packed block and sky light, so glowing hair ignores
				// surrounding darkness.
				int useLight = visual.hairGlow() ? 0x00F000F0 : light; // fullbright glow styles
				collector.submitModel(model, state, poseStack, RenderTypes.entityCutout(HAIR_TEXTURE), useLight, OverlayTexture.NO_OVERLAY, color, null, state.outlineColor);
			} catch (RuntimeException error) {
				// Errors are reported here instead of leaving this layer's submit.
				RenderGuard.report("hair", error);
			}
		}
	}

	static final class TailLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
		private final TailModel model;
		private final TailModel thick;
		private final TailModel stinger;

		TailLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet set) {
			super(parent);
			// The counts must match the segment depth of each baked layer.
			this.model = new TailModel(set.bakeLayer(TenkaichiModels.TAIL), TenkaichiModels.TAIL_SEGMENTS, 1.0F);
			this.thick = new TailModel(set.bakeLayer(TenkaichiModels.THICK_TAIL), TenkaichiModels.THICK_TAIL_SEGMENTS, 0.6F);
			this.stinger = new TailModel(set.bakeLayer(TenkaichiModels.STINGER_TAIL), TenkaichiModels.THICK_TAIL_SEGMENTS, 0.5F);
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
			try {
				if (state.isInvisible) {
					return;
				}
				EntityVisual visual = visual(state);
				if (visual == null) {
					return;
				}
				Race race = visual.race;
				// A cat tail takes precedence over every race tail.
				if (visual.cat) {
					collector.submitModel(model, state, poseStack, RenderTypes.entityCutout(TAIL_TEXTURE), light, OverlayTexture.NO_OVERLAY, 0xFFF4F1EA, null, state.outlineColor);
					return;
				}
				// FRIEZA_RACE always gets the thick tail, without checking appearance.tail.
				if (race == Race.FRIEZA_RACE || (race == Race.BIO_ANDROID && visual.appearance.tail)) {
					int skin = visual.appearance.skinColor;
					int color = 0xFF000000 | (race == Race.BIO_ANDROID ? EntityVisual.mix(skin, visual.appearance.featureColor, 0.25F) : skin);
					TailModel tail = race == Race.BIO_ANDROID ? stinger : thick;
					collector.submitModel(tail, state, poseStack, RenderTypes.entityCutout(THICK_TAIL_TEXTURE), light, OverlayTexture.NO_OVERLAY, color, null, state.outlineColor);
					return;
				}
				// The ordinary tail needs the tail flag, the TAIL passive and hair, all three.
				if (!visual.appearance.tail || !race.has(RacePassive.TAIL) || !race.hasHair()) {
					return;
				}
				// With no form it uses the fixed colour 0x5A3418; with a form it takes the hair
				// colour.
				int color = 0xFF000000 | (visual.formDefinition() == null ? 0x5A3418 : visual.hairColor());
				collector.submitModel(model, state, poseStack, RenderTypes.entityCutout(TAIL_TEXTURE), light, OverlayTexture.NO_OVERLAY, color, null, state.outlineColor);
			} catch (RuntimeException error) {
				RenderGuard.report("tail", error);
			}
		}
	}

	static final class FeatureLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
		private final Map<Race, Map<TenkaichiModels.FeatureTint, HairModel>> models = new EnumMap<>(Race.class);

		FeatureLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet set) {
			super(parent);
			TenkaichiModels.FEATURES.forEach((race, byTint) -> {
				Map<TenkaichiModels.FeatureTint, HairModel> baked = new EnumMap<>(TenkaichiModels.FeatureTint.class);
				byTint.forEach((tint, location) -> baked.put(tint, new HairModel(set.bakeLayer(location))));
				this.models.put(race, baked);
			});
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
			try {
				if (state.isInvisible) {
					return;
				}
				EntityVisual visual = visual(state);
				if (visual == null) {
					return;
				}
				if (visual.appearance.useOwnSkin) {
					return; // their own texture is the entire look
				}
				Map<TenkaichiModels.FeatureTint, HairModel> byTint = models.get(visual.race);
				if (byTint == null) {
					return;
				}
				// Body-only pieces draw only under outfit 3.
				boolean natural = visual.appearance.outfit == 3;
				byTint.forEach((tint, model) -> {
					// Body-only tints are skipped unless outfit is 3.
					if (tint.bodyOnly() && !natural) {
						return;
					}
					// This switch must cover every FeatureTint constant; a new constant without a
					// case fails to compile.
					int color = switch (tint) {
						case SKIN -> visual.appearance.skinColor;
						case ACCENT, GEM, BODY_GEM -> visual.appearance.featureColor;
						case HORN -> visual.race == Race.FRIEZA_RACE ? 0x2A2430 : visual.appearance.featureColor;
						case PLATE, BODY_PLATE -> visual.race == Race.BIO_ANDROID
								? carapaceColor(visual.appearance.featureColor)
								: plateColor(visual.appearance.skinColor);
					};
					Identifier texture = tint.gem() ? GEM_TEXTURE : FEATURE_TEXTURE;
					collector.submitModel(model, state, poseStack, RenderTypes.entityCutout(texture), light, OverlayTexture.NO_OVERLAY, 0xFF000000 | color, null, state.outlineColor);
				});
			} catch (RuntimeException error) {
				RenderGuard.report("feature", error);
			}
		}
	}

	/** Plate tint: a pale base lightly mixed toward the skin colour. */
	public static int plateColor(int skin) {
		return EntityVisual.mix(0xF6F4F8, skin, 0.12F);
	}

	/** Bio-Android carapace tint: a dark base mixed toward the feature colour. */
	public static int carapaceColor(int feature) {
		return EntityVisual.mix(0x1A1C16, feature, 0.35F);
	}

	/**
	 * The per-piece outfit spec {@link CustomSkins#outfitTexture} paints: style, primary and
	 * secondary colour for chest, legs and feet, with a style of -1 for a bare piece. Players read
	 * their equipment slots; other entities and previews read the appearance.
	 */
	public static int[] outfitSpec(AvatarRenderState state, EntityVisual visual) {
		// Three ints per piece, in the order chest, legs, feet: style at piece * 3, then primary,
		// then secondary. Style -1 means bare.
		int[] spec = {-1, 0, 0, -1, 0, 0, -1, 0, 0};
		Minecraft mc = Minecraft.getInstance();
		Entity entity = mc.level == null ? null : mc.level.getEntity(state.id);
		// A null entity (no level, or not found) also reads from the appearance. So does a player
		// who is previewing.
		boolean fromAppearance = !(entity instanceof Player)
				|| visual.previewing;
		if (fromAppearance) {
			int style = visual.appearance.outfit;
			// Only styles 0 to 2 dress the pieces; outfit 3 and anything else leave all three
			// bare.
			if (style >= 0 && style < 3) {
				for (int piece = 0; piece < 3; piece++) {
					spec[piece * 3] = style;
					spec[piece * 3 + 1] = visual.appearance.outfitPrimary;
					spec[piece * 3 + 2] = visual.appearance.outfitSecondary;
				}
			}
			return spec;
		}
		if (entity instanceof LivingEntity living) {
			ItemStack[] stacks = {
					living.getItemBySlot(EquipmentSlot.CHEST),
					living.getItemBySlot(EquipmentSlot.LEGS),
					living.getItemBySlot(EquipmentSlot.FEET)};
			for (int piece = 0; piece < 3; piece++) {
				// A negative style leaves that piece bare. The appearance colours are only
				// fallbacks for stacks that carry none.
				int style = Outfits.style(stacks[piece], piece);
				if (style < 0) {
					continue;
				}
				spec[piece * 3] = style;
				spec[piece * 3 + 1] = Outfits.primary(stacks[piece], visual.appearance.outfitPrimary);
				spec[piece * 3 + 2] = Outfits.secondary(stacks[piece], visual.appearance.outfitSecondary);
			}
		}
		return spec;
	}

	/** True when at least one piece wears a style. */
	static boolean hasOutfit(int[] spec) {
		// These checks read the style slot of each piece: chest, legs and feet.
		return spec[0] >= 0 || spec[3] >= 0 || spec[6] >= 0;
	}

	/**
	 * The bust torso mesh, drawn with the composed custom skin when the appearance uses
	 * presentation 1.
	 */
	static final class BustLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
		private final HairModel model;

		BustLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet set) {
			super(parent);
			this.model = new HairModel(set.bakeLayer(TenkaichiModels.BUST));
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
			try {
				if (state.isInvisible) {
					return;
				}
				EntityVisual visual = visual(state);
				// Drawn only for presentation 1, and never with the player's own skin.
				if (visual == null || visual.appearance.useOwnSkin || visual.appearance.presentation != 1) {
					return;
				}
				Identifier skin = CustomSkins.textureFor(visual.race, visual.appearance,
						visual.eyeColor(), visual.hairColor());
				collector.submitModel(model, state, poseStack, RenderTypes.entityCutout(skin), light, OverlayTexture.NO_OVERLAY,
						0xFFFFFFFF, null, state.outlineColor);
			} catch (RuntimeException error) {
				RenderGuard.report("bust", error);
			}
		}
	}

	/**
	 * The recolored outfit pieces. With presentation 1 and a torso style worn it uses the
	 * {@link TenkaichiModels#OUTFIT_FEMININE} mesh instead of {@link TenkaichiModels#OUTFIT}.
	 */
	static final class OutfitLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
		private final HairModel model;
		private final HairModel feminine;

		OutfitLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet set) {
			super(parent);
			this.model = new HairModel(set.bakeLayer(TenkaichiModels.OUTFIT));
			this.feminine = new HairModel(set.bakeLayer(TenkaichiModels.OUTFIT_FEMININE));
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
			try {
				if (state.isInvisible) {
					return;
				}
				EntityVisual visual = visual(state);
				if (visual == null) {
					return;
				}
				if (visual.appearance.useOwnSkin) {
					return; // their own texture is the entire look — no recolored overlay
				}
				int[] spec = outfitSpec(state, visual);
				if (!hasOutfit(spec)) {
					return; // every piece is bare
				}
				Identifier texture = CustomSkins.outfitTexture(visual.race, visual.appearance, spec);
				// The feminine mesh needs a chest style. Legs or feet alone use the regular mesh.
				boolean girl = visual.appearance.presentation == 1 && spec[0] >= 0;
				collector.submitModel(girl ? feminine : model, state, poseStack, RenderTypes.entityCutout(texture), light, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF, null, state.outlineColor);
			} catch (RuntimeException error) {
				RenderGuard.report("outfit_layer", error);
			}
		}
	}

	/** Shoulder pads, beard, and the cat ears/muzzle. */
	static final class GearLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
		private final HairModel pads;
		private final HairModel beard;
		private final HairModel cat;
		private final HairModel catNose;

		GearLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet set) {
			super(parent);
			this.pads = new HairModel(set.bakeLayer(TenkaichiModels.SHOULDER_PADS));
			this.beard = new HairModel(set.bakeLayer(TenkaichiModels.BEARD));
			this.cat = new HairModel(set.bakeLayer(TenkaichiModels.CAT_FEATURES));
			this.catNose = new HairModel(set.bakeLayer(TenkaichiModels.CAT_NOSE));
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
			try {
				if (state.isInvisible) {
					return;
				}
				EntityVisual visual = visual(state);
				if (visual == null) {
					return;
				}
				// shoulder pads for outfit 1
				if (visual.appearance.outfit == 1 && !visual.appearance.useOwnSkin) {
					collector.submitModel(this.pads, state, poseStack, RenderTypes.entityCutout(ARMOR_PAD_TEXTURE), light, OverlayTexture.NO_OVERLAY, 0xFFEDE7D6, null, state.outlineColor);
				}
				// Unlike the pads, the beard and the cat pieces still draw over the player's own
				// skin.
				if (visual.beard) {
					collector.submitModel(this.beard, state, poseStack, RenderTypes.entityCutout(HAIR_TEXTURE), light, OverlayTexture.NO_OVERLAY, 0xFFEDEDED, null, state.outlineColor);
				}
				if (visual.cat) {
					int furColor = 0xFFF6F3EC;
					collector.submitModel(this.cat, state, poseStack, RenderTypes.entityCutout(HAIR_TEXTURE), light, OverlayTexture.NO_OVERLAY, furColor, null, state.outlineColor);
					collector.submitModel(this.catNose, state, poseStack, RenderTypes.entityCutout(HAIR_TEXTURE), light, OverlayTexture.NO_OVERLAY, 0xFFE68FA6, null, state.outlineColor);
				}
			} catch (RuntimeException error) {
				RenderGuard.report("gear", error);
			}
		}
	}

	/**
	 * The aura: a shell of flame tongues around the body in the aura colours, drawn as custom
	 * geometry with the aura render type.
	 */
	static final class AuraLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
		AuraLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, EntityModelSet set) {
			super(parent);
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state, float yRot, float xRot) {
			// There is no isInvisible check here, so invisible entities still get their aura.
			try {
				EntityVisual visual = visual(state);
				if (visual == null) {
					return;
				}
				// Blends the previous and current tick aura by the partial tick so the level
				// changes smoothly between ticks.
				float level = visual.auraO + (visual.aura - visual.auraO) * PoseApplier.partial();
				if (level < 0.02F) {
					return;
				}
				// First person: hidden on our own avatar unless the config keeps it
				Minecraft mc = Minecraft.getInstance();
				// Only the viewer's own avatar is hidden; other entities still draw their aura in
				// first person.
				if (mc.player != null && state.id == mc.player.getId()
						&& mc.options.getCameraType().isFirstPerson()
						&& !ConfigManager.client().auraInFirstPerson) {
					return;
				}
				int primary = visual.auraColor();
				int secondary = visual.auraSecondary();
				float time = state.ageInTicks;
				ClientConfig.Quality quality = ConfigManager.client().quality();
				float scale = visual.auraScale();
				// a stable per-entity seed so each entity's fire animates on its own
				long seed = state.id * 31L;
				// The seed depends only on the entity id, so each entity's flame pattern stays the
				// same from frame to frame.
				collector.order(2).submitCustomGeometry(poseStack, TenkaichiRenderTypes.aura(), (pose, consumer) -> AuraMesh.flames(
						pose.pose(), consumer, quality.auraFlames, quality.auraLayers, level, scale, time, primary, secondary, seed));
			} catch (RuntimeException error) {
				RenderGuard.report("aura", error);
			}
		}

		/** Packs an alpha (0..1, clamped) with an RGB colour into ARGB. */
		static int argb(float a, int rgb) {
			// Example: a = 0.5 gives round(127.5) = 128, so alpha 0x80. Values outside 0..1 clamp
			// to 0 or 255.
			int alpha = Math.max(0, Math.min(255, Math.round(a * 255.0F)));
			return (alpha << 24) | (rgb & 0xFFFFFF);
		}
	}

	/**
	 * The aura as a flame shell: upright tongues of fire around the body, in stacked shells that
	 * step outward. Each tongue is a camera-facing strip whose colour runs from primary toward
	 * secondary and whose alpha fades at the ends and edges.
	 */
	public static final class AuraMesh {
		private AuraMesh() {}

		/**
		 * Emits {@code max(8, flames + 6)} tongues per shell over {@code max(2, layers + 1)} shells,
		 * each tongue in 12 segments.
		 */
		public static void flames(Matrix4fc pose, VertexConsumer consumer, int flames, int layers, float level, float scale, float time, int primary, int secondary, long seed) {
			// The cap stops auras above 1.25 from growing taller or brighter. For example, flames
			// 0 and layers 0 still give 8 tongues in 2 shells.
			float intensity = Math.min(1.25F, level);
			int segments = 12;
			int count = Math.max(8, flames + 6);
			int shells = Math.max(2, layers + 1);
			// The pose carries this mesh into camera space, so sending the origin back through its
			// inverse gives the camera position in the mesh's own coordinates. The tongues below
			// face the camera using it.
			Matrix4f inverse = new Matrix4f(pose).invert();
			Vector3f cam = inverse.transformPosition(new Vector3f());
			for (int layer = 0; layer < shells; layer++) {
				float layerScale = 1.0F + layer * 0.16F; // shells step out from the body
				float layerAlpha = (0.34F - layer * 0.06F) * intensity; // outer shells are fainter
				// Shell alpha drops 0.06 per shell. At intensity 1, shell 5 gets 0.04 and shell 6
				// goes negative, so at most shells 0 to 5 ever draw, whatever the quality asks. At
				// level 0.02 even shell 0 gets 0.0068 and nothing draws.
				if (layerAlpha <= 0.01F) {
					continue; // this shell is too faint to draw
				}
				// Java's % keeps the sign, so a negative seed gives phases in (-1, 0] instead of
				// [0, 1). The half-index angle offset puts each odd shell's tongues between those
				// of the shell inside it. Shells turn at 0.010 + 0.004 * layer radians per tick.
				for (int i = 0; i < count; i++) {
					// stable per-flame phase from the entity seed
					float phase = ((seed + i * 977L + layer * 131L) % 1000L) / 1000.0F;
					// shells rotate at different rates
					double angle = (Math.PI * 2 * (i + layer * 0.5)) / count
							+ time * (0.010 + layer * 0.004) + phase * 0.6;
					float flicker = 0.85F + 0.15F * (float) Math.sin(time * 0.3F + phase * 11.0F);
					// Example with intensity 1, scale 1, shell 0 and flicker 1: height is 2.9, so
					// the strip runs from y 1.75 to -1.15.
					float height = (2.15F + intensity * 0.75F) * scale * (0.9F + layer * 0.08F) * flicker;
					float width = (0.42F + phase * 0.12F) * scale * layerScale;
					float bottom = 1.75F * scale;
					double cos = Math.cos(angle);
					double sin = Math.sin(angle);
					// horizontal tangent facing the camera, taken at this tongue's base
					double bx = cam.z() - sin * 0.5;
					// (bx, bz) is the horizontal direction from a point at radius 0.5 on this
					// tongue's angle toward the camera, turned 90 degrees.
					double bz = -(cam.x() - cos * 0.5);
					double blen = Math.sqrt(bx * bx + bz * bz);
					// When the camera is within 0.001 of straight above or below that point, the
					// direction is useless, so the tongue falls back to the circle tangent (-sin,
					// cos).
					double tx = blen > 0.001 ? bx / blen : -sin;
					double tz = blen > 0.001 ? bz / blen : cos;
					for (int s = 0; s < segments; s++) {
						float t0 = s / (float) segments;
						float t1 = (s + 1) / (float) segments;
						float y0 = bottom - height * t0;
						float y1 = bottom - height * t1;
						float r0 = radius(t0, scale, layerScale);
						float r1 = radius(t1, scale, layerScale);
						// sideways wave that grows toward the tip
						float wave0 = (float) Math.sin(time * 0.22F + phase * 9.0F + t0 * 4.0F) * 0.07F * scale * t0;
						float wave1 = (float) Math.sin(time * 0.22F + phase * 9.0F + t1 * 4.0F) * 0.07F * scale * t1;
						// the strip narrows toward the tip
						float w0 = width * profile(t0);
						float w1 = width * profile(t1);
						float a0 = layerAlpha * fade(t0);
						float a1 = layerAlpha * fade(t1);
						// t never passes 1 and is scaled by 0.8, so even the tip only reaches 80%
						// of the way toward secondary.
						int c0 = lerp(primary, secondary, t0 * 0.8F);
						int c1 = lerp(primary, secondary, t1 * 0.8F);
						float cx0 = (float) (cos * r0 + tx * wave0);
						float cz0 = (float) (sin * r0 + tz * wave0);
						float cx1 = (float) (cos * r1 + tx * wave1);
						float cz1 = (float) (sin * r1 + tz * wave1);
						softQuad(pose, consumer,
								cx0, y0, cz0, cx1, y1, cz1,
								(float) tx * w0, (float) tz * w0, (float) tx * w1, (float) tz * w1,
								c0, a0, c1, a1);
					}
				}
			}
		}

		/**
		 * Distance of a tongue from the body axis along its length: swelling quickly, then
		 * tapering slightly toward the tip.
		 */
		private static float radius(float t, float scale, float layerScale) {
			// The swell is complete at t = 0.625. At the tip the radius is (0.42 + 0.18) * 0.70 =
			// 0.42, the same as at the base.
			float belly = (float) Math.sin(Math.min(1.0F, t * 1.6F) * Math.PI * 0.5);
			float taper = 1.0F - t * t * 0.30F;
			return (0.42F + belly * 0.18F) * taper * scale * layerScale;
		}

		/** Width factor along the tongue: narrowing toward the tip, with a quick swell near the base. */
		private static float profile(float t) {
			// Gives 0.6 at the base, about 0.73 at t = 1/3, and 0.2 at the tip.
			float base = 1.0F - t * 0.8F;
			float wobble = 0.6F + 0.4F * (float) Math.sin(Math.min(1.0F, t * 3.0F) * Math.PI * 0.5);
			return base * wobble;
		}

		/** Alpha envelope along the flame: zero at the base, swelling in the middle, fading at the tip. */
		private static float fade(float t) {
			// The alpha is 0 at t = 0. t * 1.05 reaches 1 near t = 0.952, so the tip fades to
			// almost 0 as well. At t = 0.5 it is about 0.85.
			float bell = (float) Math.pow(Math.sin(Math.PI * Math.min(1.0F, t * 1.05F)), 0.6);
			return bell * (1.0F - 0.3F * t);
		}

		/** A flame segment as two halves that fade from the solid centre line to transparent edges. */
		static void softQuad(Matrix4fc pose, VertexConsumer consumer, float cx0, float y0, float cz0, float cx1, float y1, float cz1,
				float ox0, float oz0, float ox1, float oz1, int c0, float a0, int c1, float a1) {
			// Both halves share the centre line, so the strip has full alpha there and none at
			// either outer edge.
			quad(pose, consumer, cx0 - ox0, y0, cz0 - oz0, cx0, y0, cz0, cx1, y1, cz1, cx1 - ox1, y1, cz1 - oz1,
					c0, 0.0F, a0, c1, 0.0F, a1); // left half: transparent outside, solid at the centre
			quad(pose, consumer, cx0, y0, cz0, cx0 + ox0, y0, cz0 + oz0, cx1 + ox1, y1, cz1 + oz1, cx1, y1, cz1,
					c0, a0, 0.0F, c1, a1, 0.0F); // right half: solid at the centre, transparent outside
		}

		/** One quad drawn with both windings, with separate left/right alpha at each end. */
		static void quad(Matrix4fc pose, VertexConsumer consumer, float x0, float y0, float z0, float x1, float y1, float z1,
				float x2, float y2, float z2, float x3, float y3, float z3, int c0, float a0l, float a0r, int c1, float a1l, float a1r) {
			// Each quad is emitted in both windings so the strip shows from either side. A segment
			// is 2 halves of 8 vertices, so 16 vertices; a tongue is 192; the minimum of 8 tongues
			// in 2 shells is 3,072 vertices.
			vertex(pose, consumer, x0, y0, z0, c0, a0l);
			vertex(pose, consumer, x1, y1, z1, c0, a0r);
			vertex(pose, consumer, x2, y2, z2, c1, a1r);
			vertex(pose, consumer, x3, y3, z3, c1, a1l);
			vertex(pose, consumer, x3, y3, z3, c1, a1l);
			vertex(pose, consumer, x2, y2, z2, c1, a1r);
			vertex(pose, consumer, x1, y1, z1, c0, a0r);
			vertex(pose, consumer, x0, y0, z0, c0, a0l);
		}

		static int lerp(int a, int b, float t) {
			// t is clamped so mix never receives a weight outside 0..1.
			return EntityVisual.mix(a, b, Math.max(0.0F, Math.min(1.0F, t)));
		}

		static void vertex(Matrix4fc pose, VertexConsumer consumer, float x, float y, float z, int rgb, float alpha) {
			// Only the low 24 bits of rgb are read, so any alpha byte in it is ignored.
			consumer.addVertex(pose, x, y, z).setColor(
					((rgb >> 16) & 0xFF) / 255.0F,
					((rgb >> 8) & 0xFF) / 255.0F,
					(rgb & 0xFF) / 255.0F,
					Math.max(0.0F, Math.min(1.0F, alpha)));
		}
	}
}
