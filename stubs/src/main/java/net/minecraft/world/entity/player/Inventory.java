// Stand-in for Minecraft's Inventory: 36 item slots of a player with a selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>();
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < INVENTORY_SIZE; i++) items.add(ItemStack.EMPTY);
    }

    /**
     * Counts only the 36 main slots, while Minecraft's inventory also counts its armour and
     * offhand slots.
     */
    public int getContainerSize() { return INVENTORY_SIZE; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < items.size()) items.set(slot, stack); }
    public List<ItemStack> getNonEquipmentItems() { return items; }

    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= SELECTION_SIZE) throw new IllegalArgumentException("Invalid selected slot " + slot);
        this.selected = slot;
    }
    public ItemStack getSelectedItem() { return items.get(selected); }
    public void setSelectedItem(ItemStack stack) { items.set(selected, stack); }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Merges into matching stacks, then fills empty slots; the stack is shrunk by what fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(move);
                stack.shrink(move);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) return false;
            int move = Math.min(stack.getCount(), stack.getMaxStackSize());
            ItemStack part = stack.copy();
            part.setCount(move);
            items.set(free, part);
            stack.shrink(move);
        }
        return true;
    }

    public void placeItemBackInInventory(ItemStack stack) { placeItemBackInInventory(stack, Prediction.SERVER_ONLY); }

    /** Adds the stack; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        // The prediction argument is ignored here, unlike Minecraft, where it controls whether the
        // changed slot is sent to the client.
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack here : items) if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) return true;
        return false;
    }

    public void clearContent() { for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY); }
}
