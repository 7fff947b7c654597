// Stand-in for Minecraft's ItemLike (stubs/): plain host code for running the mods.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
