/*
 * On a bucket use, the port builds a FluidStack of BUCKET_BASE of that bucket's fluid. It walks
 * the six neighbours in Direction.values() order and simulates a fill on each tank's fluid
 * handler. It then executes the fill only on the first tank that reports the full amount. Checking
 * before filling means a bucket is never split across tanks or partly poured. Players in
 * instabuild mode keep their filled bucket.
 */
package com.fensavex.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * The port a fuel tank is filled through: a filled bucket used on it pours one bucket into the
 * first adjacent tank that can take all of it, and the player gets the empty bucket back.
 */
public class FuelTankFillPortBlock extends Block {

    public FuelTankFillPortBlock(final Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level,
                                              final BlockPos pos, final Player player, final InteractionHand hand,
                                              final BlockHitResult hit) {
        // Other items and the empty bucket fall through to the default block interaction instead
        // of failing.
        if (!(stack.getItem() instanceof BucketItem bucket) || bucket.content == Fluids.EMPTY)
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        final FluidStack poured = new FluidStack(bucket.content, FuelTankBlockEntity.BUCKET_BASE);
        for (final Direction dir : Direction.values()) {
            if (!(level.getBlockEntity(pos.relative(dir)) instanceof FuelTankBlockEntity tank))
                continue;
            final IFluidHandler handler = tank.getFluidHandler();
            // A tank that could take only part of the bucket (nearly full, or holding a different
            // fluid) reports less than BUCKET_BASE and is skipped.
            if (handler.fill(poured, IFluidHandler.FluidAction.SIMULATE) != FuelTankBlockEntity.BUCKET_BASE)
                continue;
            // The client runs the same checks only to report success. The fluid and the held item
            // change on the server alone.
            if (!level.isClientSide) {
                handler.fill(poured, IFluidHandler.FluidAction.EXECUTE);
                if (!player.getAbilities().instabuild)
                    player.setItemInHand(hand, new ItemStack(Items.BUCKET));
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // FAIL when no neighbouring tank accepts a whole bucket, so the filled bucket stays in the
        // hand.
        return ItemInteractionResult.FAIL;
    }
}
