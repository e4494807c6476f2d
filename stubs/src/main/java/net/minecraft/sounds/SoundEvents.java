// Stand-in for Minecraft's SoundEvents: the vanilla sound events this mod names.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent ARMOR_EQUIP_LEATHER = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("item.armor.equip_leather"));
}
