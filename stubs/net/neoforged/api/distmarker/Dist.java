// Stand-in for NeoForge 21.1's Dist; the real loader provides it.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
