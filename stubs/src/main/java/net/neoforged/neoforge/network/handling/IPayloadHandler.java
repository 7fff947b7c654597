// Stand-in for NeoForge's IPayloadHandler (stubs/): plain host code for running the mods.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
