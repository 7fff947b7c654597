// Stand-in for Sable's SubLevelContainer (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** The sub-levels of one level; a server level gets a ServerSubLevelContainer. */
public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    public static synchronized SubLevelContainer getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, l -> l instanceof ServerLevel server ? new ServerSubLevelContainer(server) : new ClientSubLevelContainer());
    }

    public abstract List<? extends SubLevel> getAllSubLevels();
}
