/*
 * Changes how player avatars are drawn. It swaps the skin texture, turns on the outer skin layers,
 * and for the local player's first-person hand it swaps the texture, forces the sleeve and draws
 * an outfit overlay. It also adds a body transform after vanilla rotations and a width-only scale
 * for build. Each hook reads the player's `EntityVisual` and leaves vanilla behaviour alone when
 * it is null or the appearance wants the player's own skin. The outfit arm model is one static
 * field shared by every call. Most hooks catch `RuntimeException` and report it to `RenderGuard`,
 * so a failure falls back to vanilla rendering.
 */
package com.galvatra.mixin.client;

import com.galvatra.client.ClientState;
import com.galvatra.client.EntityVisual;
import com.galvatra.client.anim.PoseApplier;
import com.galvatra.client.render.CustomSkins;
import com.galvatra.client.render.RenderGuard;
import com.galvatra.client.render.TenkaichiLayers;
import com.galvatra.client.render.TenkaichiModels;
import com.galvatra.item.Outfits;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Custom skin, outfit and body visuals for player avatars. */
@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    /** Build multiplier indexed by clamped {@code appearance.build}. */
    private static final float[] BUILD_WIDTH = {0.93f, 1.0f, 1.09f};

    /** Custom skin per player. */
    @Inject(method = "getTextureLocation(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;)Lnet/minecraft/resources/Identifier;",
            at = @At("HEAD"), cancellable = true)
    private void galvatra$customSkin(AvatarRenderState state, CallbackInfoReturnable<Identifier> cir) {
        try {
            EntityVisual v = TenkaichiLayers.visual(state);
            // Setting a return value at HEAD of a cancellable inject skips vanilla's texture
            // lookup. When no value is set, vanilla picks the skin as usual.
            if (v != null && !v.appearance.useOwnSkin)
                cir.setReturnValue(CustomSkins.textureFor(v.race, v.appearance, v.eyeColor(), v.hairColor()));
        } catch (RuntimeException e) { RenderGuard.report("skin", e); }
    }

    /** Show all outer layers (hat, jacket, sleeves, pants) for custom-skinned players. */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
            at = @At("TAIL"))
    private void galvatra$outfitLayers(Avatar avatar,
                                          AvatarRenderState state, float partial, CallbackInfo ci) {
        try {
            EntityVisual v = TenkaichiLayers.visual(state);
            // Vanilla's extracted show flags stay as they are for players without a custom skin.
            if (v == null || v.appearance.useOwnSkin) return;
            state.showHat = true;
            state.showJacket = true;
            state.showLeftPants = true;
            state.showRightPants = true;
            state.showLeftSleeve = true;
            state.showRightSleeve = true;
        } catch (RuntimeException e) { RenderGuard.report("outfit", e); }
    }

    /** Outfit model used for the first-person arm, baked on first use. */
    private static ModelPart galvatra$outfitModel;

    /** The local player's custom-skin visual, or null (vanilla skin wanted). */
    private static EntityVisual galvatra$localCustomVisual() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;
        EntityVisual v = ClientState.forEntity(mc.player);
        // Null for a player who has not created a character or who chose their own skin. The hand
        // hooks then leave the first-person arm as vanilla draws it.
        return (v.created && !v.appearance.useOwnSkin) ? v : null;
    }

    /** Swap the texture argument of renderHand for the custom skin. */
    @ModifyVariable(method = "renderHand", at = @At("HEAD"), argsOnly = true)
    private Identifier galvatra$handSkin(Identifier texture) {
        try {
            EntityVisual v = galvatra$localCustomVisual();
            // Mixin matches this to the single `Identifier` parameter of `renderHand` by type. On
            // an exception the original texture is returned, so the hand still draws.
            return v == null ? texture
                    : CustomSkins.textureFor(v.race, v.appearance, v.eyeColor(), v.hairColor());
        } catch (RuntimeException e) { RenderGuard.report("hand_skin", e); return texture; }
    }

    /** Outfit texture over the first-person arm. */
    @Inject(method = "renderHand", at = @At("TAIL"))
    private void galvatra$outfitHand(PoseStack poseStack,
                                        SubmitNodeCollector collector,
                                        int light, Identifier texture,
                                        ModelPart arm, boolean sleeve,
                                        CallbackInfo ci) {
        try {
            EntityVisual v = galvatra$localCustomVisual();
            Minecraft mc = Minecraft.getInstance();
            if (v == null || mc.player == null) return;
            ItemStack chest = mc.player.getItemBySlot(EquipmentSlot.CHEST);
            // A negative style means the chest item gives no top, and nothing is drawn over the
            // arm.
            int style = Outfits.style(chest, Outfits.TOP);
            if (style < 0) return;
            // Only the first three slots come from the chest item, falling back to the
            // appearance's primary and secondary values. The remaining six are passed as fixed
            // values.
            int[] spec = {style, Outfits.primary(chest, v.appearance.outfitPrimary),
                    Outfits.secondary(chest, v.appearance.outfitSecondary),
                    -1, 0, 0, -1, 0, 0};
            Identifier outfit = CustomSkins.outfitTexture(v.race, v.appearance, spec);

            // Baked on the first call and then reused, so every later hand render shares this one
            // `ModelPart`.
            if (galvatra$outfitModel == null)
                galvatra$outfitModel = mc.getEntityModels().bakeLayer(TenkaichiModels.OUTFIT);
            ModelPart outfitArm = galvatra$outfitModel.getChild(
                    arm.x > 0.0f ? "left_arm" : "right_arm");
            // Copying the pose before submitting makes the overlay line up with the arm vanilla
            // has just drawn. Skipping it would leave the shared part in whatever pose it last
            // had.
            outfitArm.loadPose(arm.storePose()); // copy the arm's current pose
            // The part and any sleeve children are made visible so the overlay draws no matter
            // which visibility flags the shared model carries.
            outfitArm.visible = true;
            for (String child : new String[] {"left_sleeve", "right_sleeve"})
                if (outfitArm.hasChild(child)) outfitArm.getChild(child).visible = true;

            // Drawn with a translucent type at the arm's light level and with no hurt overlay, so
            // the outfit texture's transparent areas show the skin beneath.
            collector.submitModelPart(outfitArm, poseStack, RenderTypes.entityTranslucent(outfit), light,
                    OverlayTexture.NO_OVERLAY, null);
        } catch (RuntimeException e) { RenderGuard.report("outfit_hand", e); }
    }

    /** The sleeve flag is forced on for custom-skinned local players. */
    @ModifyVariable(method = "renderHand", at = @At("HEAD"), argsOnly = true)
    private boolean galvatra$handSleeve(boolean sleeve) {
        // Mixin targets the single `boolean` parameter of `renderHand`. Vanilla's value is kept
        // when it is already true, and it is forced true when the local player has a custom
        // visual.
        return sleeve || galvatra$localCustomVisual() != null;
    }

    /** Applies the mod's body transform after vanilla rotations. */
    @Inject(method = "setupRotations(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;FF)V",
            at = @At("TAIL"))
    private void galvatra$bodyTransform(AvatarRenderState state, PoseStack poseStack,
                                           float bodyRot, float entityScale, CallbackInfo ci) {
        try {
            Minecraft mc = Minecraft.getInstance();
            // Skips the transform when there is no level or the state's id no longer resolves to
            // an entity.
            Entity entity = mc.level == null ? null : mc.level.getEntity(state.id);
            if (entity == null) return;
            // Elytra flight and swimming keep vanilla's own body pitch.
            if (state.isFallFlying || state.swimAmount > 0f) return;
            EntityVisual visual = TenkaichiLayers.visual(state);
            if (visual == null) return;
            // Hitbox height in model units (guarded against a zero scale).
            float hitboxNorm = entity.getBbHeight() / Math.max(0.01f, entityScale);
            // Runs at the TAIL of `setupRotations`, so it stacks on the pose stack after vanilla's
            // rotations.
            PoseApplier.applyBodyTransform(poseStack, entity, visual, bodyRot, hitboxNorm);
        } catch (RuntimeException e) { RenderGuard.report("body", e); }
    }

    /** Apply the player's build as a horizontal model scale. */
    @Inject(method = "scale(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;)V",
            at = @At("TAIL"))
    private void galvatra$build(AvatarRenderState state, PoseStack poseStack, CallbackInfo ci) {
        EntityVisual v = TenkaichiLayers.visual(state);
        if (v != null) {
            // Only the width is scaled; presentation 1 narrows it further.
            float width = BUILD_WIDTH[Math.max(0, Math.min(2, v.appearance.build))]
                    * (v.appearance.presentation == 1 ? 0.93f : 1.0f);
            // Only x and z are scaled, so height is unchanged. A width of exactly 1.0, which
            // happens with build 1 and a presentation other than 1, adds no scale at all.
            if (width != 1.0f) poseStack.scale(width, 1.0f, width);
        }
    }
}
