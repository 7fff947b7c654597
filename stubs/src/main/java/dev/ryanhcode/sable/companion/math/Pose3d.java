// Stand-in for Sable's Pose3d (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Where a sub-level is drawn: its rotation point (in plot coordinates) sits at position in the
 * world, turned by orientation.
 */
public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
    /** Plot coordinates to world coordinates. */
    public Vector3d transformPosition(Vector3d local) {
        return orientation.transform(new Vector3d(local).sub(rotationPoint)).add(position);
    }
}
