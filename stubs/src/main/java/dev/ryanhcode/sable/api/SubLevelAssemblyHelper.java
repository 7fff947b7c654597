// Stand-in for Sable's SubLevelAssemblyHelper (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class SubLevelAssemblyHelper {
    /** Moving blocks sends them to clients but gives the neighbours no shape updates. */
    private static final int MOVE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private SubLevelAssemblyHelper() {
    }

    /**
     * Moves the non-air blocks into a new plot, the anchor onto the plot's centre block, and
     * returns the new sub-level, posed where the blocks stood; null when there was nothing to move.
     */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Collection<BlockPos> blocks, BoundingBox3ic bounds) {
        return assemble(level, anchor, blocks, null);
    }

    /** As assembleBlocks; with a parent, the blocks are plot positions of that parent. */
    public static ServerSubLevel assemble(ServerLevel level, BlockPos anchor, Collection<BlockPos> blocks, ServerSubLevel parent) {
        Map<BlockPos, BlockState> moved = new LinkedHashMap<>();
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                moved.put(pos.immutable(), state);
            }
        }
        if (moved.isEmpty()) {
            return null;
        }

        ServerSubLevelContainer container = (ServerSubLevelContainer) SubLevelContainer.getContainer(level);
        ServerLevelPlot plot = container.newPlot();
        BlockPos center = plot.getCenterBlock();
        for (Map.Entry<BlockPos, BlockState> entry : moved.entrySet()) {
            BlockPos local = center.offset(entry.getKey().getX() - anchor.getX(), entry.getKey().getY() - anchor.getY(), entry.getKey().getZ() - anchor.getZ());
            plot.getChunk(plot.toLocal(new ChunkPos(local)));
            plot.include(local);
            level.setBlock(local, entry.getValue(), MOVE_FLAGS);
        }
        for (BlockPos pos : moved.keySet()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), MOVE_FLAGS);
        }

        Vector3d anchorCenter = new Vector3d(anchor.getX() + 0.5, anchor.getY() + 0.5, anchor.getZ() + 0.5);
        Pose3d pose = new Pose3d(
                parent == null ? anchorCenter : parent.logicalPose().transformPosition(anchorCenter),
                parent == null ? new Quaterniond() : new Quaterniond(parent.logicalPose().orientation()),
                new Vector3d(center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5));
        ServerSubLevel subLevel = new ServerSubLevel(level, plot, pose, parent == null ? null : parent.getUniqueId(), moved.size());
        container.add(subLevel);
        return subLevel;
    }
}
