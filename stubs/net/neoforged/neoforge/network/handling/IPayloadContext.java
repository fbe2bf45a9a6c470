// Stand-in for NeoForge 21.1's IPayloadContext; the real loader provides it.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
