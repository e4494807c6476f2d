/*
 * Client entry point: init() reloads the client config and logs its quality setting. Registration
 * goes through the two callback interfaces, so the platform code supplies its own hooks and this
 * class only decides which renderer or provider goes with each entity or particle type. Particle
 * providers are chosen by matching each registered particle name to a TenkaichiParticle.Style
 * constant.
 */
package com.galvatra.client;

import com.galvatra.Tenkaichi;
import com.galvatra.client.fx.TenkaichiParticle;
import com.galvatra.client.render.FighterNpcRenderer;
import com.galvatra.client.render.KiBeamRenderer;
import com.galvatra.client.render.KiBlastRenderer;
import com.galvatra.config.ConfigManager;
import com.galvatra.registry.ModEntities;
import com.galvatra.registry.ModParticles;

import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Client-only entry for Dragon Block: Tenkaichi.
 *
 * <p>Loads the client config and registers entity renderers and particle providers.
 */
public final class TenkaichiClient {
    /** HUD attachment point id. */
    public static final Identifier HUD_ID = Tenkaichi.id("hud");

    private TenkaichiClient() {}

    /** Reloads the client config and logs the graphics quality. */
    public static void init() {
        ConfigManager.reloadClient();
        Tenkaichi.LOG.info("Dragon Block: Tenkaichi client initialised (graphics quality {})",
                ConfigManager.client().quality());
    }

    /** Registers entity renderers. */
    public static void registerRenderers(RendererRegistrar registrar) {
        registrar.register(ModEntities.KI_BEAM.get(), KiBeamRenderer::new);
        registrar.register(ModEntities.KI_BLAST.get(), KiBlastRenderer::new);
        // Both NPC roles share the fighter renderer.
        registrar.register(ModEntities.MASTER.get(), FighterNpcRenderer::new);
        registrar.register(ModEntities.RAIDER.get(), FighterNpcRenderer::new);
    }

    /**
     * T lets a renderer written for a supertype be registered for any entity type whose class
     * extends it.
     */
    public interface RendererRegistrar {
        <T extends Entity> void register(
                EntityType<? extends T> type, EntityRendererProvider<T> factory);
    }

    /** Registers particle providers. */
    public static void registerParticles(ParticleRegistrar registrar) {
        // Each name is upper-cased with Locale.ROOT and looked up with Style.valueOf; a name with
        // no matching constant throws IllegalArgumentException and ends registration there.
        ModParticles.ALL.forEach((name, type) -> {
            TenkaichiParticle.Style style =
                    TenkaichiParticle.Style.valueOf(name.toUpperCase(Locale.ROOT));
            registrar.register(type.get(), sprites -> TenkaichiParticle.provider(sprites, style));
        });
    }

    /**
     * The factory receives the sprite set for the type and builds the provider from it.
     */
    public interface ParticleRegistrar {
        void register(
                ParticleType<ColorParticleOption> type,
                Function<SpriteSet,
                        ParticleProvider<ColorParticleOption>> factory);
    }
}
