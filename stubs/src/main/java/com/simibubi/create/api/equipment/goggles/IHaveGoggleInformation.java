// Stand-in for Create's IHaveGoggleInformation (stubs/): plain host code for running the mods.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A block entity that adds lines to the tooltip shown while looking at it through goggles. */
public interface IHaveGoggleInformation {
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) { return false; }
}
