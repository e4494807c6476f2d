// Stand-in for FML's ModContainer: one loaded mod (its id and mod bus); creating one adds the mod to ModList.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        ModList.get().add(this);
    }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return eventBus; }
}
