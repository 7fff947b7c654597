// Stand-in for NeoForge's RegisterPayloadHandlersEvent (stubs/): plain host code for running the mods.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /**
     * One host, one protocol: the version is not negotiated.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
