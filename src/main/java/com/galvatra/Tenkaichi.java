/*
 * Holds the mod id and shared logger, builds identifiers in the mod's namespace, and runs
 * start-up. Configuration is loaded from the platform's config directory first, then sounds,
 * particles, entities and items are registered in that order, and a log line names the loader.
 */
package com.galvatra;

import com.galvatra.config.ConfigManager;
import com.galvatra.platform.Services;
import com.galvatra.registry.ModEntities;
import com.galvatra.registry.ModItems;
import com.galvatra.registry.ModParticles;
import com.galvatra.registry.ModSounds;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Tenkaichi {
    public static final String MOD_ID = "galvatra";

    public static final Logger LOG = LoggerFactory.getLogger("GalvaTra");

    /**
     * Only static members are used, so no instances are made.
     */
    private Tenkaichi() {
    }

    /**
     * Builds an identifier in this mod's namespace, for example id("aura") gives galvatra:aura.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    public static void init() {
        ConfigManager.init(Services.PLATFORM.configDirectory());
        ModSounds.init();
        ModParticles.init();
        ModEntities.init();
        ModItems.init();
        LOG.info("Dragon Block: Tenkaichi initialised on {}", Services.PLATFORM.loaderName());
    }
}
