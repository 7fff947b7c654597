// Stand-in for Minecraft's RenderShape (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL
}
