/*
 * Sets the mod up when it loads. The constructor passes the mod event bus to the block, item and
 * block entity type registers, then adds the fuel tank's capability registration to that bus as a
 * listener.
 */
package com.fensavex;

import com.fensavex.content.FuelTankBlockEntity;
import com.fensavex.registry.AllBlockEntityTypes;
import com.fensavex.registry.AllBlocks;
import com.fensavex.registry.AllItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * Mod entry point. Everything is registered on the mod event bus.
 */
@Mod("aeronautical_diesel")
public class FensavexMod {

    public FensavexMod(IEventBus modEventBus) {
        AllBlocks.register(modEventBus);
        AllItems.register(modEventBus);
        AllBlockEntityTypes.register(modEventBus);
        modEventBus.addListener(FuelTankBlockEntity::registerCapabilities);
    }
}
