// Stand-in for Minecraft 1.21.1's RenderSystem: only the blend switch; the real game provides it.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {
    }

    public static void enableBlend() {
        // Only sets a flag; the real call changes OpenGL blend state.
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static boolean isBlendEnabled() {
        return blend;
    }
}
