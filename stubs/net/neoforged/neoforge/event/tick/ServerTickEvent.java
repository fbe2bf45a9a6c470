// Stand-in for NeoForge 21.1's ServerTickEvent; the real loader provides it.
package net.neoforged.neoforge.event.tick;

public abstract class ServerTickEvent {
    public static class Post extends ServerTickEvent {
    }
}
