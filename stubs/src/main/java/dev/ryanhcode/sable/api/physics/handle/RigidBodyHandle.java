// Stand-in for Sable's RigidBodyHandle (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.api.physics.handle;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/** The physics body of a sub-level; the host keeps the impulses it was given. */
public class RigidBodyHandle {
    private final List<Impulse> impulses = new ArrayList<>();

    /** Point and impulse are in the sub-level's local (plot) frame. */
    public void applyImpulseAtPoint(Vector3dc point, Vector3dc impulse) {
        impulses.add(new Impulse(new Vector3d(point), new Vector3d(impulse)));
    }

    public List<Impulse> impulses() {
        return impulses;
    }

    public record Impulse(Vector3d point, Vector3d impulse) {
    }
}
