/*
 * Caches client-side state in static fields: local player stats, the clash duel, preview data and
 * EntityVisual objects keyed by entity id. forEntity creates or reuses a visual, stamps it with
 * the tick counter, refreshes it from fighter NPCs and overlays the preview on the local player.
 * tick advances that counter, prunes stale visuals and expires a clash that has stopped updating.
 */
package com.galvatra.client;

import com.galvatra.entity.FighterNpc;
import com.galvatra.entity.MasterEntity;
import com.galvatra.entity.MasterKind;
import com.galvatra.entity.RaiderEntity;
import com.galvatra.form.FormRegistry;
import com.galvatra.platform.Services;
import com.galvatra.player.Appearance;
import com.galvatra.player.HairStyle;
import com.galvatra.player.PlayerData;
import com.galvatra.race.Race;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Client-side cache: local player stats, the clash duel and one
 * {@link EntityVisual} per entity id.
 */
public final class ClientState {
    public static float ki;
    public static float maxKi = 100f;
    public static float stamina;
    public static float maxStamina = 100f;
    public static float fatigue;
    public static long battlePower;
    public static long trainingPoints;
    public static int flags;
    public static int chargeTicks;

    /**
     * Advanced once per tick(); visuals stamp lastSeen from it, and clashUpdated is compared
     * against it.
     */
    public static long clientTicks;

    /**
     * -1 means no clash; tick() sets it back to -1 once clashUpdated lags clientTicks by more than
     * 40.
     */
    public static int clashId = -1;
    public static int clashFirst = -1;
    public static int clashSecond = -1;
    public static float clashBalance;
    public static int clashPulse;
    public static long clashUpdated;

    /**
     * Preview data. When both are set, the local player's visual uses these
     * instead of its own appearance and race.
     */
    public static @Nullable Appearance preview;
    public static @Nullable Race previewRace;

    /**
     * Entries are created only by visual() and removed only by tick() pruning or clear().
     */
    private static final Map<Integer, EntityVisual> VISUALS = new HashMap<>();
    /**
     * Returned for a null entity so callers never get null; it is not in VISUALS, so it is never
     * pruned or reset.
     */
    private static final EntityVisual FALLBACK = new EntityVisual();

    private ClientState() {
    }

    public static EntityVisual visual(final int entityId) {
        // The first call for an id stores a default visual, and later calls return that same
        // instance until it is pruned.
        return VISUALS.computeIfAbsent(entityId, id -> new EntityVisual());
    }

    public static @Nullable EntityVisual existing(final int entityId) {
        return VISUALS.get(entityId);
    }

    /**
     * Visual for any entity. Fighter NPCs have their state refreshed from the
     * entity on every call, and the local player picks up the preview when set.
     */
    public static EntityVisual forEntity(final @Nullable Entity entity) {
        if (entity == null) {
            return FALLBACK;
        }
        final EntityVisual visual = visual(entity.getId());
        // Keeps the entry alive, since pruning needs the entity gone from the level and more than
        // 600 ticks since this stamp.
        visual.lastSeen = clientTicks;
        if (entity instanceof FighterNpc npc) {
            visual.created = true;
            visual.flags = npc.visualFlags();
            visual.kiRatio = npc.visualKiRatio();
            final String form = npc.visualForm();
            visual.form = form.isEmpty() ? FormRegistry.BASE : form;
            if (npc instanceof RaiderEntity) {
                visual.race = Race.SAIYAN;
                visual.appearance = raiderAppearance();
            } else if (npc instanceof MasterEntity master && master.mirrorOf() >= 0 && existing(master.mirrorOf()) != null) {
                final EntityVisual source = existing(master.mirrorOf());
                visual.race = source.race;
                // The same Appearance object is shared with the source, not copied.
                visual.appearance = source.appearance;
                visual.beard = false;
                visual.cat = false;
            } else if (npc instanceof MasterEntity master) {
                final MasterKind kind = master.kind();
                // KAMI is the only kind shown as Namekian; the beard goes to MASTER and ROSHI, and
                // the cat flag to KARIN.
                visual.race = kind == MasterKind.KAMI ? Race.NAMEKIAN : Race.HUMAN;
                visual.appearance = masterAppearance(kind);
                visual.beard = kind == MasterKind.MASTER || kind == MasterKind.ROSHI;
                visual.cat = kind == MasterKind.KARIN;
            }
        }
        if (entity instanceof Player player && player.isLocalPlayer()) {
            // previewing follows whether both preview fields are set, but this method never
            // restores the player's own appearance or race once the preview ends.
            visual.previewing = preview != null && previewRace != null;
            if (preview != null && previewRace != null) {
                visual.appearance = preview;
                visual.race = previewRace;
                visual.created = true;
            }
        }
        return visual;
    }

