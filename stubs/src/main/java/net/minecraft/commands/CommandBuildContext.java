// Stand-in for Minecraft's CommandBuildContext: gives command builders access to the registries.
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;

public final class CommandBuildContext {
    private final RegistryAccess registries;

    public CommandBuildContext(RegistryAccess registries) { this.registries = registries; }

    public static CommandBuildContext simple(RegistryAccess registries) { return new CommandBuildContext(registries); }

    public RegistryAccess registryAccess() { return registries; }
}
