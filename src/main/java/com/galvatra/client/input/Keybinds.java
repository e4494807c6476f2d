/*
 * Declares the mod's rebindable key mappings, each with a default GLFW key, a "key.galvatra."
 * translation key and one shared category. ALL gathers every mapping, and SKILLS orders the four
 * skill keys so that a key's position is the slot index ClientController sends with skill press
 * and release.
 */
package com.galvatra.client.input;

import com.galvatra.Tenkaichi;

import java.util.List;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/** Every binding is rebindable from vanilla Controls, under the mod's own category. */
public final class Keybinds {
    private Keybinds() {}

    /**
     * The one category that key() gives every mapping.
     */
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
    public static final KeyMapping CHARGE     = key("charge", GLFW.GLFW_KEY_R);
    /**
     * Each click sends a flight toggle.
     */
    public static final KeyMapping FLIGHT     = key("flight", GLFW.GLFW_KEY_G);
    /**
     * Each click flips combat stance.
     */
    public static final KeyMapping STANCE     = key("combat_stance", GLFW.GLFW_KEY_H);
    public static final KeyMapping LOCK_ON    = key("lock_on", GLFW.GLFW_KEY_J);
    public static final KeyMapping NEXT_TARGET = key("next_target", GLFW.GLFW_KEY_K);

    // ── movement / combat ────────────────────────────────────────────────────
    public static final KeyMapping DODGE      = key("dodge", GLFW.GLFW_KEY_LEFT_ALT);
    /**
     * Each click tries a dash in the currently held direction.
     */
    public static final KeyMapping DASH       = key("dash", GLFW.GLFW_KEY_Z);

    // ── transformations ──────────────────────────────────────────────────────
    public static final KeyMapping TRANSFORM  = key("transform", GLFW.GLFW_KEY_V);
    /**
     * Each click sends TRANSFORM_DOWN.
     */
    public static final KeyMapping REVERT     = key("revert", GLFW.GLFW_KEY_B);

    // ── skills ───────────────────────────────────────────────────────────────
    public static final KeyMapping SKILL_1    = key("skill_1", GLFW.GLFW_KEY_X);
    public static final KeyMapping SKILL_2    = key("skill_2", GLFW.GLFW_KEY_C);
    public static final KeyMapping SKILL_3    = key("skill_3", GLFW.GLFW_KEY_N);
    public static final KeyMapping SKILL_4    = key("skill_4", GLFW.GLFW_KEY_M);

    /**
     * Each click sends a KAIOKEN action.
     */
    public static final KeyMapping KAIOKEN    = key("kaioken", GLFW.GLFW_KEY_Y);
    /**
     * The only key handled before the character is created.
     */
    public static final KeyMapping MENU       = key("character_menu", GLFW.GLFW_KEY_U);

    /**
     * All fifteen mappings declared above, each once.
     */
    public static final List<KeyMapping> ALL = List.of(
            CHARGE, FLIGHT, STANCE, LOCK_ON, NEXT_TARGET, DODGE, DASH,
            TRANSFORM, REVERT, SKILL_1, SKILL_2, SKILL_3, SKILL_4, KAIOKEN, MENU);

    /**
     * Position i is the skill slot sent with SKILL_PRESS and SKILL_RELEASE and the index into
     * ClientController's held-skill array.
     */
    public static final KeyMapping[] SKILLS = {SKILL_1, SKILL_2, SKILL_3, SKILL_4};
}
