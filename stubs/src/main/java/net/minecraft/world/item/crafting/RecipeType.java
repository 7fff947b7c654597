// Stand-in for Minecraft's RecipeType (stubs/): plain host code for running the mods.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
    RecipeType<Object> SMELTING = new RecipeType<>() {
    };
}
