package com.galvatra.platform;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Cross-loader registration services: registry entries and the creative tab.
 */
public interface IRegistration {

    /**
     * Registers an entry and returns a supplier for it.
     *
     * @param registry the registry
     * @param id       the entry path
     * @param factory  the factory producing the entry
     */
    <R, T extends R> Supplier<T> register(Registry<R> registry, String id, Supplier<T> factory);

    /** A new creative mode tab builder. */
    CreativeModeTab.Builder creativeTabBuilder();
}
