// Stand-in for Minecraft's HolderGetter (stubs/): plain host code for running the mods.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** Looks registered values up by key (the host hands out the values themselves, not holders). */
public interface HolderGetter<T> {
    Optional<T> get(ResourceKey<T> key);
}
