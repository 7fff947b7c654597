// Stand-in for Simulated's SimItemService (stubs/): plain host code for running the mods.
package dev.simulated_team.simulated.service;

import net.minecraft.world.item.ItemStack;

/** Fuel values of items for the engines: the burn time is the item's furnace fuel value. */
public interface SimItemService {
    SimItemService INSTANCE = new SimItemService() {
    };

    default int getBurnTime(ItemStack stack) { return stack.getBurnTime(null); }

    /** No item of the host burns superheated. */
    default int getSuperheatedBurnTime(ItemStack stack) { return 0; }
}
