// Stand-in for Minecraft's PushReaction (stubs/): plain host code for running the mods.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY
}
