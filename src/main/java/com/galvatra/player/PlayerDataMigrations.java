package com.galvatra.player;

import net.minecraft.nbt.CompoundTag;

/**
 * Upgrades saved PlayerData compounds step by step to the current schema. Compounds already at
 * the current schema are returned unchanged; older ones are copied before being modified.
 */
public final class PlayerDataMigrations {
    private PlayerDataMigrations() {}

    public static CompoundTag migrate(CompoundTag raw) {
        // A save without a schema key is treated as schema 0.
        int schema = raw.getIntOr("schema", 0);
        // Saves at or above the current schema, including newer ones, are returned as they are.
        // Older saves are copied, so the caller's compound is never modified.
        if (schema >= PlayerData.SCHEMA) return raw;
        CompoundTag tag = raw.copy();
        if (schema < 1) {
            // Schema 0 -> 1: default a missing "form" to the base form.
            if (!tag.contains("form")) {
                tag.putString("form", PlayerData.BASE_FORM);
            }
            tag.putInt("schema", 1);
        }
        if (tag.getIntOr("schema", 1) < 2) {
            // Schema 1 -> 2: translate a stored legacy hair-style value; see HairStyle#fromLegacy.
            CompoundTag appearance = tag.getCompoundOrEmpty("appearance").copy();
            if (appearance.contains("hair_style")) {
                appearance.putInt("hair_style",
                        HairStyle.fromLegacy(appearance.getIntOr("hair_style", 0)));
                tag.put("appearance", appearance);
            }
            // Each step stamps its schema so the following steps run in order.
            tag.putInt("schema", 2);
        }
        return tag;
    }
}
