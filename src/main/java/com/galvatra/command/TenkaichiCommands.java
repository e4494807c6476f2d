/*
 * Builds and registers the /tenkaichi command tree with Brigadier, made of a stats view open to
 * any player plus operator-gated branches that edit a target player's stats, Training Points,
 * forms, techniques and vitals, start or end trials, list or rebuild landmarks, and reload mod
 * data. Most branches resolve the target through EntityArgument and fetch its PlayerData from
 * PlayerManager. They change that data and then raise a runtime dirty flag, dataDirty or
 * vitalsDirty. Most handlers return 1 when they act and 0 when input is rejected, while the
 * landmark branches return a count. register must be given the server's dispatcher before any
 * subcommand can run.
 */
package com.galvatra.command;

import com.galvatra.combat.Fighter;
import com.galvatra.config.ConfigManager;
import com.galvatra.form.FormDefinition;
import com.galvatra.form.FormRegistry;
import com.galvatra.form.KaiokenSystem;
import com.galvatra.form.TransformationSystem;
import com.galvatra.ki.Techniques;
import com.galvatra.player.PlayerData;
import com.galvatra.race.Race;
import com.galvatra.server.PlayerManager;
import com.galvatra.server.ServerEvents;
import com.galvatra.stats.StatType;
import com.galvatra.training.Lessons;
import com.galvatra.training.TrialManager;
import com.galvatra.world.Landmarks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Admin & testing commands under /tenkaichi.
 */
public final class TenkaichiCommands {

    /**
     * Private constructor, because the class holds only static members and is never instantiated.
     */
    private TenkaichiCommands() {}

