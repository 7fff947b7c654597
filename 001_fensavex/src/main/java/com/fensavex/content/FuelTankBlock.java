/*
 * Owns the FuelTankBlockEntity. newBlockEntity makes one for each placed block, the ticker calls
 * its tick only on the server, and comparators read getLevelValue from it.
 */
package com.fensavex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds a FuelTankBlockEntity, ticks it on the server and gives its fill level to comparators.
 */
public class FuelTankBlock extends Block implements EntityBlock {

    public FuelTankBlock(final Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state) {
        return new FuelTankBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(final Level level, final BlockState state,
                                                                  final BlockEntityType<T> type) {
        // With no ticker on the client, the tank logic runs only on the server.
        if (level.isClientSide)
            return null;
        return (tickerLevel, pos, tickerState, be) -> {
            // getTicker is generic over the type, so the lambda checks the instance before it
            // calls tick.
            if (be instanceof FuelTankBlockEntity tank)
                tank.tick();
        };
    }

    @Override
    protected boolean hasAnalogOutputSignal(final BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(final BlockState state, final Level level, final BlockPos pos) {
        // A missing or foreign block entity gives a signal of 0.
        return level.getBlockEntity(pos) instanceof FuelTankBlockEntity tank ? tank.getLevelValue() : 0;
    }
}
