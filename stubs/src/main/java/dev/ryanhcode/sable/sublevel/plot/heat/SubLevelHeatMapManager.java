// Stand-in for Sable's SubLevelHeatMapManager (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.sublevel.plot.heat;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class SubLevelHeatMapManager {
    private static final List<SplitListener> SPLIT_LISTENERS = new CopyOnWriteArrayList<>();

    private SubLevelHeatMapManager() {
    }

    public static void addSplitListener(SplitListener listener) {
        SPLIT_LISTENERS.add(listener);
    }

    /**
     * Host side of a split: the listeners hear of the blocks (plot positions of the parent) while
     * they are still in the parent, then the blocks move into a new sub-level anchored at the
     * first of them.
     */
    public static ServerSubLevel split(ServerSubLevel parent, List<BlockPos> blocks) {
        BoundingBox3i bounds = BoundingBox3i.from(blocks);
        for (SplitListener listener : SPLIT_LISTENERS) {
            listener.onSplit(parent.getLevel(), bounds, blocks);
        }
        return SubLevelAssemblyHelper.assemble(parent.getLevel(), blocks.get(0), blocks, parent);
    }

    @FunctionalInterface
    public interface SplitListener {
        void onSplit(Level level, BoundingBox3ic bounds, Collection<BlockPos> blocks);
    }
}
