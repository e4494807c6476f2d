/*
 * Registers the mod's items and its creative tab through the platform registry service. Every item
 * goes through one helper that builds a resource key, hands the registry a factory that builds the
 * item, and adds the returned supplier to a shared list. Outfit pieces go through a second helper
 * that adds equip, dye and armor components before using that same path. The tab reads the shared
 * list when it is shown, so its contents and their order follow the order of the static field
 * declarations.
 */
package com.galvatra.registry;

import com.galvatra.Tenkaichi;
import com.galvatra.item.SenzuBeanItem;
import com.galvatra.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;

/** Items (and spawn eggs). The senzu bean is the only "food" consumable. */
public final class ModItems {

    /**
     * Must be declared above every register call: static fields initialise in textual order, so a
     * later declaration would still be null when the first register call adds to it. Holds item
     * suppliers only; TAB is registered directly and never lands here.
     */
    public static final List<Supplier<? extends Item>> TAB_ITEMS = new ArrayList<>();

    /**
     * Nutrition 4, saturation 1.0, and edible even when the hunger bar is full; it is eaten in 0.6
     * seconds, has a 10 second use cooldown and stacks to 16.
     */
    public static final Supplier<Item> SENZU_BEAN = register("senzu_bean",
            p -> new SenzuBeanItem(p.food(new FoodProperties(4, 1.0f, true),
                            Consumables.defaultFood().consumeSeconds(0.6f).build())
                    .useCooldown(10f).stacksTo(16).rarity(Rarity.RARE)));

    /**
     * The entity supplier is read inside the factory, so the entity type must already be
     * resolvable when the registry builds this item.
     */
    public static final Supplier<Item> MASTER_SPAWN_EGG = register("master_spawn_egg",
            p -> new SpawnEggItem(p.spawnEgg(ModEntities.MASTER.get())));

    public static final Supplier<Item> RAIDER_SPAWN_EGG = register("saiyan_raider_spawn_egg",
            p -> new SpawnEggItem(p.spawnEgg(ModEntities.RAIDER.get())));

    // Outfit pieces with a default dye colour and a flat armor bonus in their slot.
    public static final Supplier<Item> GI_TOP  = outfit("gi_top",  EquipmentSlot.CHEST, 3);
    public static final Supplier<Item> GI_PANTS = outfit("gi_pants", EquipmentSlot.LEGS, 2);
    public static final Supplier<Item> GI_BOOTS = outfit("gi_boots", EquipmentSlot.FEET, 1);
    /**
     * Stacked across slots, a full battle armor set gives 5 + 3 + 2 = 10 armor, against 6 for the
     * gi set and 3 for the casual set.
     */
    public static final Supplier<Item> BATTLE_ARMOR_TOP   = outfit("battle_armor_top",   EquipmentSlot.CHEST, 5);
    public static final Supplier<Item> BATTLE_ARMOR_PANTS = outfit("battle_armor_pants", EquipmentSlot.LEGS, 3);
    public static final Supplier<Item> BATTLE_ARMOR_BOOTS = outfit("battle_armor_boots", EquipmentSlot.FEET, 2);
    public static final Supplier<Item> CASUAL_TOP   = outfit("casual_top",   EquipmentSlot.CHEST, 1);
    public static final Supplier<Item> CASUAL_PANTS = outfit("casual_pants", EquipmentSlot.LEGS, 1);
    public static final Supplier<Item> CASUAL_BOOTS = outfit("casual_boots", EquipmentSlot.FEET, 1);

    /**
     * The item list is read on each display rather than copied at build time, and the icon is a
     * lambda, so neither needs the items to exist when the tab is built.
     */
    public static final Supplier<CreativeModeTab> TAB = Services.REGISTRY.register(BuiltInRegistries.CREATIVE_MODE_TAB, "main",
            () -> Services.REGISTRY.creativeTabBuilder()
                    .title(Component.translatable("itemGroup.galvatra.main"))
                    .icon(() -> new ItemStack(SENZU_BEAN.get()))
                    .displayItems((params, out) -> TAB_ITEMS.forEach(s -> out.accept(s.get())))
                    .build());

    private ModItems() {}

    /**
     * Every piece stacks to 1, equips into the given slot with the leather equip sound and starts
     * with the same default dye colour. The armor modifier applies only while the item is in that
     * slot. Its id embeds the item name, for example outfit_gi_top adding a flat 3, so each piece
     * has its own modifier id.
     */
    private static Supplier<Item> outfit(String name, EquipmentSlot slot, int armor) {
        return register(name, p -> new Item(p.stacksTo(1)
                        .component(DataComponents.EQUIPPABLE, Equippable.builder(slot).setEquipSound(SoundEvents.ARMOR_EQUIP_LEATHER).build())
                        .component(DataComponents.DYED_COLOR, new DyedItemColor(0xF07A1A))
                        .attributes(ItemAttributeModifiers.builder()
                                .add(Attributes.ARMOR, new AttributeModifier(Tenkaichi.id("outfit_" + name), armor, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.bySlot(slot))
                                .build())));
    }

    /**
     * Builds the key from the same name that is passed to the registry, so the item's id and its
     * registry entry match.
     */
    private static Supplier<Item> register(String name, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Tenkaichi.id(name));
        // The properties are created with the key already set, then passed to the factory, which
        // adds its own settings and builds the item.
        Supplier<Item> item = Services.REGISTRY.register(BuiltInRegistries.ITEM, name, () -> factory.apply(new Item.Properties().setId(key)));
        // The order of addition is the order of the tab, so a new item appears in the tab only if
        // it is created through this helper.
        TAB_ITEMS.add(item);
        return item;
    }

    /** Forces class loading. */
    public static void init() {
    }
}
