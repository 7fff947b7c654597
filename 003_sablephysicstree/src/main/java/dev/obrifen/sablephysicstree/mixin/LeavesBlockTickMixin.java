/*
 * Injects at the head of both the scheduled tick and the random tick of leaf blocks on the server.
 * Each injection cancels the vanilla body when TreeSubLevelLeaves reports the position as inside a
 * tree sub-level, and leaves elsewhere tick normally.
 */
package dev.obrifen.sablephysicstree.mixin;

import dev.obrifen.sablephysicstree.TreeSubLevelLeaves;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LeavesBlock.class)
public abstract class LeavesBlockTickMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void sablePhysicsTree$skipSubLevelLeafTick(
            BlockState state,
            ServerLevel level,
            BlockPos pos,
            RandomSource random,
            CallbackInfo ci
    ) {
        if (TreeSubLevelLeaves.isInTreeSubLevel(level, pos)) {
            // Cancelling at HEAD skips the entire vanilla method body for this call.
            ci.cancel();
        }
    }

    @Inject(method = "randomTick", at = @At("HEAD"), cancellable = true)
    private void sablePhysicsTree$skipSubLevelLeafRandomTick(
            BlockState state,
            ServerLevel level,
            BlockPos pos,
            RandomSource random,
            CallbackInfo ci
    ) {
        if (TreeSubLevelLeaves.isInTreeSubLevel(level, pos)) {
            // Random ticks arrive separately from scheduled ones, so both need the same check.
            ci.cancel();
        }
    }
}
