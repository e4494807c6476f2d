// Stand-in for Minecraft's EntitySelector: a parsed player name or @p/@s/@r/@a/@e selector
// (with optional [type=..,limit=..,distance=..N,sort=nearest|random]) resolved against the server.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntitySelector {
    private static final Random RANDOM = new Random(net.minecraft.util.RandomSource.SEEDS.nextLong());
    private final String playerName;
    private final char kind;
    private final Map<String, String> options;

    /** A plain player name (kind 0) or a selector @kind with its options. */
    public EntitySelector(String playerName, char kind, Map<String, String> options) {
        this.playerName = playerName;
        this.kind = kind;
        this.options = Map.copyOf(options);
    }

    public boolean isPlayerName() { return playerName != null; }
    public char kind() { return kind; }
    public Map<String, String> options() { return options; }

    /** Whether this selector may pick more than one entity. */
    public int maxResults() {
        // @r returns one entity here even when a limit option is given, unlike the game, where
        // @r[limit=N] picks up to N players.
        if (playerName != null || kind == 'p' || kind == 's' || kind == 'r' || kind == 'n') return 1;
        String limit = options.get("limit");
        return limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
    }

    /** Whether only players can be picked. */
    public boolean includesEntities() { return playerName == null && (kind == 'e' || kind == 's' || kind == 'n'); }

    /**
     * This stub runs no permission check before resolving an @-selector, unlike the game, which
     * rejects selectors from a source that lacks permission to use them.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> found = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
            if (p != null) found.add(p);
            return found;
        }
        if (kind == 's') {
            if (source.getEntity() != null) found.add(source.getEntity());
        } else if (kind == 'e' || kind == 'n') {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                found.addAll(level.getEntitiesOfClass(Entity.class,
                        new AABB(-3.0E7, -2.0E4, -3.0E7, 3.0E7, 2.0E4, 3.0E7), e -> e.isAlive()));
            }
        } else {
            found.addAll(source.getServer().getPlayerList().getPlayers());
        }
        Vec3 pos = source.getPosition();
        String type = options.get("type");
        if (type != null) {
            boolean negate = type.startsWith("!");
            // A type value naming an entity type tag with # is not read as a tag here, unlike the
            // game, which matches every type in that tag.
            Identifier id = Identifier.parse(negate ? type.substring(1) : type);
            found.removeIf(e -> id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) == negate);
        }
        String name = options.get("name");
        if (name != null) found.removeIf(e -> !name.equals(e.getName().getString()));
        String distance = options.get("distance");
        if (distance != null && pos != null) {
            // Only "..N" and a bare "N" are read here, both as an upper bound; the game also
            // accepts "N.." and "A..B" ranges and reads a bare "N" as exactly N.
            double max = Double.parseDouble(distance.startsWith("..") ? distance.substring(2) : distance);
            found.removeIf(e -> e.distanceToSqr(pos) > max * max);
        }
        String sort = options.getOrDefault("sort", kind == 'p' || kind == 'n' ? "nearest" : kind == 'r' ? "random" : "arbitrary");
        if (sort.equals("nearest") && pos != null) found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(pos)));
        else if (sort.equals("furthest") && pos != null) found.sort(Comparator.comparingDouble((Entity e) -> e.distanceToSqr(pos)).reversed());
        else if (sort.equals("random")) Collections.shuffle(found, RANDOM);
        int max = maxResults();
        return found.size() > max ? found.subList(0, max) : found;
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = findEntities(source);
        if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
        if (found.size() > 1) throw new CommandSyntaxException("Only one entity is allowed, but the provided selector allows more than one");
        return found.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = findPlayers(source);
        if (found.size() != 1) throw new CommandSyntaxException("No player was found");
        return found.get(0);
    }

    @Override public String toString() { return playerName != null ? playerName : "@" + kind + (options.isEmpty() ? "" : options); }
}
