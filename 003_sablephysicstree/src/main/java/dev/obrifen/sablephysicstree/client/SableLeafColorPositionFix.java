package dev.obrifen.sablephysicstree.client;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side helper that turns a block's sub-level position into the world position it is drawn
 * at.
 */
public final class SableLeafColorPositionFix {
    private SableLeafColorPositionFix() {
    }

    // Maps a position inside a client sub-level to the world position it is rendered at;
    // positions outside any sub-level are returned unchanged.
    public static BlockPos projectToWorld(BlockPos pos) {
        if (pos == null) {
            return null;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return pos;
        }

        ClientSubLevel subLevel = Sable.HELPER.getContainingClient(pos);
        if (subLevel == null) {
            return pos;
        }

        // The block centre is projected instead of its corner, so rounding back with containing
        // lands inside the drawn block, not on its edge.
        Vec3 projected = Sable.HELPER.projectOutOfSubLevel(minecraft.level, Vec3.atCenterOf(pos));
        return BlockPos.containing(projected);
    }
}
