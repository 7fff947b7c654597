/*
 * Registers one block item for each block in AllBlocks and a creative tab listing them, all under
 * aeronautical_diesel. register attaches both deferred registers to the mod event bus. The tab's
 * icon and item list call get() only when the tab is built or shown, which is after items are
 * registered.
 */
package com.fensavex.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllItems {

    public static final DeferredRegister.Items REGISTER =
            DeferredRegister.createItems("aeronautical_diesel");

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "aeronautical_diesel");

    /**
     * registerSimpleBlockItem reuses the block's registry name, so each item id matches its block
     * id.
     */
    public static final DeferredItem<BlockItem> FUEL_TANK = REGISTER.registerSimpleBlockItem(AllBlocks.FUEL_TANK);
    public static final DeferredItem<BlockItem> FUEL_TANK_FILL_PORT = REGISTER.registerSimpleBlockItem(AllBlocks.FUEL_TANK_FILL_PORT);
    public static final DeferredItem<BlockItem> ENGINE_CUTOFF_LEVER = REGISTER.registerSimpleBlockItem(AllBlocks.ENGINE_CUTOFF_LEVER);


    /**
     * Registered as "main" in the creative tab registry, with its title taken from a translation
     * key.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.aeronautical_diesel"))
                    .icon(() -> new ItemStack(AllItems.FUEL_TANK.get()))
                    .displayItems((params, output) -> {
                        // Items appear in the tab in this order: tank, fill port, lever.
                        output.accept(AllItems.FUEL_TANK.get());
                        output.accept(AllItems.FUEL_TANK_FILL_PORT.get());
                        output.accept(AllItems.ENGINE_CUTOFF_LEVER.get());
                    })
                    .build()
    );

    /**
     * Both registers must be attached; leaving out TABS would register the items but no tab.
     */
    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
        TABS.register(modEventBus);
    }
}
