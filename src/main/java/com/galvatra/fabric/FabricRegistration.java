package com.galvatra.fabric;

import com.galvatra.Tenkaichi;
import com.galvatra.platform.IRegistration;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.core.Registry;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Fabric bridge for IRegistration; Fabric has no deferred registers, so entries are created and
 * registered as soon as they are declared.
 */
public class FabricRegistration implements IRegistration {

    @Override
    public <R, T extends R> Supplier<T> register(Registry<R> registry, String id, Supplier<T> factory) {
        // Registered at once under galvatra:<id>, so a later field (a spawn egg reading its entity
        // type) can already get it.
        T entry = Registry.register(registry, Tenkaichi.id(id), factory.get());
        return () -> entry;
    }

    @Override
    public CreativeModeTab.Builder creativeTabBuilder() {
        return FabricItemGroup.builder();
    }
}
