// Stand-in for Sable's ServerSubLevelContainer (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();
    private final PhysicsSystem physicsSystem = new PhysicsSystem();
    private int plots;

    ServerSubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    @Override
    public List<ServerSubLevel> getAllSubLevels() {
        return subLevels;
    }

    public PhysicsSystem physicsSystem() {
        return physicsSystem;
    }

    /** A fresh, empty plot for a new sub-level. */
    public ServerLevelPlot newPlot() {
        return new ServerLevelPlot(level, plots++);
    }

    /** Adds the sub-level and, through the loopback, the local client's copy of it. */
    public void add(ServerSubLevel subLevel) {
        subLevels.add(subLevel);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && SubLevelContainer.getContainer(minecraft.level) instanceof ClientSubLevelContainer client) {
            client.add(new ClientSubLevel(minecraft.level, subLevel.getPlot(), subLevel.logicalPose()));
        }
    }

    /** One rigid body per sub-level. */
    public static final class PhysicsSystem {
        private final Map<ServerSubLevel, RigidBodyHandle> handles = new HashMap<>();

        public RigidBodyHandle getPhysicsHandle(ServerSubLevel subLevel) {
            return handles.computeIfAbsent(subLevel, s -> new RigidBodyHandle());
        }
    }
}
