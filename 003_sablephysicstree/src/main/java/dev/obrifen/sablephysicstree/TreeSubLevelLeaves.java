/*
 * Reports whether a block position lies inside a server sub-level that LeafDecayHandler has marked
 * as a felled tree. The LevelAccessor overload returns false for any level that is not a
 * ServerLevel.
 */
package dev.obrifen.sablephysicstree;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

public final class TreeSubLevelLeaves {
    private TreeSubLevelLeaves() {
    }

    public static boolean isInTreeSubLevel(final ServerLevel level, final BlockPos pos) {
        return Sable.HELPER.getContaining(level, pos) instanceof ServerSubLevel subLevel && LeafDecayHandler.isTreeDecayObject(subLevel);
    }

    public static boolean isInTreeSubLevel(final LevelAccessor level, final BlockPos pos) {
        return level instanceof final ServerLevel serverLevel && isInTreeSubLevel(serverLevel, pos);
    }
}
