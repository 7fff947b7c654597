// Stand-in for Sable's SubLevel (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** A body of blocks kept in a plot of its level and drawn at its pose. */
public abstract class SubLevel {
    private final Level level;
    private final LevelPlot plot;
    private final Pose3d pose;
    private final UUID uniqueId = UUID.randomUUID();

    protected SubLevel(Level level, LevelPlot plot, Pose3d pose) {
        this.level = level;
        this.plot = plot;
        this.pose = pose;
    }

    public Level getLevel() {
        return level;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Pose3d logicalPose() {
        return pose;
    }

    /** Removed once its level's container no longer holds it. */
    public boolean isRemoved() {
        return !SubLevelContainer.getContainer(level).getAllSubLevels().contains(this);
    }
}
