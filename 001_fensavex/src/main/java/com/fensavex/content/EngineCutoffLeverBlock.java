/*
 * A plain block with one boolean OPEN state. Every new placement starts open, and each use flips
 * the state. Only the server writes the change; UPDATE_ALL then passes it to clients and
 * neighbours.
 */
package com.fensavex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A lever placed next to a portable engine. While closed, fuel tanks pause that engine.
 */
public class EngineCutoffLeverBlock extends Block {

    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public EngineCutoffLeverBlock(final Properties properties) {
        super(properties);
        // Open is the default state, so a lever never pauses an engine until a player closes it.
        this.registerDefaultState(this.defaultBlockState().setValue(OPEN, true));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(OPEN);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        return this.defaultBlockState().setValue(OPEN, true);
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        if (!level.isClientSide)
            level.setBlock(pos, state.setValue(OPEN, !state.getValue(OPEN)), Block.UPDATE_ALL);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
