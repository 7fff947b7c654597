// Stand-in for Minecraft's InteractionHand (stubs/): plain host code for running the mods.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
