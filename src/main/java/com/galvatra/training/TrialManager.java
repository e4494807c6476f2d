/*
 * Runs one-on-one duels in a separate realm dimension. start (a lesson against a master) and
 * startForm (a mirror of one of the player's forms) check that the player is free, then hand off
 * to begin. begin saves a return point, builds the arena, moves the player in, spawns the opponent
 * and records a Trial in ACTIVE. tick, run once per server tick, moves each trial through a
 * countdown and a fight, then settles it through finish, which removes the opponent, gives rewards
 * and sends the player home. A periodic sweep in tick also sends home any living player who still
 * has a saved return point but no trial.
 */
package com.galvatra.training;

import com.galvatra.Tenkaichi;
import com.galvatra.entity.MasterEntity;
import com.galvatra.entity.MasterKind;
import com.galvatra.form.FormDefinition;
import com.galvatra.movement.FlightSystem;
import com.galvatra.player.PlayerData;
import com.galvatra.player.RuntimeState;
import com.galvatra.registry.ModEntities;
import com.galvatra.registry.ModSounds;
import com.galvatra.server.PlayerManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

/**
 * Pocket realm for Master trials and Form mirror duels. Trial state is keyed by player UUID.
 */
public final class TrialManager {
    public static final ResourceKey<Level> REALM = ResourceKey.create(Registries.DIMENSION,
            Tenkaichi.id("training_realm"));
    /**
     * Both limits count realm ticks, and tick turns them into seconds by dividing by 20. That
     * gives a 5-second countdown and a 180-second fight.
     */
    public static final int COUNTDOWN = 100;
    public static final int TIME_LIMIT = 3600;

    /**
     * Per-player duel record. start is the realm game time that tick treats as t=0, and fighting
     * is set once, on the first tick after the countdown.
     */
    private static final class Trial {
        final Lessons.Lesson lesson;
        final FormDefinition form;
        final Arena arena;
        final Component label;
        final BlockPos center;
        final Vec3 stand;
        final long start;
        /**
         * Holds the opponent's entity id. It stays -1 when spawning failed, and discard skips any
         * negative id.
         */
        int opponent = -1;
        boolean fighting;

        Trial(Lessons.Lesson lesson, FormDefinition form, Arena arena, Component label, BlockPos center,
                Vec3 stand, long start) {
            this.lesson = lesson;
            this.form = form;
            this.arena = arena;
            this.label = label;
            this.center = center;
            this.stand = stand;
            this.start = start;
        }
    }

    /**
     * Holds at most one trial per player. Every path that ends a trial removes the entry before
     * calling finish or discard, so the trial is settled only once.
     */
    private static final Map<UUID, Trial> ACTIVE = new HashMap<>();

    private TrialManager() {
    }

    public static boolean isRealm(Level level) {
        return REALM.equals(level.dimension());
    }

    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static boolean start(ServerPlayer player, PlayerData data, Lessons.Lesson lesson, MasterKind kind) {
        RuntimeState rt = data.runtime();
        long now = player.level().getGameTime();
        // A lesson that is not a trial, or that this kind of master does not teach, is refused
        // without a message.
        if (!lesson.trial() || !lesson.mentors().contains(kind)) {
            return false;
        }
        // Refuses while another activity holds the player: a running trial, already being in the
        // realm, training, a busy state, combat in the last 100 ticks, or an unused return point
        // that begin would overwrite.
        if (active(player) || isRealm(player.level())
                || rt.trainingActivity != null || rt.busy(now) || now - rt.lastCombat < 100
                || data.returnPoint() != null) {
            player.sendSystemMessage(Component.translatable("message.galvatra.trial_busy"));
            return false;
        }
        int state = Lessons.state(player, data, lesson);
        // LOCKED reports the battle power needed. Any state other than AVAILABLE is refused
        // without a message.
        if (state == Lessons.LOCKED) {
            player.sendSystemMessage(
                    Component.translatable("message.galvatra.lesson_locked", lesson.battlePower()));
            return false;
        }
        if (state != Lessons.AVAILABLE) {
            return false;
        }
        return begin(player, data, kind.arena(), lesson, null, kind,
                Component.translatable(lesson.translationKey()),
                Component.translatable("message.galvatra.trial_vs", Component.translatable(kind.translationKey())));
    }

