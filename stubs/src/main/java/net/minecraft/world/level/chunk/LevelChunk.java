// Stand-in for Minecraft's LevelChunk (stubs/): plain host code for running the mods.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-wide column of the level, as sections of 16 blocks from y -64 to 319; a view of the level's map. */
public class LevelChunk {
    private static final int MIN_SECTION = -4;
    private static final int SECTIONS = 24;

    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections = new LevelChunkSection[SECTIONS];

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        for (int i = 0; i < SECTIONS; i++) {
            sections[i] = new LevelChunkSection(level, pos.getMinBlockX(), getSectionYFromSectionIndex(i) << 4, pos.getMinBlockZ());
        }
    }

    public ChunkPos getPos() {
        return pos;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - MIN_SECTION;
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + MIN_SECTION;
    }

    /** The server's stop writes the level's maps whole, so no chunk needs marking. */
    public void setUnsaved(boolean unsaved) {
    }
}
