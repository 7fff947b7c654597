// Stand-in for NeoForge's FluidType (stubs/): plain host code for running the mods.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

public class FluidType {
    private final String descriptionId;

    public FluidType(String descriptionId) { this.descriptionId = descriptionId; }

    public String getDescriptionId() { return descriptionId; }

    public Component getDescription() { return Component.translatable(descriptionId); }

    public Component getDescription(FluidStack stack) { return getDescription(); }
}
