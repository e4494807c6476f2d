package com.galvatra.world;

import com.galvatra.Tenkaichi;

import java.util.Properties;

import net.minecraft.server.level.ServerLevel;

/**
 * Upgrades saved world data from older schema versions to version 2.
 *
 * Worlds older than version 2 get their landmarks rebuilt, which also registers their safe zones.
 */
public final class WorldMigration {
    private WorldMigration() {}

    /**
     * The target version is fixed at 2. Calling with 2 or more only logs.
     */
    static void migrate(ServerLevel level, Properties props, int fromVersion) {
        Tenkaichi.LOG.info("Migrating Dragon Block: Tenkaichi world data from version {} to {}",
                fromVersion, Landmarks.DATA_VERSION);

        if (fromVersion < Landmarks.DATA_VERSION) {
            int rebuilt = Landmarks.rebuild(level, props);
            // The zone count is read after rebuild(), since rebuilding landmarks registers their
            // zones.
            Tenkaichi.LOG.info("World migration: rebuilt {} landmarks and registered {} safe zones",
                    rebuilt, SafeZones.zones().size());
        }
    }
}
