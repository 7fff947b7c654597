// Stand-in for Minecraft's Fluids (stubs/): plain host code for running the mods.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    /**
     * Minecraft also registers flowing water and flowing lava, each as its own fluid class; this
     * stub registers only these three, all as plain Fluid.
     */
    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");
    public static final Fluid LAVA = register("lava");

    private Fluids() {
    }

    private static Fluid register(String name) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name),
                new Fluid(new FluidType("block.minecraft." + name)));
    }
}
