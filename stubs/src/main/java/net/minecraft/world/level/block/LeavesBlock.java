// Stand-in for Minecraft's LeavesBlock (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) { super(properties); }
}
