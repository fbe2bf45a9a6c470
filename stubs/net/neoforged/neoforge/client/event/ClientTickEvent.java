// Stand-in for NeoForge 21.1's ClientTickEvent; the real loader provides it.
package net.neoforged.neoforge.client.event;

public abstract class ClientTickEvent {
    public static class Post extends ClientTickEvent {
    }
}
