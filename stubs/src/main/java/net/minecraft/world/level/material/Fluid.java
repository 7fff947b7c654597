// Stand-in for Minecraft's Fluid (stubs/): plain host code for running the mods.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidType;

public class Fluid {
    private final FluidType type;

    public Fluid(FluidType type) { this.type = type; }

    /** The bucket that holds this fluid, or air when it has none. */
    public Item getBucket() {
        for (Item item : BuiltInRegistries.ITEM)
            if (item instanceof BucketItem bucket && bucket.content == this && this != Fluids.EMPTY) return item;
        return Items.AIR;
    }

    public FluidType getFluidType() { return type; }

    public boolean isSame(Fluid other) { return this == other; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.FLUID.getKey(this)); }
}
