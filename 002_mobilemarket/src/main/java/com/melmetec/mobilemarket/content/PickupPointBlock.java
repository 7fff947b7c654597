/*
 * Defines the pickup point block, which faces its placer and takes bought items into the storage
 * behind it. It reuses the terminal's storage lookup and blink. Placement registers its position
 * and a name with Marketplace, a scheduled tick clears LIT, and using it sends the point's
 * contents to the player.
 */
package com.melmetec.mobilemarket.content;

import com.melmetec.mobilemarket.market.Marketplace;
import com.melmetec.mobilemarket.network.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * Bought items are delivered into the storage behind the pickup point.
 */
public class PickupPointBlock extends Block {
    /**
     * These are the same BlockStateProperties objects as in MarketTerminalBlock, which is why the
     * terminal's helpers can read and set this block's state.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public PickupPointBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Same state properties as the terminal, so its storage position and blink apply unchanged.
     */
    public static BlockPos linkedStoragePos(BlockState state, BlockPos pos) {
        return MarketTerminalBlock.linkedStoragePos(state, pos);
    }

    public static void blink(ServerLevel level, BlockPos pos) {
        // blink schedules the tick for this block, so the tick method below clears the light.
        MarketTerminalBlock.blink(level, pos);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Same off switch as the terminal; skipped when the block is already unlit.
        if (state.getValue(LIT)) {
            level.setBlock(pos, state.setValue(LIT, false), Block.UPDATE_ALL);
        }
    }

    /**
     * A renamed item names the point; otherwise it gets the default name from its position.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Registration happens only on the server; placer is not used, so any entity placing the
        // block registers it the same way.
        if (level instanceof ServerLevel serverLevel) {
            Component customName = stack.get(DataComponents.CUSTOM_NAME);
            // With no custom name an empty string is passed, and Marketplace chooses the default
            // name.
            Marketplace.get(serverLevel).registerPickupPoint(pos, customName == null ? "" : customName.getString());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // Empty string: the contents screen opens without a status message.
            ModNetworking.sendPickupPointContents(serverPlayer, pos, "");
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
