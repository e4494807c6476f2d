// Stand-in for NeoForge's NeoForge class: the game event bus (a real net.neoforged.bus bus); first use also hangs NeoForge's game patches (CommonHooks) on the stand-in game.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    static {
        CommonHooks.install();
    }

    private NeoForge() {}
}
