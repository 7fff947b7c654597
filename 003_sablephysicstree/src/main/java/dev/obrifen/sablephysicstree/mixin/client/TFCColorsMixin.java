package dev.obrifen.sablephysicstree.mixin.client;

import dev.obrifen.sablephysicstree.client.SableLeafColorPositionFix;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * TFC's seasonal foliage colour is picked from the world position a sub-level leaf is drawn at,
 * as TFCLeavesBlockModelMixin does for the model.
 */
@Mixin(targets = "net.dries007.tfc.client.TFCColors")
public abstract class TFCColorsMixin {
    @ModifyVariable(method = "getSeasonalFoliageColor", at = @At("HEAD"), argsOnly = true)
    private static BlockPos sablePhysicsTree$useRenderedWorldPosition(BlockPos pos) {
        return SableLeafColorPositionFix.projectToWorld(pos);
    }
}
