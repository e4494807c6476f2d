/*
 * Each master kind pairs a lowercase string id with an Arena; the id builds the translation key
 * and is matched by byId, while saved and synced data look kinds up by ordinal, so reordering
 * constants changes which kind a stored number loads as.
 */
package com.galvatra.entity;

import com.galvatra.training.Arena;

/** Who a {@link MasterEntity} is, and the arena it belongs to. */
public enum MasterKind {
    MASTER("master", Arena.MOUNTAIN),
    ROSHI("roshi", Arena.KAME_ISLAND),
    KARIN("karin", Arena.KORIN_FOREST),
    KAMI("kami", Arena.TIME_CHAMBER);

    private final String id;
    private final Arena arena;

    MasterKind(String id, Arena arena) {
        this.id = id;
        this.arena = arena;
    }

    public String id() {
        return id;
    }

    /** The arena this master belongs to. */
    public Arena arena() {
        return arena;
    }

    public String translationKey() {
        // For example, ROSHI yields "entity.galvatra.master.roshi".
        return this == MASTER ? "entity.galvatra.master" : "entity.galvatra.master." + id;
    }

    public static MasterKind byOrdinal(int ordinal) {
        MasterKind[] all = values();
        // An out-of-range ordinal such as -1 or 4 falls back to MASTER instead of throwing.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : MASTER;
    }

    public static MasterKind byId(String id) {
        for (MasterKind kind : values()) {
            if (kind.id.equals(id)) return kind;
        }
        // Returns null when no id matches, so callers must check for it.
        return null;
    }
}
