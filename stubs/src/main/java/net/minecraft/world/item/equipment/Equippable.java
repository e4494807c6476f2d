// Stand-in for Minecraft's Equippable component: the slot an item is worn in and its equip sound.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, Holder<SoundEvent> equipSound) {
    public static Builder builder(EquipmentSlot slot) { return new Builder(slot); }

    public static final class Builder {
        private final EquipmentSlot slot;
        /**
         * Null until setEquipSound is called; Minecraft's builder starts with the generic armour
         * equip sound.
         */
        private Holder<SoundEvent> equipSound;

        private Builder(EquipmentSlot slot) { this.slot = slot; }

        public Builder setEquipSound(Holder<SoundEvent> sound) { this.equipSound = sound; return this; }
        public Builder setEquipSound(SoundEvent sound) { this.equipSound = Holder.direct(sound); return this; }

        public Equippable build() { return new Equippable(slot, equipSound); }
    }
}
