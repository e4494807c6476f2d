/*
 * Declares the mod's sound events and registers each one through the platform registry service.
 * Every declaration calls one helper, which records the dotted name in a list and registers a
 * factory that builds a variable-range event for the namespaced id. Initialising the class runs
 * all registrations in declaration order, so the list ends up mirroring that order. The same
 * dotted names are passed as the registry names.
 */
package com.galvatra.registry;

import com.galvatra.Tenkaichi;
import com.galvatra.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Sound events referenced by {@code assets/<modid>/sounds.json}. */
@SuppressWarnings("unused")
public final class ModSounds {

    /**
     * Must be declared above every register call, or the first call would add to a list that is
     * still null. It holds plain names in declaration order, and a name used twice would appear
     * twice.
     */
    public static final List<String> NAMES = new ArrayList<>();

    // Combat feel
    public static final Supplier<SoundEvent> PUNCH_LIGHT  = register("combat.punch_light");
    /**
     * Names are grouped by a prefix before the dot, such as combat, ki, flight, aura, transform,
     * ui, training and voice.
     */
    public static final Supplier<SoundEvent> PUNCH_HEAVY  = register("combat.punch_heavy");
    public static final Supplier<SoundEvent> KICK         = register("combat.kick");
    public static final Supplier<SoundEvent> SWING        = register("combat.swing");
    public static final Supplier<SoundEvent> GUARD        = register("combat.guard");
    public static final Supplier<SoundEvent> PERFECT_GUARD = register("combat.perfect_guard");
    public static final Supplier<SoundEvent> GUARD_BREAK  = register("combat.guard_break");
    public static final Supplier<SoundEvent> MELEE_CLASH  = register("combat.clash");
    public static final Supplier<SoundEvent> DODGE        = register("combat.dodge");
    public static final Supplier<SoundEvent> DASH         = register("combat.dash");
    public static final Supplier<SoundEvent> VANISH       = register("combat.vanish");

    // Ki energy
    public static final Supplier<SoundEvent> KI_CHARGE_START = register("ki.charge_start");
    public static final Supplier<SoundEvent> KI_CHARGE_LOOP  = register("ki.charge_loop");
    public static final Supplier<SoundEvent> KI_BLAST        = register("ki.blast");
    public static final Supplier<SoundEvent> KI_IMPACT       = register("ki.impact");
    public static final Supplier<SoundEvent> BEAM_CHARGE     = register("ki.beam_charge");
    public static final Supplier<SoundEvent> BEAM_FIRE       = register("ki.beam_fire");
    public static final Supplier<SoundEvent> BEAM_LOOP       = register("ki.beam_loop");
    public static final Supplier<SoundEvent> EXPLOSION       = register("ki.explosion");
    public static final Supplier<SoundEvent> CLASH_LOOP      = register("ki.clash_loop");

    // Flight
    public static final Supplier<SoundEvent> FLIGHT_TAKEOFF  = register("flight.takeoff");
    public static final Supplier<SoundEvent> FLIGHT_LOOP     = register("flight.loop");
    public static final Supplier<SoundEvent> SONIC_BOOM      = register("flight.sonic");
    public static final Supplier<SoundEvent> LAND            = register("flight.land");

    // Aura & transformation
    public static final Supplier<SoundEvent> AURA_BURST      = register("aura.burst");
    public static final Supplier<SoundEvent> AURA_LOOP       = register("aura.loop");
    public static final Supplier<SoundEvent> TRANSFORM       = register("transform.power_up");
    public static final Supplier<SoundEvent> TRANSFORM_SCREAM = register("transform.scream");
    public static final Supplier<SoundEvent> REVERT          = register("transform.revert");
    public static final Supplier<SoundEvent> TRANSFORM_THUNDER = register("transform.thunder");
    public static final Supplier<SoundEvent> TRANSFORM_RUMBLE  = register("transform.rumble");

    // UI / training
    public static final Supplier<SoundEvent> UI_CLICK        = register("ui.click");
    public static final Supplier<SoundEvent> UI_CONFIRM      = register("ui.confirm");
    public static final Supplier<SoundEvent> TRAINING_BEAT   = register("training.beat");
    public static final Supplier<SoundEvent> TRAINING_SUCCESS = register("training.success");

    // Voice
    public static final Supplier<SoundEvent> VOICE_GRUNT     = register("voice.grunt");

    private ModSounds() {}

    /**
     * The name is recorded before registration, so it is in NAMES even if the registry call fails.
     */
    private static Supplier<SoundEvent> register(String name) {
        NAMES.add(name);
        // The id is resolved once, outside the lambda, so the factory only captures it.
        Identifier id = Tenkaichi.id(name);
        // A variable-range event has no fixed hearing distance; the distance scales with the
        // volume it is played at.
        return Services.REGISTRY.register(BuiltInRegistries.SOUND_EVENT, name,
                () -> SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Empty; calling it loads the class and so runs every register call above.
     */
    public static void init() { }
}
