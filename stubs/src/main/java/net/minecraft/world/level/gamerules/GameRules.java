// Stand-in for Minecraft's GameRules: current values of the game rules (defaults until set).
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

public final class GameRules {
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mob_griefing", Boolean.TRUE);
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", Boolean.FALSE);
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", Boolean.TRUE);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) { return (T) values.getOrDefault(rule, rule.defaultValue()); }

    public <T> void set(GameRule<T> rule, T value) { values.put(rule, value); }
}
