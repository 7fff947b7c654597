// Stand-in for Sable's ClientSubLevelContainer (stubs/): plain host code for running the mods.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import java.util.ArrayList;
import java.util.List;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final List<ClientSubLevel> subLevels = new ArrayList<>();

    @Override
    public List<ClientSubLevel> getAllSubLevels() {
        return subLevels;
    }

    /** The client learns of a sub-level the server made. */
    public void add(ClientSubLevel subLevel) {
        subLevels.add(subLevel);
    }
}
