// Stand-in for Minecraft's Abilities (stubs/): plain host code for running the mods.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
