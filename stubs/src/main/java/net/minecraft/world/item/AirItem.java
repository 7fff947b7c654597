// Stand-in for Minecraft's AirItem (stubs/): plain host code for running the mods.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class AirItem extends Item {
    public AirItem(Block block, Properties properties) { super(properties); }
}
