// Stand-in for Minecraft's ClientLevel (stubs/): plain host code for running the mods.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The local client's copy of a server level: the server mirrors block changes and block entity updates into it. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }
}
