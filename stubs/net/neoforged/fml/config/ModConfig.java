// Stand-in for NeoForge 21.1's ModConfig; the real loader provides it.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
    public enum Type {
        CLIENT
    }
}
