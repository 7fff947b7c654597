/*
 * Rewrites the BlockPos that TFC's leaves block model passes along when it picks and stores its
 * model. Each position is swapped for the world position it is rendered at, using
 * SableLeafColorPositionFix. Positions outside a sub-level come back unchanged, so ordinary leaves
 * keep their usual behaviour. Both getModelData and getQuads are patched so that each picks its
 * model from the same projected position.
 */
package dev.obrifen.sablephysicstree.mixin.client;

import dev.obrifen.sablephysicstree.client.SableLeafColorPositionFix;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(targets = "net.dries007.tfc.client.model.LeavesBlockModel")
public abstract class TFCLeavesBlockModelMixin {
    /**
     * Index 1 is the BlockPos argument of getModelFromBlockState; the BlockState at index 0 is
     * left as is.
     */
    @ModifyArg(
            method = "getModelData",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/dries007/tfc/client/model/LeavesBlockModel;getModelFromBlockState(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/client/resources/model/BakedModel;"
            ),
            index = 1
    )
    private BlockPos sablePhysicsTree$useRenderedWorldPosition(BlockPos pos) {
        return SableLeafColorPositionFix.projectToWorld(pos);
    }

    /**
     * Also projects the position stored in BakedModelData, so the data built here carries the
     * world position rather than the sub-level one.
     */
    @ModifyArg(
            method = "getModelData",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/dries007/tfc/client/model/LeavesBlockModel$BakedModelData;<init>(Lnet/minecraft/client/resources/model/BakedModel;Lnet/minecraft/core/BlockPos;)V"
            ),
            index = 1
    )
    private BlockPos sablePhysicsTree$storeRenderedWorldPosition(BlockPos pos) {
        return SableLeafColorPositionFix.projectToWorld(pos);
    }

    /**
     * getQuads picks a model again, so projecting here too keeps it matched with the one chosen in
     * getModelData.
     */
    @ModifyArg(
            method = "getQuads",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/dries007/tfc/client/model/LeavesBlockModel;getModelFromBlockState(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/client/resources/model/BakedModel;"
            ),
            index = 1
    )
    private BlockPos sablePhysicsTree$useRenderedWorldPositionForQuads(BlockPos pos) {
        return SableLeafColorPositionFix.projectToWorld(pos);
    }
}
