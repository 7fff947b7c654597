// Stand-in for Sable's ClientSubLevel (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import net.minecraft.world.level.Level;

/** The client's copy of a sub-level: same plot, same pose. */
public class ClientSubLevel extends SubLevel {
    public ClientSubLevel(Level level, LevelPlot plot, Pose3d pose) {
        super(level, plot, pose);
    }
}
