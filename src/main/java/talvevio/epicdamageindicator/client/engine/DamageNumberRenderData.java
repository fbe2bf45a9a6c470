package talvevio.epicdamageindicator.client.engine;

import net.minecraft.world.phys.Vec3;

/**
 * Immutable render instructions produced by a damage-number animator and consumed by
 * the HUD renderer to draw the number onscreen.
 * <p>
 * Purpose:
 * Decouples animation logic from rendering by carrying only the final computed values
 * needed to draw — position, text, color, alpha, size, and style flags.
 * <p>
 * Key concepts:
 * - alpha is a separate field so the same base color can be rendered at different
 *   translucency levels without rebuilding the color integer
 * - big and critical are style flags available to the renderer
 */
public record DamageNumberRenderData(
        Vec3 position,
        String text,
        int color,
        int alpha,
        float scale,
        boolean big,
        boolean critical
) {
}
