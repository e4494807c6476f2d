package com.galvatra.client.input;

import com.galvatra.Tenkaichi;

import java.util.List;

import net.minecraft.client.KeyMapping;

/** Every binding is rebindable from vanilla Controls, under the mod's own category. */
public final class Keybinds {
    private Keybinds() {}

    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Tenkaichi.id("tenkaichi"));

    /**
     * Translation key is "key.galvatra." plus the name. The code is only the default, and
     * players can rebind it.
     */
    private static KeyMapping key(String name, int code) {
        return new KeyMapping("key.galvatra." + name, code, CATEGORY);
    }

    // ── core ─────────────────────────────────────────────────────────────────
    public static final KeyMapping CHARGE     = key("charge", 21);
    public static final KeyMapping FLIGHT     = key("flight", 10);
    public static final KeyMapping STANCE     = key("combat_stance", 11);
    public static final KeyMapping LOCK_ON    = key("lock_on", 13);
    public static final KeyMapping NEXT_TARGET = key("next_target", 14);

    // ── movement / combat ────────────────────────────────────────────────────
    public static final KeyMapping DODGE      = key("dodge", 226);
    public static final KeyMapping DASH       = key("dash", 29);

    // ── transformations ──────────────────────────────────────────────────────
    public static final KeyMapping TRANSFORM  = key("transform", 25);
    public static final KeyMapping REVERT     = key("revert", 5);

    // ── skills ───────────────────────────────────────────────────────────────
    public static final KeyMapping SKILL_1    = key("skill_1", 27);
    public static final KeyMapping SKILL_2    = key("skill_2", 6);
    public static final KeyMapping SKILL_3    = key("skill_3", 17);
    public static final KeyMapping SKILL_4    = key("skill_4", 16);

    public static final KeyMapping KAIOKEN    = key("kaioken", 28);
    public static final KeyMapping MENU       = key("character_menu", 24);

    /**
     * Collection of every binding defined in this class.
     */
    public static final List<KeyMapping> ALL = List.of(
            CHARGE, FLIGHT, STANCE, LOCK_ON, NEXT_TARGET, DODGE, DASH,
            TRANSFORM, REVERT, SKILL_1, SKILL_2, SKILL_3, SKILL_4, KAIOKEN, MENU);

    /**
     * Array order is the skill index sent to the server: SKILL_1 is 0 through SKILL_4 is 3. It
     * also sizes the held-state tracking in ClientController.
     */
    public static final KeyMapping[] SKILLS = {SKILL_1, SKILL_2, SKILL_3, SKILL_4};
}
