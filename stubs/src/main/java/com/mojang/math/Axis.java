// Stand-in for Minecraft's Axis (stubs/): plain host code for running the mods.
package com.mojang.math;

import org.joml.Quaternionf;

/**
 * A rotation axis; rotationDegrees gives the quaternion turning by that angle about it.
 */
@FunctionalInterface
public interface Axis {
    Axis YP = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
