// Stand-in for NeoForge's ICapabilityProvider (stubs/): plain host code for running the mods.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
