// Stand-in for Sable's entry class and its HELPER (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        /** The sub-level whose plot holds the position, or null for the plain world. */
        public SubLevel getContaining(Level level, BlockPos pos) {
            for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
                if (subLevel.getPlot().contains(pos)) {
                    return subLevel;
                }
            }
            return null;
        }

        public ClientSubLevel getContainingClient(BlockPos pos) {
            Level level = Minecraft.getInstance().level;
            return level != null && getContaining(level, pos) instanceof ClientSubLevel subLevel ? subLevel : null;
        }

        /** Plot position to the world position it is drawn at; other positions come back as they are. */
        public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
            SubLevel subLevel = getContaining(level, BlockPos.containing(pos));
            if (subLevel == null) {
                return pos;
            }
            Vector3d world = subLevel.logicalPose().transformPosition(new Vector3d(pos.x, pos.y, pos.z));
            return new Vec3(world.x, world.y, world.z);
        }
    }
}