    /** Fight a mirror of the player's own form. */
    public static boolean startForm(ServerPlayer player, PlayerData data, FormDefinition form) {
        RuntimeState rt = data.runtime();
        long now = player.level().getGameTime();
        if (active(player) || isRealm(player.level()) || rt.trainingActivity != null || rt.busy(now)
                || now - rt.lastCombat < 100 || data.returnPoint() != null) {
            player.sendSystemMessage(Component.translatable("message.galvatra.trial_busy"));
            return false;
        }
        // Picks the arena from the form id. Any form not listed here fights on MOUNTAIN.
        Arena arena = switch (form.id) {
        case "galvatra:super_saiyan" -> Arena.NAMEK;
        case "galvatra:super_saiyan_2" -> Arena.CELL_RING;
        case "galvatra:super_saiyan_3" -> Arena.CANYON;
        default -> Arena.MOUNTAIN;
        };
        // Mirror duels always use the MASTER kind. Passing a null lesson with the form makes
        // finish unlock the form instead of granting a lesson.
        return begin(player, data, arena, null, form, MasterKind.MASTER,
                Component.translatable(form.name),
                Component.translatable("message.galvatra.trial_vs_self", Component.translatable(form.name)));
    }

    private static boolean begin(ServerPlayer player, PlayerData data, Arena arena, Lessons.Lesson lesson,
            FormDefinition form, MasterKind kind, Component label, Component subtitle) {
        RuntimeState rt = data.runtime();
        // Checked before anything is saved, so a missing realm leaves the player's data unchanged.
        ServerLevel realm = player.level().getServer().getLevel(REALM);
        if (realm == null) {
            player.sendSystemMessage(Component.translatable("message.galvatra.trial_unavailable"));
            return false;
        }
        // Records where the player stands, which way they face and their health, so returnHome can
        // restore them after the duel.
        CompoundTag back = new CompoundTag();
        back.putString("dim", player.level().dimension().identifier().toString());
        back.putDouble("x", player.getX());
        back.putDouble("y", player.getY());
        back.putDouble("z", player.getZ());
        back.putFloat("yaw", player.getYRot());
        back.putFloat("pitch", player.getXRot());
        back.putFloat("health", player.getHealth());
        data.setReturnPoint(back);
        rt.dataDirty = true;
        if (rt.flying) {
            FlightSystem.stop(player, data);
        }
        // floorMod keeps the slot between 0 and 1023 even for negative hashes. The slot picks a
        // cell in a 32 by 32 grid of cells 512 blocks apart, starting at -8192. The arena ordinal
        // moves z by 24000 so arenas do not overlap. For example, slot 33 with ordinal 2 gives x =
        // 512 - 8192 = -7680 and z = 512 - 8192 + 48000 = 40320.
        int slot = Math.floorMod(player.getUUID().hashCode(), 1024);
        BlockPos center = new BlockPos((slot % 32) * 512 - 8192, 100, (slot / 32) * 512 - 8192
                + arena.ordinal() * 24000);
        arena.build(realm, center);
        // The player stands 7 blocks on the -z side of the center, and the opponent spawns 7
        // blocks on the +z side.
        Vec3 stand = Vec3.atBottomCenterOf(center.offset(0, 0, -7));
        player.teleport(new TeleportTransition(realm, stand, Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
        // The levels tick before the trials, so the first trial tick after this one sees t=0.
        Trial trial = new Trial(lesson, form, arena, label, center, stand, realm.getGameTime() + 1);
        MasterEntity opponent = ModEntities.MASTER.get().spawn(realm, center.offset(0, 0, 7),
                EntitySpawnReason.EVENT);
        // If spawning returns null, opponent stays -1. tick then counts the missing opponent as a
        // win once the countdown ends.
        if (opponent != null) {
            opponent.setKind(kind);
            if (form != null) {
                opponent.prepareMirror(player, data, form);
            } else {
                opponent.prepareTrial(player, data);
            }
            trial.opponent = opponent.getId();
        }
        ACTIVE.put(player.getUUID(), trial);
        // Covers the whole countdown. Math.max keeps any longer invulnerability the player already
        // has.
        rt.invulnerableUntil = Math.max(rt.invulnerableUntil, realm.getGameTime() + COUNTDOWN);
        rt.stateDirty = true;
        title(player, Component.translatable(arena.translationKey()), subtitle, 10, 50, 10);
        return true;
    }

    /**
     * Uses an explicit iterator so that finished trials can be removed while the map is being
     * walked.
     */
    public static void tick(MinecraftServer server) {
        ServerLevel realm = server.getLevel(REALM);
        Iterator<Map.Entry<UUID, Trial>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Trial> entry = it.next();
            Trial trial = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // With no player online or no realm, the opponent is removed and the trial dropped,
            // with no result and no return trip.
            if (player == null || realm == null) {
                discard(realm, trial);
                it.remove();
                continue;
            }
            PlayerData data = PlayerManager.data(player);
            // Leaving the realm or dying counts as a loss. finish does not move a dead player.
            if (!isRealm(player.level()) || !player.isAlive()) {
                it.remove();
                finish(player, data, trial, false, realm);
                continue;
            }
            long t = realm.getGameTime() - trial.start;
            // Resolves to null if the entity is gone or the id now belongs to something else. Both
            // cases count as a win below.
            MasterEntity opponent = realm.getEntity(trial.opponent) instanceof MasterEntity master
                    ? master : null;
            contain(player, trial);
            if (opponent != null) {
                contain(opponent, trial);
            }
            // During the countdown, the player is snapped back if they drift more than about 0.22
            // blocks (squared distance 0.05) from the stand. Every 20 ticks the title shows the
            // seconds left: t=0 shows 5, t=20 shows 4, and so on until t=80 shows 1.
            if (t < COUNTDOWN) {
                if (player.position().distanceToSqr(trial.stand) > 0.05) {
                    player.teleportTo(trial.stand.x, trial.stand.y, trial.stand.z);
                }
                if (t % 20 == 0) {
                    title(player, Component.literal(String.valueOf((COUNTDOWN - t) / 20)), trial.label,
                            0, 22, 4);
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            ModSounds.UI_CLICK.get(), SoundSource.PLAYERS, 1, 0.8f);
                }
                continue;
            }
            // Runs once, on the first tick with t >= COUNTDOWN: it announces the fight and lets
            // the opponent start attacking.
            if (!trial.fighting) {
                trial.fighting = true;
                title(player, Component.translatable("message.galvatra.trial_fight"), Component.empty(),
                        0, 20, 10);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                        ModSounds.AURA_BURST.get(), SoundSource.PLAYERS, 1.2f, 1);
                if (opponent != null) {
                    opponent.startTrialFight(player);
                }
            }
            // A win means the opponent is at or below 25% health. A loss means the player is at or
            // below 20%, more than 12 blocks below the center, or past t = 3700. If both happen on
            // the same tick, the loss wins out.
            boolean win = opponent == null || !opponent.isAlive()
                    || opponent.getHealth() <= opponent.getMaxHealth() * 0.25f;
            boolean lose = player.getHealth() <= player.getMaxHealth() * 0.2f
                    || player.getY() < trial.center.getY() - 12 || t > TIME_LIMIT + COUNTDOWN;
            if (win || lose) {
                it.remove();
                finish(player, data, trial, win && !lose, realm);
            } else if (t % 20 == 0) {
                // Shows the time left as minutes and zero-padded seconds. For example, t=1300
                // gives (3700-1300)/20 = 120, shown as 2 and "00".
                long left = (TIME_LIMIT + COUNTDOWN - t) / 20;
                long seconds = left % 60;
                player.sendOverlayMessage(Component.translatable("message.galvatra.trial_time", left / 60,
                        (seconds < 10 ? "0" : "") + seconds));
            }
        }
        // Once a second, sends home every living player who has a return point but no trial. This
        // covers players who died in a trial and have since respawned.
        if (server.getTickCount() % 20 == 0) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                PlayerData data = PlayerManager.data(player);
                if (data.returnPoint() != null && !active(player) && player.isAlive()) {
                    returnHome(player, data);
                }
            }
        }
    }

    /** Settle the trial immediately. */
    public static boolean forceEnd(ServerPlayer player, boolean win) {
        // Removing the entry first keeps the next tick from settling this trial again.
        Trial trial = ACTIVE.remove(player.getUUID());
        if (trial == null) {
            return false;
        }
        finish(player, PlayerManager.data(player), trial, win, player.level().getServer().getLevel(REALM));
        return true;
    }

    /**
     * Only the opponent is removed here. The saved return point is left untouched, so the sweep in
     * tick can use it later.
     */
    public static void onLeave(ServerPlayer player) {
        Trial trial = ACTIVE.remove(player.getUUID());
        if (trial != null) {
            discard(player.level().getServer().getLevel(REALM), trial);
        }
    }

    private static void finish(ServerPlayer player, PlayerData data, Trial trial, boolean win, ServerLevel realm) {
        // The opponent is removed whether the player won or lost.
        discard(realm, trial);
        if (win) {
            title(player, Component.translatable("message.galvatra.trial_cleared"), trial.label, 5, 50, 15);
            if (trial.lesson != null) {
                Lessons.grant(player, data, trial.lesson);
            }
            if (trial.form != null) {
                data.unlockForm(trial.form.id);
                data.runtime().dataDirty = true;
                player.sendSystemMessage(
                        Component.translatable("message.galvatra.form_trial_cleared",
                                Component.translatable(trial.form.name)));
            }
        } else {
            title(player, Component.translatable("message.galvatra.trial_failed"), trial.label, 5, 50, 15);
        }
        // A dead player respawns first; the sweep in tick then sends them home.
        if (player.isAlive()) {
            returnHome(player, data);
        }
    }

    /**
     * Keeps an entity inside a cylinder around the arena center. The radius is 0.7 less than the
     * arena's, and the height runs from 0 to 24 blocks above the center. A horizontal overshoot is
     * scaled back onto the rim along the same bearing. For example, with max 19.3 and a distance
     * of 25, k is about 0.772. Velocity and fall distance are cleared so the snap does not carry
     * momentum or cause fall damage.
     */
    private static void contain(Entity entity, Trial trial) {
        Vec3 c = Vec3.atBottomCenterOf(trial.center);
        Vec3 rel = entity.position().subtract(c);
        double horizontal = Math.sqrt(rel.x * rel.x + rel.z * rel.z);
        double max = trial.arena.radius() - 0.7;
        if (horizontal > max || rel.y > 24 || rel.y < -0.5) {
            double k = horizontal > max ? max / horizontal : 1;
            double y = Math.max(0, Math.min(24, rel.y));
            entity.teleportTo(c.x + rel.x * k, c.y + y, c.z + rel.z * k);
            entity.setDeltaMovement(Vec3.ZERO);
            entity.resetFallDistance();
        }
    }

    private static void discard(ServerLevel realm, Trial trial) {
        // Only an id that still resolves to a MasterEntity is discarded.
        if (realm != null && trial.opponent >= 0
                && realm.getEntity(trial.opponent) instanceof MasterEntity master) {
            master.discard();
        }
    }

    /** Bring a player back to where their training or trial began. */
    public static void returnHome(ServerPlayer player, PlayerData data) {
        // Clearing the return point before teleporting means a second call does nothing.
        CompoundTag back = data.returnPoint();
        if (back == null) {
            return;
        }
        data.setReturnPoint(null);
        MinecraftServer server = player.level().getServer();
        Identifier id = Identifier.tryParse(back.getStringOr("dim", "minecraft:overworld"));
        ServerLevel level = id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
        // An unknown saved dimension, or one that is the realm itself, falls back to the
        // overworld.
        if (level == null || isRealm(level)) {
            level = server.overworld();
        }
        Vec3 pos = new Vec3(back.getDoubleOr("x", 0), back.getDoubleOr("y", 100), back.getDoubleOr("z", 0));
        player.teleport(new TeleportTransition(level, pos, Vec3.ZERO, back.getFloatOr("yaw", 0),
                back.getFloatOr("pitch", 0), TeleportTransition.DO_NOTHING));
        player.resetFallDistance();
        // Health is raised to the saved value, capped at the maximum, and is never lowered. With a
        // maximum of 20 and a saved 18, current health 4 becomes 18, while current health 19 stays
        // 19.
        player.setHealth(Math.max(player.getHealth(),
                Math.min(player.getMaxHealth(), back.getFloatOr("health", player.getMaxHealth()))));
        RuntimeState rt = data.runtime();
        rt.resetCombat();
        rt.dataDirty = true;
        PlayerManager.applyAttributes(player, data);
    }

    /**
     * The fade-in, stay and fade-out times, in ticks, are sent before the subtitle and the title
     * text.
     */
    private static void title(ServerPlayer player, Component title, Component subtitle, int in, int stay, int out) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(
                in, stay, out));
        player.connection.send(
                new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }
}
