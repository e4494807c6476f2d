// Stand-in for Fabric API's ClientTickEvents: the host fires START_CLIENT_TICK at the start of each client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<StartTick> START_CLIENT_TICK = EventFactory.createArrayBacked(StartTick.class, listeners -> client -> {
        for (StartTick listener : listeners) listener.onStartTick(client);
    });

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(Minecraft client);
    }
}
