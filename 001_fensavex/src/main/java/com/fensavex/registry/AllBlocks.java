/*
 * Registers the fuel tank, its fill port and the engine cutoff lever under the aeronautical_diesel
 * namespace. Each block is built by a supplier only when the deferred register fires. All three
 * share metal map colour, a non-occluding shape and a refusal to be pushed by pistons; the lever
 * is weaker, at 3.0 rather than 5.0 hardness.
 */
package com.fensavex.registry;

import com.fensavex.content.EngineCutoffLeverBlock;
import com.fensavex.content.FuelTankBlock;
import com.fensavex.content.FuelTankFillPortBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllBlocks {

    public static final DeferredRegister.Blocks REGISTER =
            DeferredRegister.createBlocks("aeronautical_diesel");

    /**
     * Strength sets 5.0 hardness and 6.0 blast resistance; noOcclusion keeps neighbouring faces
     * rendered next to this block.
     */
    public static final DeferredBlock<FuelTankBlock> FUEL_TANK = REGISTER.register(
            "fuel_tank",
            () -> new FuelTankBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0f, 6.0f)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK)
            )
    );

    public static final DeferredBlock<FuelTankFillPortBlock> FUEL_TANK_FILL_PORT = REGISTER.register(
            "fuel_tank_fill_port",
            () -> new FuelTankFillPortBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(5.0f, 6.0f)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK)
            )
    );

    /**
     * Lower strength than the tank blocks, so the lever breaks faster and resists explosions less.
     */
    public static final DeferredBlock<EngineCutoffLeverBlock> ENGINE_CUTOFF_LEVER = REGISTER.register(
            "engine_cutoff_lever",
            () -> new EngineCutoffLeverBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0f, 3.0f)
                            .noOcclusion()
                            .pushReaction(PushReaction.BLOCK)
            )
    );

    /**
     * Must be called with the mod event bus during setup; without it the deferred holders are
     * never filled and their get() cannot return a block.
     */
    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
    }
}