    /**
     * Each root.then call adds a sibling subcommand under the single "tenkaichi" literal, and the
     * finished tree is registered once at the end. Any branch added after the final
     * dispatcher.register call would not be part of the command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("tenkaichi");

        // The bare form targets the caller through getPlayerOrException, so run from the console
        // it throws instead of showing stats. The requires check sits only on the player argument,
        // so looking up someone else needs gamemaster level while viewing yourself does not.
        root.then(Commands.literal("stats")
                .executes(c -> showStats(c.getSource(), c.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(c -> showStats(c.getSource(), EntityArgument.getPlayer(c, "player")))));

        // /tenkaichi setstat <player> <stat|all> <level>
        root.then(Commands.literal("setstat")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("stat", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        Stream.concat(
                                                Stream.of("all"),
                                                Arrays.stream(StatType.all()).map(StatType::id)), b))
                                .then(Commands.argument("level", IntegerArgumentType.integer(1, 100_000))
                                        .executes(TenkaichiCommands::setStat)))));

        // /tenkaichi givetp <player> <amount>
        root.then(Commands.literal("givetp")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", LongArgumentType.longArg(1, 1_000_000_000L))
                                .executes(c -> {
                                    // The argument bounds limit the amount to between 1 and
                                    // 1,000,000,000, so zero or negative values never reach
                                    // addTrainingPoints.
                                    PlayerData d = PlayerManager.data(EntityArgument.getPlayer(c, "player"));
                                    d.addTrainingPoints(LongArgumentType.getLong(c, "amount"));
                                    // This sets only the dirty flag and does not flush, unlike
                                    // reset, which pushes its changes out immediately.
                                    d.runtime().dataDirty = true;
                                    c.getSource().sendSuccess(() -> Component.translatable("command.galvatra.done"), true);
                                    return 1;
                                }))));

        // /tenkaichi reset <player>  — wipes the character and reopens the character creator
        root.then(Commands.literal("reset")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                            // The order matters here: the active transformation is reverted while
                            // the old character data still exists, and only then does
                            // resetCharacter wipe it.
                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                            PlayerData d = PlayerManager.data(p);
                            TransformationSystem.forceRevert(p, d, null);
                            d.resetCharacter();
                            d.runtime().resetCombat();
                            // The entity's no-gravity flag is cleared directly on the player,
                            // alongside the data reset.
                            p.setNoGravity(false);
                            // Caches are refreshed before attributes are applied. Then everything
                            // is marked dirty and flushed at the current game time, so the wiped
                            // state is sent before the character creator opens.
                            PlayerManager.refreshCaches(p, d);
                            PlayerManager.applyAttributes(p, d);
                            PlayerManager.markAllDirty(d);
                            PlayerManager.flush(p, d, p.level().getGameTime());
                            PlayerManager.openCreator(p);
                            c.getSource().sendSuccess(() -> Component.translatable("command.galvatra.done"), true);
                            return 1;
                        })));

        // /tenkaichi unlockform <player> <formid>  (bypass evolutions/trials)
        root.then(Commands.literal("unlockform")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("form", StringArgumentType.greedyString())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        FormRegistry.all(false).stream().map(f -> f.id), b))
                                .executes(c -> {
                                    // A greedy string takes the rest of the input, so form ids
                                    // containing spaces or colons parse whole.
                                    ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                    String id = StringArgumentType.getString(c, "form");
                                    // The lookup uses the same false flag as the suggestion list,
                                    // so every suggested id resolves here.
                                    FormDefinition def = FormRegistry.get(id, false);
                                    if (def == null) {
                                        c.getSource().sendFailure(Component.translatable("command.galvatra.unknown_form", id));
                                        return 0;
                                    }
                                    PlayerData d = PlayerManager.data(p);
                                    // The registry's own id is stored rather than the typed
                                    // string, so the unlocked entry matches the definition
                                    // exactly.
                                    d.unlockForm(def.id);
                                    d.runtime().dataDirty = true;
                                    c.getSource().sendSuccess(() -> Component.translatable("command.galvatra.done"), true);
                                    return 1;
                                }))));

        // /tenkaichi learn <player> <technique-id | galvatra:kaioken>
        // Teaches a move directly, without Training Points or training.
        root.then(Commands.literal("learn")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("technique", StringArgumentType.greedyString())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        Stream.concat(
                                                Techniques.all().keySet().stream(),
                                                Stream.of(KaiokenSystem.ABILITY)), b))
                                .executes(c -> {
                                    ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                    String id = StringArgumentType.getString(c, "technique");
                                    // Two kinds of id are accepted, a registered technique or the
                                    // Kaioken ability id, which mirrors the suggestion stream. Any
                                    // other id fails with 0 and leaves the player's data
                                    // untouched.
                                    if (Techniques.get(id) == null && !KaiokenSystem.ABILITY.equals(id)) {
                                        c.getSource().sendFailure(Component.translatable("command.galvatra.unknown_technique", id));
                                        return 0;
                                    }
                                    PlayerData d = PlayerManager.data(p);
                                    // The typed id is stored as given, with no case normalisation.
                                    // A technique id is accepted only if Techniques.get finds it.
                                    d.learnSkill(id);
                                    d.runtime().dataDirty = true;
                                    c.getSource().sendSuccess(() -> Component.translatable("command.galvatra.done"), true);
                                    return 1;
                                }))));

        // /tenkaichi restore <player> — full Ki, Stamina and HP instantly, fatigue cleared
        root.then(Commands.literal("restore")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(c -> {
                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                            PlayerData d = PlayerManager.data(p);
                            // Ki and Stamina are filled to the cached maxima rather than
                            // recomputed ones. They are only as current as the last cache refresh.
                            d.setKi(d.runtime().cachedMaxKi);
                            d.setStamina(d.runtime().cachedMaxStamina);
                            d.setFatigue(0);
                            p.setHealth(p.getMaxHealth());
                            // The vitals flag is raised here rather than dataDirty, because only
                            // current values changed, not stored progress.
                            d.runtime().vitalsDirty = true;
                            d.runtime().lastCombat = 0;   // clear the combat timer
                            // Zeroing the stun deadline ends any stun that is still pending.
                            d.runtime().stunnedUntil = 0;
                            c.getSource().sendSuccess(() -> Component.translatable("command.galvatra.done"), true);
                            return 1;
                        })));

        // /tenkaichi landmarks — list the generated landmark structures
        root.then(Commands.literal("landmarks")
                .executes(c -> {
                    // Listing has no permission requirement, so any source can read the sites.
                    // Rebuilding is gated separately below.
                    var sites = Landmarks.sites();
                    // With no recorded sites the command fails with 0. Otherwise it returns the
                    // number of sites, so three landmarks give a result of 3.
                    if (sites.isEmpty()) {
                        c.getSource().sendFailure(Component.translatable("command.galvatra.no_landmarks"));
                        return 0;
                    }
                    // Each site id becomes a translation key of the form "landmark.galvatra.<id>".
                    // The false argument keeps these lines from being broadcast to operators.
                    sites.forEach((id, pos) -> c.getSource().sendSuccess(() ->
                            Component.translatable("command.galvatra.landmark",
                                Component.translatable("landmark.galvatra." + id), pos.getX(), pos.getY(), pos.getZ()), false));
                    return sites.size();
                })
                .then(Commands.literal("rebuild")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(c -> {   // re-place the landmark structures now
                            // The number of structures placed is both shown in the message and
                            // returned as the command result.
                            int n = Landmarks.rebuildNow(c.getSource().getServer());
                            c.getSource().sendSuccess(() ->
                                Component.translatable("command.galvatra.landmarks_rebuilt", n), true);
                            return n;
                        })));

        // /tenkaichi trial …  — start or end training/evolution trials
        root.then(Commands.literal("trial")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                // start a trial with the lesson's first mentor
                .then(Commands.literal("start")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("lesson", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                Lessons.ALL.stream()
                                                        .filter(Lessons.Lesson::trial)
                                                        .map(Lessons.Lesson::id), b))
                                        .executes(c -> {
                                            // The lesson must exist and be marked as a trial,
                                            // which is the same filter the suggestions use. A
                                            // normal lesson typed by hand is rejected with 0.
                                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                            Lessons.Lesson lesson =
                                                Lessons.get(StringArgumentType.getString(c, "lesson"));
                                            if (lesson == null || !lesson.trial()) {
                                                c.getSource().sendFailure(Component.translatable("command.galvatra.unknown_lesson"));
                                                return 0;
                                            }
                                            // The trial is started with whichever mentor the
                                            // lesson's mentor collection yields first, so that
                                            // collection must not be empty.
                                            boolean ok = TrialManager.start(p,
                                                PlayerManager.data(p), lesson, lesson.mentors().iterator().next());
                                            // A success message is sent only when TrialManager
                                            // accepts the start. On refusal this handler sends
                                            // nothing and returns 0.
                                            if (ok) c.getSource().sendSuccess(() -> Component.translatable("command.galvatra.done"), true);
                                            return ok ? 1 : 0;
                                        }))))
                // forced evolution trial for a form
                .then(Commands.literal("form")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("form", StringArgumentType.greedyString())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                FormRegistry.all(false).stream().map(f -> f.id), b))
                                        .executes(c -> {
                                            // The form argument is read twice, once for the lookup
                                            // and once for the failure message. Both reads return
                                            // the same parsed string.
                                            ServerPlayer p = EntityArgument.getPlayer(c, "player");
                                            var f = FormRegistry.get(StringArgumentType.getString(c, "form"), false);
                                            if (f == null) {
                                                c.getSource().sendFailure(Component.translatable("command.galvatra.unknown_form", StringArgumentType.getString(c, "form")));
                                                return 0;
                                            }
                                            // A forced form trial returns startForm's result
                                            // directly and sends no success message of its own.
                                            return TrialManager.startForm(p, PlayerManager.data(p), f) ? 1 : 0;
                                        }))))
                // force-end the active trial
                .then(Commands.literal("end")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.literal("win").executes(c ->
                                    TrialManager.forceEnd(EntityArgument.getPlayer(c, "player"), true) ? 1 : 0))
                                .then(Commands.literal("lose").executes(c ->
                                    TrialManager.forceEnd(EntityArgument.getPlayer(c, "player"), false) ? 1 : 0)))));

        // /tenkaichi reload  — reload the mod's data
        root.then(Commands.literal("reload")
                .requires(Commands.hasPermission(Commands.LEVEL_ADMINS))
                .executes(c -> {
                    // Reload requires admin level, which is above the gamemaster level every other
                    // branch needs.
                    ServerEvents.onDataReloaded(c.getSource().getServer());
                    c.getSource().sendSuccess(() -> Component.translatable("command.galvatra.reloaded"), true);
                    return 1;
                }));

        dispatcher.register(root);
    }

    /**
     * The stat id is lowercased with Locale.ROOT, so "STR" and "str" resolve alike regardless of
     * the server's locale. If "all" also matched a real stat id, the all branch would take
     * precedence. The level first passes the argument's 1 to 100000 range and is then clamped to
     * the configured hard cap. For example, 100000 with a cap of 500 stores 500.
     */
    private static int setStat(CommandContext<CommandSourceStack> c)
            throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(c, "player");
        String statId = StringArgumentType.getString(c, "stat").toLowerCase(Locale.ROOT);
        StatType one = StatType.byId(statId);
        boolean all = "all".equals(statId);
        if (one == null && !all) {
            c.getSource().sendFailure(Component.translatable("command.galvatra.unknown_stat"));
            return 0;
        }
        int level = Math.min(IntegerArgumentType.getInteger(c, "level"), ConfigManager.balance().statHardCap);
        PlayerData d = PlayerManager.data(p);
        if (all) {
            // With "all", every StatType is set to the same clamped level.
            for (StatType t : StatType.all()) d.stats().set(t, level);
        } else {
            d.stats().set(one, level);
        }
        // Caches are refreshed and attributes reapplied right away, so derived values and entity
        // attributes follow the new stats without waiting for another event.
        PlayerManager.refreshCaches(p, d);
        PlayerManager.applyAttributes(p, d);
        d.runtime().dataDirty = true;
        c.getSource().sendSuccess(() -> Component.translatable("command.galvatra.done"), true);
        return 1;
    }

    /**
     * A player with no created character gets a failure and a result of 0. Otherwise a header
     * shows display name, race, displayed battle power and Training Points, followed by one line
     * per stat, and the method returns 1.
     */
    private static int showStats(CommandSourceStack src, ServerPlayer p) {
        PlayerData d = PlayerManager.data(p);
        if (!d.isCreated()) {
            src.sendFailure(Component.translatable("command.galvatra.no_character"));
            return 0;
        }
        Race race = d.race();
        // Battle power is computed once before the message lambda, so the lambda only formats
        // values it has already captured.
        long bp = Fighter.of(p).displayedBattlePower();
        src.sendSuccess(() -> Component.translatable("command.galvatra.stats_header",
                p.getDisplayName(), Component.translatable(race.translationKey()), bp, d.trainingPoints()), false);
        for (StatType type : StatType.all()) {
            src.sendSuccess(() -> Component.literal(" - ").append(Component.translatable(type.translationKey()))
                    .append(": " + d.stat(type)), false);
        }
        return 1;
    }
}
