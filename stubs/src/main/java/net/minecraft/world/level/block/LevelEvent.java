// Stand-in for Minecraft's LevelEvent (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block;

public final class LevelEvent {
    /** Break particles and sound; the data is the block state id. */
    public static final int PARTICLES_DESTROY_BLOCK = 2001;

    private LevelEvent() {
    }
}
