// Stand-in for Minecraft's GameRules: current values of the game rules (defaults until set).
package net.minecraft.world.level.gamerules;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GameRules {
    private static final Map<String, GameRule<?>> RULES = new LinkedHashMap<>();
    public static final GameRule<Boolean> MOB_GRIEFING = register("mob_griefing", Boolean.TRUE);
    /** The time of day moves on each tick (ServerLevel.tick). */
    public static final GameRule<Boolean> ADVANCE_TIME = register("advance_time", Boolean.TRUE);
    /** Weather durations count down each tick (ServerLevel.tick). */
    public static final GameRule<Boolean> ADVANCE_WEATHER = register("advance_weather", Boolean.TRUE);

    private static <T> GameRule<T> register(String id, T defaultValue) {
        GameRule<T> rule = new GameRule<>(id, defaultValue);
        RULES.put(id, rule);
        return rule;
    }

    /** Every known rule, in declaration order (the gamerule command offers these). */
    public static Collection<GameRule<?>> all() { return Collections.unmodifiableCollection(RULES.values()); }

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) { return (T) values.getOrDefault(rule, rule.defaultValue()); }

    public <T> void set(GameRule<T> rule, T value) { values.put(rule, value); }
}