    public static boolean localHas(final int flag) {
        return (flags & flag) != 0;
    }

    public static @Nullable PlayerData localData() {
        final var mc = Minecraft.getInstance();
        return mc.player == null ? null : Services.PLATFORM.playerData(mc.player);
    }

    public static void tick() {
        clientTicks++;
        if (clientTicks % 200 == 0) {
            // Drop visuals of entities gone and unseen for a while; drop all when there is no level.
            final var mc = Minecraft.getInstance();
            final Iterator<Map.Entry<Integer, EntityVisual>> it = VISUALS.entrySet().iterator();
            while (it.hasNext()) {
                final var entry = it.next();
                // && binds tighter than ||, so with no level every entry goes; otherwise only
                // entries whose entity is missing and whose lastSeen is over 600 ticks old go, so
                // lastSeen 1000 survives the check at 1600 and is dropped at 1800.
                if (mc.level == null || mc.level.getEntity(entry.getKey()) == null
                        && clientTicks - entry.getValue().lastSeen > 600) {
                    it.remove();
                }
            }
        }
        // Only clashId is reset, and the other clash fields keep their last values; a clash
        // updated at 100 is still active at 140 and cleared at 141.
        if (clashId >= 0 && clientTicks - clashUpdated > 40) {
            clashId = -1;
        }
    }

    public static void clear() {
        // Stamina, fatigue, battle power, training points, charge ticks, the tick counter and the
        // other clash fields are left untouched.
        VISUALS.clear();
        ki = 0f;
        flags = 0;
        clashId = -1;
        preview = null;
        previewRace = null;
    }

    /**
     * Builds a new Saiyan appearance per call, so each raider visual holds its own instance.
     */
    private static Appearance raiderAppearance() {
        final Appearance a = Appearance.defaultsFor(Race.SAIYAN);
        a.hairStyle = HairStyle.RADITZ.ordinal();
        a.hairColor = 0x0E0E12;
        a.auraColor = 0xC24BFF;
        a.skinColor = 0xD9A06B;
        a.outfit = 1;
        a.outfitPrimary = 0x1C1C2A;
        a.outfitSecondary = 0x6A2FA0;
        a.eyebrowStyle = 1;
        a.expression = 2;
        a.tail = true;
        return a;
    }

    /**
     * Builds a new appearance per call; default covers every kind except KAMI and KARIN, and ROSHI
     * gets its own height and outfit colours, which the later non-ROSHI branch leaves alone.
     */
    private static Appearance masterAppearance(final MasterKind kind) {
        return switch (kind) {
            case KAMI -> {
                final Appearance a = Appearance.defaultsFor(Race.NAMEKIAN);
                a.skinColor = 0x63B84E;
                a.height = 1.06f;
                a.eyebrowStyle = 2;
                a.outfit = 2;
                a.outfitPrimary = 0xF2F2F2;
                a.outfitSecondary = 0x2F4FA0;
                a.auraColor = 0xF4FFF0;
                yield a;
            }
            case KARIN -> {
                final Appearance a = Appearance.defaultsFor(Race.HUMAN);
                a.hairStyle = HairStyle.BALD.ordinal();
                a.skinColor = 0xF6F3EC;
                a.hairColor = 0xF6F3EC;
                a.height = 0.45f;
                a.build = 2;
                a.eyeStyle = 1;
                a.eyeColor = 0x111111;
                a.outfit = 3;
                a.outfitPrimary = 0xF6F3EC;
                a.outfitSecondary = 0xF6F3EC;
                a.auraColor = 0xFFFFFF;
                a.tail = false;
                yield a;
            }
            default -> {
                final Appearance a = Appearance.defaultsFor(Race.HUMAN);
                if (kind == MasterKind.ROSHI) {
                    a.height = 0.86f;
                    a.outfitPrimary = 0xF29A3A;
                    a.outfitSecondary = 0xC8A46A;
                }
                a.hairStyle = HairStyle.BALD.ordinal();
                a.hairColor = 0xEDEDED;
                a.auraColor = 0xBFE6FF;
                a.skinColor = 0xE8B88A;
                a.eyebrowStyle = 2;
                a.expression = 3;
                a.outfit = 2;
                if (kind != MasterKind.ROSHI) {
                    a.outfitPrimary = 0xE8902A;
                    a.outfitSecondary = 0x2F6B3A;
                }
                a.tail = false;
                yield a;
            }
        };
    }
}
