/*
 * Defines a sales terminal block that faces its placer and finds its storage on the neighbour
 * behind it. A LIT flag is set by blink and cleared by a scheduled tick. Using it sends the
 * terminal contents to the player, and breaking or replacing it with another block deregisters the
 * terminal in Marketplace.
 */
package com.melmetec.mobilemarket.content;

import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.network.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Faces the player who placed it; the storage it sells from stands right behind it.
 */
public class MarketTerminalBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;
    /**
     * Delay of the scheduled tick that turns the light off; 20 game ticks is one second at the
     * normal tick rate.
     */
    private static final int BLINK_TICKS = 20;

    public MarketTerminalBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The terminal turns toward the player: a placer looking north gives FACING SOUTH.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * The storage block is the neighbour behind the terminal, opposite the side it faces.
     */
    public static BlockPos linkedStoragePos(BlockState state, BlockPos pos) {
        // Example: FACING SOUTH at (0,64,0) gives (0,64,-1), the block north of it.
        return pos.relative(state.getValue(FACING).getOpposite());
    }

    /**
     * Lights the block up and schedules the tick that turns it off again.
     */
    public static void blink(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Nothing happens if the block at pos no longer has LIT, so a stale position does not
        // crash the call.
        if (state.hasProperty(LIT)) {
            level.setBlock(pos, state.setValue(LIT, true), Block.UPDATE_ALL);
            // The tick goes to whatever block is there, so a pickup point using this method gets
            // its own tick method called.
            level.scheduleTick(pos, state.getBlock(), BLINK_TICKS);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Checked because the block may already be unlit when the tick arrives.
        if (state.getValue(LIT)) {
            level.setBlock(pos, state.setValue(LIT, false), Block.UPDATE_ALL);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // Empty string means no status message on opening.
            ModNetworking.sendTerminalContents(serverPlayer, pos, "");
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // blink changes state without changing the block, so onRemove also runs for LIT flips; the
        // block check keeps those from deregistering the terminal.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel serverLevel) {
            Marketplace.get(serverLevel).removeTerminal(serverLevel, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
