// Stand-in for Minecraft's EntityRenderDispatcher: plain working replacement for the members this mod uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Keeps the renderer providers by entity type, builds the renderers from a model set (plus the
 * "wide" and "slim" player renderers) and runs them: extract a state, then submit it.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    private final Map<String, AvatarRenderer<?>> playerRenderers = new LinkedHashMap<>();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private EntityRendererProvider.@Nullable Context context;

    /** Registers (or replaces) the provider of an entity type; renderers are built by {@link #createRenderers}. */
    public void register(EntityType<?> type, EntityRendererProvider<?> provider) {
        providers.put(type, provider);
    }

    /** (Re)builds every registered renderer and the player renderers from the given layers. */
    public void createRenderers(EntityModelSet models) {
        context = new EntityRendererProvider.Context(this, models, itemModelResolver);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderers.clear();
        playerRenderers.put("wide", new AvatarRenderer<>(context, false));
        playerRenderers.put("slim", new AvatarRenderer<>(context, true));
    }

    /** The context the renderers were last built with (null before {@link #createRenderers}). */
    public EntityRendererProvider.@Nullable Context context() {
        return context;
    }

    public Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        return Collections.unmodifiableMap(renderers);
    }

    /** Player renderers by skin model name, "wide" and "slim". */
    public Map<String, AvatarRenderer<?>> getPlayerRenderers() {
        return Collections.unmodifiableMap(playerRenderers);
    }

    public @Nullable AvatarRenderer<?> getPlayerRenderer(String model) {
        return playerRenderers.get(model);
    }

    /** The renderer of the entity's type; players (avatars) without one use the wide player renderer. */
    @SuppressWarnings("unchecked")
    public <E extends Entity> @Nullable EntityRenderer<? super E, ?> getRenderer(E entity) {
        EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
        if (renderer == null && entity instanceof Avatar) {
            renderer = playerRenderers.get("wide");
        }
        return (EntityRenderer<? super E, ?>) renderer;
    }

    /** The renderer that made the state. */
    @SuppressWarnings("unchecked")
    public @Nullable EntityRenderer<?, EntityRenderState> getRenderer(EntityRenderState state) {
        EntityRenderer<?, ?> renderer = state.entityType == null ? null : renderers.get(state.entityType);
        if (renderer == null && state instanceof AvatarRenderState) {
            renderer = playerRenderers.get("wide");
        }
        return (EntityRenderer<?, EntityRenderState>) renderer;
    }

    public <E extends Entity> boolean shouldRender(E entity, double camX, double camY, double camZ) {
        EntityRenderer<? super E, ?> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, camX, camY, camZ);
    }

    /** A state extracted from the entity by its renderer, or null when its type has none. */
    public <E extends Entity> @Nullable EntityRenderState extractEntity(E entity, float partialTicks) {
        EntityRenderer<? super E, ?> renderer = getRenderer(entity);
        return renderer == null ? null : renderer.createRenderState(entity, partialTicks);
    }

    /** Submits the state at (x, y, z) relative to the pose, through the renderer that made it. */
    public void submit(EntityRenderState state, CameraRenderState camera, double x, double y, double z, PoseStack poseStack,
            SubmitNodeCollector collector) {
        EntityRenderer<?, EntityRenderState> renderer = getRenderer(state);
        if (renderer == null) {
            return;
        }
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.submit(state, poseStack, collector, camera);
        poseStack.popPose();
    }

    /**
     * One world frame: every entity with a renderer near the camera is extracted and submitted
     * relative to the camera. Returns how many were submitted.
     */
    public int submitFrame(Iterable<? extends Entity> entities, CameraRenderState camera, float partialTicks, SubmitNodeCollector collector) {
        int count = 0;
        PoseStack poseStack = new PoseStack();
        for (Entity entity : entities) {
            if (!shouldRender(entity, camera.pos.x, camera.pos.y, camera.pos.z)) {
                continue;
            }
            EntityRenderState state = extractEntity(entity, partialTicks);
            if (state != null) {
                submit(state, camera, state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z, poseStack, collector);
                count++;
            }
        }
        return count;
    }

    /**
     * Submits a state inside a GUI box: centred in (x0, y0)-(x1, y1), scaled by {@code scale} GUI
     * pixels per block, moved by {@code translation} (blocks) and turned by {@code rotation}.
     */
    public void submitInBox(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            int x0, int y0, int x1, int y1, SubmitNodeCollector collector) {
        PoseStack poseStack = new PoseStack();
        poseStack.translate((x0 + x1) / 2.0F, (y0 + y1) / 2.0F, 50.0F);
        poseStack.scale(scale, scale, -scale);
        poseStack.translate(translation.x(), translation.y(), translation.z());
        poseStack.mulPose(rotation);
        CameraRenderState camera = new CameraRenderState();
        camera.initialized = true;
        submit(state, camera, 0.0, 0.0, 0.0, poseStack, collector);
    }
}
