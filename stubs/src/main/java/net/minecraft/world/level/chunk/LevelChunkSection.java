// Stand-in for Minecraft's LevelChunkSection (stubs/): plain host code for running the mods.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 blocks of a chunk; reads and writes the level's map directly, with no updates. */
public class LevelChunkSection {
    private final Level level;
    private final int minX;
    private final int minY;
    private final int minZ;

    LevelChunkSection(Level level, int minX, int minY, int minZ) {
        this.level = level;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos(minX + x, minY + y, minZ + z));
    }

    /** Section-local coordinates; returns the state that was there. */
    public BlockState setBlockState(int x, int y, int z, BlockState state, boolean useLocks) {
        return level.setBlockStateInSection(new BlockPos(minX + x, minY + y, minZ + z), state);
    }

    public boolean hasOnlyAir() {
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    if (!getBlockState(x, y, z).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
