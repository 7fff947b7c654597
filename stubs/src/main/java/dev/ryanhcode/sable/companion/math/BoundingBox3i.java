// Stand-in for Sable's BoundingBox3i (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.companion.math;

import java.util.Collection;

import net.minecraft.core.BlockPos;

/** Mutable inclusive block box. */
public class BoundingBox3i implements BoundingBox3ic {
    private int minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public BoundingBox3i(BoundingBox3ic other) {
        this(other.minX(), other.minY(), other.minZ(), other.maxX(), other.maxY(), other.maxZ());
    }

    /** Smallest box holding every position, or null for none. */
    public static BoundingBox3i from(Collection<BlockPos> positions) {
        BoundingBox3i box = null;
        for (BlockPos p : positions) {
            if (box == null) {
                box = new BoundingBox3i(p.getX(), p.getY(), p.getZ(), p.getX(), p.getY(), p.getZ());
            } else {
                box.include(p);
            }
        }
        return box;
    }

    public BoundingBox3i include(BlockPos p) {
        minX = Math.min(minX, p.getX());
        minY = Math.min(minY, p.getY());
        minZ = Math.min(minZ, p.getZ());
        maxX = Math.max(maxX, p.getX());
        maxY = Math.max(maxY, p.getY());
        maxZ = Math.max(maxZ, p.getZ());
        return this;
    }

    public BoundingBox3i expand(int x, int y, int z) {
        minX -= x;
        minY -= y;
        minZ -= z;
        maxX += x;
        maxY += y;
        maxZ += z;
        return this;
    }

    @Override public int minX() { return minX; }
    @Override public int minY() { return minY; }
    @Override public int minZ() { return minZ; }
    @Override public int maxX() { return maxX; }
    @Override public int maxY() { return maxY; }
    @Override public int maxZ() { return maxZ; }
}
