// Stand-in for Create's CachedRenderBBBlockEntity (stubs/): plain host code for running the mods.
package com.simibubi.create.foundation.blockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A smart block entity that caches its render bounds; the host draws no bounds, so nothing more. */
public abstract class CachedRenderBBBlockEntity extends SmartBlockEntity {
    public CachedRenderBBBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
