// Stand-in for Minecraft's HolderLookup (stubs/): plain host code for running the mods.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a save or load may look ids up in; the host's are the built-in ones. */
    interface Provider {
    }
}
