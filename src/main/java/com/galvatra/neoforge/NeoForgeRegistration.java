package com.galvatra.neoforge;

import com.galvatra.Tenkaichi;
import com.galvatra.platform.IRegistration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge registration through {@link DeferredRegister}. Registers are created lazily, one per
 * registry, so each registry is registered onto the bus exactly once.
 */
public class NeoForgeRegistration implements IRegistration {

    /**
     * One register per registry. Insertion order makes attach put them on the bus in first-use
     * order.
     */
    private static final Map<Registry<?>, DeferredRegister<?>> REGISTERS = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    public <R, T extends R> Supplier<T> register(Registry<R> registry, String name, Supplier<T> factory) {
        // The cast holds because each register is created for the very registry it is keyed by.
        DeferredRegister<R> register = (DeferredRegister<R>) REGISTERS.computeIfAbsent(
                registry, r -> DeferredRegister.create(registry, Tenkaichi.MOD_ID));
        return register.register(name, factory);
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return CreativeModeTab.builder();
    }

    /** Hands every registry's {@link DeferredRegister} the mod event bus. */
    public static void attach(IEventBus bus) {
        // Registers first created after this runs never reach the bus, so every register call must
        // come first.
        REGISTERS.values().forEach(register -> register.register(bus));
    }
}
