// Stand-in for Minecraft's BooleanProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, Boolean.class, List.of(Boolean.TRUE, Boolean.FALSE));
    }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }
}
