// Stand-in for Minecraft's LevelLightEngine (stubs/): plain host code for running the mods.
package net.minecraft.world.level.lighting;

/** The host computes no light; the engine is only handed along with chunk packets. */
public class LevelLightEngine {
}
