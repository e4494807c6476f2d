/*
 * Maps each style and piece pair to a registered item through the index style * 3 + piece, and
 * looks up the style of a worn stack by checking that same table. create writes both colours
 * masked to 24 bits, and primary and secondary read them back with the same mask. equip builds all
 * three pieces of the chosen set from an Appearance and puts each one in its slot.
 */
package com.galvatra.item;

import com.galvatra.player.Appearance;
import com.galvatra.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;

/**
 * Outfit pieces: three styles, each with a top, pants and boots. The primary
 * colour is stored in {@code DyedItemColor} and the secondary colour in the
 * item's custom data.
 */
public final class Outfits {
    /**
     * Piece numbers serve both as the offset inside a style's block of three in item and as
     * indexes into SLOTS.
     */
    public static final int TOP = 0, PANTS = 1, BOOTS = 2;
    /**
     * Custom data key that holds the secondary colour as an int.
     */
    public static final String SECONDARY = "galvatra_secondary";

    /**
     * Ordered by piece number, so SLOTS[TOP] is the chest slot.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private Outfits() {
    }

    public static Item item(int style, int piece) {
        // For example, style 1 and piece 2 give index 5, the battle armor boots; any index outside
        // 0 to 8 returns null.
        return switch (style * 3 + piece) {
            case 0 -> ModItems.GI_TOP.get();
            case 1 -> ModItems.GI_PANTS.get();
            case 2 -> ModItems.GI_BOOTS.get();
            case 3 -> ModItems.BATTLE_ARMOR_TOP.get();
            case 4 -> ModItems.BATTLE_ARMOR_PANTS.get();
            case 5 -> ModItems.BATTLE_ARMOR_BOOTS.get();
            case 6 -> ModItems.CASUAL_TOP.get();
            case 7 -> ModItems.CASUAL_PANTS.get();
            case 8 -> ModItems.CASUAL_BOOTS.get();
            default -> null;
        };
    }

    /** The outfit style carried by a worn piece, or {@code -1}. */
    public static int style(ItemStack stack, int piece) {
        if (stack == null || stack.isEmpty()) {
            return -1;
        }
        // Tries each of the three styles against the same piece; the first item that matches gives
        // the style.
        for (int style = 0; style < 3; style++) {
            if (stack.is(item(style, piece))) {
                return style;
            }
        }
        return -1;
    }

    public static int primary(ItemStack stack, int fallback) {
        // The mask drops the top byte, so 0xFF123456 reads as 0x123456; the fallback is masked
        // too.
        return DyedItemColor.getOrDefault(stack, fallback) & 0xFFFFFF;
    }

    public static int secondary(ItemStack stack, int fallback) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return fallback;
        }
        // getIntOr returns the fallback when the key is absent, and the mask then applies to it as
        // well, so a fallback of -1 comes back as 0xFFFFFF.
        return data.copyTag().getIntOr(SECONDARY, fallback) & 0xFFFFFF;
    }

    /** Builds one piece carrying the given colours. */
    public static ItemStack create(int style, int piece, int primary, int secondary) {
        ItemStack stack = new ItemStack(item(style, piece));
        // Both colours are masked before they are stored, so primary and secondary read back
        // exactly the values written here.
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(primary & 0xFFFFFF));
        CompoundTag tag = new CompoundTag();
        tag.putInt(SECONDARY, secondary & 0xFFFFFF);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /** Gives the whole set at once. An occupied slot keeps its item and the
     *  new piece goes into the inventory instead. */
    public static void equip(ServerPlayer player, Appearance appearance) {
        int style = appearance.outfit;
        // Only styles 0 to 2 have items; any other value gives nothing.
        if (style < 0 || style > 2) {
            return;
        }
        for (int piece = TOP; piece <= BOOTS; piece++) {
            ItemStack stack = create(style, piece,
                    appearance.outfitPrimary, appearance.outfitSecondary);
            EquipmentSlot slot = SLOTS[piece];
            // Only an empty slot takes the new piece, so nothing the player already wears is
            // replaced.
            if (player.getItemBySlot(slot).isEmpty()) {
                player.setItemSlot(slot, stack);
            } else {
                player.getInventory().placeItemBackInInventory(stack,
                        Prediction.SERVER_ONLY);
            }
        }
    }
}
