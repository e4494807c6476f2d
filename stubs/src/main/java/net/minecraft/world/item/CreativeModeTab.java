// Stand-in for Minecraft's CreativeModeTab: a titled tab with an icon and a generated list of items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    protected CreativeModeTab(Builder builder) {
        this.displayName = builder.title;
        this.iconGenerator = builder.icon;
        this.displayItemsGenerator = builder.displayItems;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }
    /**
     * Calls the supplier on every call, while Minecraft builds the icon once and keeps it.
     */
    public ItemStack getIconItem() { return iconGenerator.get(); }

    /** Builds the tab's contents now (the generator runs each time). */
    public List<ItemStack> getDisplayItems() {
        List<ItemStack> out = new ArrayList<>();
        // Always reports permissions as granted.
        displayItemsGenerator.accept(new ItemDisplayParameters(true), new Output() {
            @Override public void accept(ItemStack stack) { out.add(stack); }
        });
        return out;
    }

    public record ItemDisplayParameters(boolean hasPermissions) {}

    /** Receives the tab's items. */
    public interface Output {
        void accept(ItemStack stack);
        default void accept(Item item) { accept(new ItemStack(item)); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItems = (p, o) -> {};

        /**
         * Takes no row or column, unlike Minecraft's builder.
         */
        public Builder() {}

        public Builder title(Component title) { this.title = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.displayItems = generator; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }
}
