// Stand-in for Minecraft's EntityArgument: parses a player name or selector and resolves it through the server.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    public static EntityArgument entity() { return new EntityArgument(true, false); }
    public static EntityArgument entities() { return new EntityArgument(false, false); }
    public static EntityArgument player() { return new EntityArgument(true, true); }
    public static EntityArgument players() { return new EntityArgument(false, true); }

    public static Entity getEntity(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSingleEntity(ctx.getSource());
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> found = ctx.getArgument(name, EntitySelector.class).findEntities(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findSinglePlayer(ctx.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead() || "parse".indexOf(reader.peek()) < 0 && reader.peek() != 'n') {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '" + reader.getRemaining().split(" ", 2)[0] + "'");
            }
            char kind = reader.read();
            Map<String, String> options = new LinkedHashMap<>();
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                while (reader.canRead() && reader.peek() != ']') {
                    reader.skipWhitespace();
                    int keyStart = reader.getCursor();
                    String key = reader.readUnquotedString();
                    reader.skipWhitespace();
                    if (key.isEmpty() || !reader.canRead() || reader.peek() != '=') {
                        reader.setCursor(keyStart);
                        throw reader.error("Expected value for option '" + key + "'");
                    }
                    reader.skip();
                    reader.skipWhitespace();
                    int valueStart = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                    String value = reader.getString().substring(valueStart, reader.getCursor()).trim();
                    // Only these five options are known here; the game also accepts many more,
                    // such as x, y, z, dx, tag, team, scores, nbt, gamemode and level, which are
                    // rejected here as unknown.
                    if (!List.of("type", "limit", "distance", "sort", "name").contains(key)) {
                        reader.setCursor(keyStart);
                        throw reader.error("Unknown option '" + key + "'");
                    }
                    if (!validOption(key, value)) {
                        reader.setCursor(valueStart);
                        throw reader.error("Invalid value '" + value + "' for option '" + key + "'");
                    }
                    options.put(key, value);
                    reader.skipWhitespace();
                    if (reader.canRead() && reader.peek() == ',') reader.skip();
                }
                reader.expect(']');
            }
            selector = new EntitySelector(null, kind, options);
        } else {
            int nameStart = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            String name = reader.getString().substring(nameStart, reader.getCursor());
            // A bare name is any run of up to 16 non-space characters, so a 36-character UUID is
            // rejected here even though the game accepts UUIDs in this position.
            if (name.isEmpty() || name.length() > 16) {
                reader.setCursor(start);
                throw reader.error("Invalid name or UUID");
            }
            selector = new EntitySelector(name, (char) 0, Map.of());
        }
        if (single && selector.maxResults() > 1) {
            reader.setCursor(start);
            throw reader.error("Only one entity is allowed, but the provided selector allows more than one");
        }
        if (playersOnly && selector.includesEntities() && selector.kind() == 'e') {
            reader.setCursor(start);
            throw reader.error("Only players may be affected by this command, but the provided selector includes entities");
        }
        return selector;
    }

    private static boolean validOption(String key, String value) {
        try {
            switch (key) {
                case "limit" -> { return Integer.parseInt(value) > 0; }
                // Only "N" or "..N" parse as distances here; the game also takes ranges such as
                // "1..5" and "5..", which here fail as numbers and are rejected.
                case "distance" -> { return Double.parseDouble(value.startsWith("..") ? value.substring(2) : value) >= 0; }
                case "sort" -> { return List.of("nearest", "furthest", "random", "arbitrary").contains(value); }
                // Only the id syntax is checked here, so an unknown type passes and a "#" tag such
                // as #minecraft:raiders fails; the game checks the entity type registry and
                // accepts tags.
                case "type" -> { return net.minecraft.resources.Identifier.tryParse(value.startsWith("!") ? value.substring(1) : value) != null; }
                default -> { return !value.isEmpty(); }
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override public Collection<String> getExamples() { return List.of("Player", "@p", "@s", "@e[type=minecraft:zombie]"); }
}
