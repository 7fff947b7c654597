// Stand-in for Sable's PlotChunkHolder (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.chunk.LevelChunk;

public record PlotChunkHolder(LevelChunk getChunk) {
}
