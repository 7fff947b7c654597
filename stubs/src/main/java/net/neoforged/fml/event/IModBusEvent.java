// Stand-in for FML's IModBusEvent (stubs/): plain host code for running the mods.
package net.neoforged.fml.event;

/** Marks the events that are posted on each mod's own bus. */
public interface IModBusEvent {
}
