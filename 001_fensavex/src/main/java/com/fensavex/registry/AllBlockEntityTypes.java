/*
 * A deferred register for block entity types under the mod namespace. FUEL_TANK ties the
 * FuelTankBlockEntity constructor to the fuel tank block. register has to receive the mod bus, as
 * the mod constructor does, before the entries exist.
 */
package com.fensavex.registry;

import com.fensavex.content.FuelTankBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block entity types in the "aeronautical_diesel" namespace.
 */
public class AllBlockEntityTypes {

    public static final DeferredRegister<BlockEntityType<?>> REGISTER =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "aeronautical_diesel");

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuelTankBlockEntity>> FUEL_TANK = REGISTER.register(
            "fuel_tank",
            () -> BlockEntityType.Builder.of(FuelTankBlockEntity::new, AllBlocks.FUEL_TANK.get()).build(null)
    );

    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
    }
}
