// Stand-in for NeoForge 21.1's RegisterPayloadHandlersEvent; the real loader provides it.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent {
    /** Client and server share one process here, so there is no version to agree on. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
