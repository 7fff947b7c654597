/*
 * Places and removes the ATM as a lower and upper pair. Placement is refused unless the block
 * above is air. setPlacedBy then writes the upper half with the same facing, and removing either
 * half clears its partner. Using either half sends the player an AtmContentsPayload for the lower
 * position, with their balance and the bank trades from Marketplace. applyBodyBlock writes a body
 * block id into the block entities at both positions.
 */
package com.melmetec.mobilemarket.content;

import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.network.AtmContentsPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A two-block-tall ATM. Both halves carry an AtmBlockEntity that remembers the body block.
 */
public class AtmBlock extends Block implements EntityBlock {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AtmBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HALF, FACING);
    }

    /**
     * Placement needs room for the upper half.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos above = context.getClickedPos().above();
        if (!context.getLevel().getBlockState(above).isAir()) {
            // Returning null cancels the placement.
            return null;
        }
        // Faces opposite the placer's horizontal direction, so the front looks back at the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // The upper state comes from the placed lower state, so it keeps FACING and changes only
        // HALF.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    /**
     * Removing either half removes the other one too.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Pure state changes of the same block skip this, so only a real removal clears the
        // partner.
        if (!state.is(newState.getBlock())) {
            BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            // Checking is(this) leaves foreign blocks alone and ends the chain once the partner is
            // already gone.
            if (level.getBlockState(other).is(this)) {
                level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // super.onRemove runs after the partner is handled and drops this position's block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AtmBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // The upper half resolves to the lower one, so both halves open the same ATM.
            BlockPos base = state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
            Marketplace market = Marketplace.get(serverPlayer.serverLevel());
            PacketDistributor.sendToPlayer(serverPlayer, new AtmContentsPayload(
                    base.immutable(), market.balance(serverPlayer.getUUID()), market.bankTrades(), ""
            ));
        }
        // The client returns success for the hand swing; only the server builds and sends the
        // data.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Stores the body block on both halves and syncs them to clients.
     */
    public static void applyBodyBlock(Level level, BlockPos lowerHalf, ResourceLocation blockId) {
        // lowerHalf must be the lower position, since only the block above it is visited. A
        // position without an AtmBlockEntity is skipped.
        for (BlockPos pos : new BlockPos[]{lowerHalf, lowerHalf.above()}) {
            if (level.getBlockEntity(pos) instanceof AtmBlockEntity atm) {
                atm.setBodyBlock(blockId);
            }
        }
    }
}
