/*
 * Head injections into TFC's leaf block for `tick`, `randomTick` and `updateShape`. Each asks
 * `TreeSubLevelLeaves.isInTreeSubLevel` about the position. When it is true, the tick is
 * cancelled, or `updateShape` returns the incoming state unchanged. Otherwise TFC's own method
 * runs as usual. The target is named by a string, and the test shows the mixin plugin applies this
 * mixin only when TFC's leaf block class can be found.
 */
package dev.obrifen.sablephysicstree.mixin.tfc;

import dev.obrifen.sablephysicstree.TreeSubLevelLeaves;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * TFC leaves decay on their own ticks, so inside a tree sub-level those ticks are skipped as
 * LeavesBlockTickMixin does for vanilla leaves.
 */
@Mixin(targets = "net.dries007.tfc.common.blocks.wood.TFCLeavesBlock")
public abstract class TFCLeavesBlockMixin {
    /**
     * Cancelling at `HEAD` skips the whole scheduled tick body, so leaves inside a tree sub-level
     * are not touched by TFC's tick logic; leaves outside one keep TFC's behaviour.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void sablePhysicsTree$skipSubLevelLeafTick(
            BlockState state,
            ServerLevel level,
            BlockPos pos,
            RandomSource random,
            CallbackInfo ci
    ) {
        if (TreeSubLevelLeaves.isInTreeSubLevel(level, pos)) {
            ci.cancel();
        }
    }

    /**
     * Same check for random ticks, so neither tick path can act on a leaf inside a tree sub-level.
     */
    @Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
    private void sablePhysicsTree$skipSubLevelLeafRandomTick(
            BlockState state,
            ServerLevel level,
            BlockPos pos,
            RandomSource random,
            CallbackInfo ci
    ) {
        if (TreeSubLevelLeaves.isInTreeSubLevel(level, pos)) {
            ci.cancel();
        }
    }

    /**
     * The state comes back unchanged, so a neighbour change inside a tree sub-level never
     * schedules the decay tick.
     */
    @Inject(method = "updateShape", at = @At("HEAD"), cancellable = true)
    private void sablePhysicsTree$keepSubLevelLeafShape(
            BlockState state,
            Direction direction,
            BlockState neighborState,
            LevelAccessor level,
            BlockPos pos,
            BlockPos neighborPos,
            CallbackInfoReturnable<BlockState> cir
    ) {
        // On a cancellable returnable injection, `setReturnValue` also cancels, so TFC's
        // `updateShape` body is skipped and the caller gets the original state back.
        if (TreeSubLevelLeaves.isInTreeSubLevel(level, pos)) {
            cir.setReturnValue(state);
        }
    }
}
