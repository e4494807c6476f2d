// Stand-in for Minecraft's Item: an item kind with its id and default data components (from Properties).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.UseCooldown;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    private final ResourceKey<Item> key;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.key = properties.id;
        this.components = new LinkedHashMap<>(properties.components);
    }

    /** The id given by Properties.setId, or null for an item built without one. */
    public ResourceKey<Item> key() { return key; }

    /** The default components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() { return components; }

    public String getDescriptionId() {
        return key == null ? "item.unregistered" : "item." + key.identifier().getNamespace() + "." + key.identifier().getPath();
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    public int getDefaultMaxStackSize() {
        Object max = components.get(DataComponents.MAX_STACK_SIZE);
        return max instanceof Integer i ? i : 64;
    }

    /**
     * Right-click in the air. A consumable item starts being used (returns CONSUME); the caller
     * then calls {@link ItemStack#finishUsingItem} after {@link #getUseDuration} ticks.
     */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (stack.has(DataComponents.CONSUMABLE)
                && (food == null || food.canAlwaysEat() || player.getFoodData().getFoodLevel() < 20)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Right-click on a block. */
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /** Ticks the item takes to use (consume), 0 when it is not used over time. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable c = stack.get(DataComponents.CONSUMABLE);
        return c == null ? 0 : c.consumeTicks();
    }

    /** Ticks of cooldown after use (from Properties.useCooldown), 0 for none. */
    public int getUseCooldownTicks(ItemStack stack) {
        UseCooldown c = stack.get(DataComponents.USE_COOLDOWN);
        return c == null ? 0 : c.ticks();
    }

    /**
     * Finishes using (eating) the stack: a player eats its food component, and a consumable is used
     * up by one, except for creative players.
     */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && entity instanceof Player p) p.getFoodData().eat(food);
        if (stack.has(DataComponents.CONSUMABLE) && !(entity instanceof Player p && p.isCreative())) {
            stack.shrink(1);
        }
        return stack;
    }

    @Override public String toString() { return key == null ? "unregistered_item" : key.identifier().toString(); }

    /** Builder of an item's id and default components. */
    public static class Properties {
        private ResourceKey<Item> id;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private EntityType<?> spawnEggType;

        public Properties() {
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        }

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) components.remove(type); else components.put(type, value);
            return this;
        }
        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }
        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }
        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }
        public Properties food(FoodProperties food) { return food(food, Consumable.builder().build()); }
        public Properties food(FoodProperties food, Consumable consumable) {
            return component(DataComponents.FOOD, food).component(DataComponents.CONSUMABLE, consumable);
        }
        public Properties useCooldown(float seconds) { return component(DataComponents.USE_COOLDOWN, new UseCooldown(seconds)); }
        public Properties spawnEgg(EntityType<?> type) { this.spawnEggType = type; return this; }

        EntityType<?> spawnEggType() { return spawnEggType; }
    }
}
