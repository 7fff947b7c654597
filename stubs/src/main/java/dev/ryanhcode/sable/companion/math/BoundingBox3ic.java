// Stand-in for Sable's BoundingBox3ic (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.companion.math;

/** Read-only view of an inclusive block box. */
public interface BoundingBox3ic {
    int minX();

    int minY();

    int minZ();

    int maxX();

    int maxY();

    int maxZ();

    /** Number of blocks in the box (bounds are inclusive). */
    default long volume() {
        return (long) (maxX() - minX() + 1) * (maxY() - minY() + 1) * (maxZ() - minZ() + 1);
    }
}
