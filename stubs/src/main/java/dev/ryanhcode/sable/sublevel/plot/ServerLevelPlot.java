// Stand-in for Sable's ServerLevelPlot (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** A plot of a server level: its chunks are the level's own chunks at the plot's place. */
public class ServerLevelPlot extends LevelPlot {
    private final ServerLevel level;
    private final Set<ChunkPos> loaded = new LinkedHashSet<>();

    public ServerLevelPlot(ServerLevel level, int index) {
        super(index);
        this.level = level;
    }

    /** The level chunk at a plot-local chunk position, loading it; null outside the plot. */
    public LevelChunk getChunk(ChunkPos local) {
        if (!isInside(local)) {
            return null;
        }
        ChunkPos chunk = toGlobal(local);
        loaded.add(chunk);
        return level.getChunk(chunk.x, chunk.z);
    }

    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> holders = new ArrayList<>();
        for (ChunkPos chunk : loaded) {
            holders.add(new PlotChunkHolder(level.getChunk(chunk.x, chunk.z)));
        }
        return holders;
    }

    public LevelLightEngine getLightEngine() {
        return level.getLightEngine();
    }
}
