// Stand-in for Minecraft's RegistryAccess (stubs/): plain host code for running the mods.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
