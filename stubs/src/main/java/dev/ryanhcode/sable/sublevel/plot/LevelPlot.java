// Stand-in for Sable's LevelPlot (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

/**
 * A square of SIZE chunks of the level, far out along +X, that holds one sub-level's blocks. Plot
 * number n starts at chunk (FIRST_CHUNK + n * SIZE, FIRST_CHUNK).
 */
public class LevelPlot {
    public static final int SIZE = 16;
    private static final int FIRST_CHUNK = 20_000;
    private static final int CENTER_Y = 128;

    private final int originChunkX;
    private final int originChunkZ;
    private final BlockPos centerBlock;
    private BoundingBox3i boundingBox;

    public LevelPlot(int index) {
        this.originChunkX = FIRST_CHUNK + index * SIZE;
        this.originChunkZ = FIRST_CHUNK;
        this.centerBlock = new BlockPos(originChunkX * 16 + SIZE * 8, CENTER_Y, originChunkZ * 16 + SIZE * 8);
    }

    public BlockPos getCenterBlock() {
        return centerBlock;
    }

    /** Level chunk to plot-local chunk (0..SIZE-1 inside the plot). */
    public ChunkPos toLocal(ChunkPos chunk) {
        return new ChunkPos(chunk.x - originChunkX, chunk.z - originChunkZ);
    }

    protected ChunkPos toGlobal(ChunkPos local) {
        return new ChunkPos(local.x + originChunkX, local.z + originChunkZ);
    }

    protected static boolean isInside(ChunkPos local) {
        return local.x >= 0 && local.z >= 0 && local.x < SIZE && local.z < SIZE;
    }

    public boolean contains(BlockPos pos) {
        return isInside(toLocal(new ChunkPos(pos)));
    }

    /** Box of the blocks put into the plot, in level coordinates; null while empty. */
    public BoundingBox3ic getBoundingBox() {
        return boundingBox;
    }

    public void include(BlockPos pos) {
        boundingBox = boundingBox == null ? new BoundingBox3i(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ()) : boundingBox.include(pos);
    }
}
