// Stand-in for Minecraft's AirBlock (stubs/): plain host code for running the mods.
package net.minecraft.world.level.block;

public class AirBlock extends Block {
    public AirBlock(Properties properties) { super(properties); }

    @Override
    public boolean isFullBlock() { return false; }
}
