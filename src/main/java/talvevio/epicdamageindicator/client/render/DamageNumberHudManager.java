/*
 * Draws every live floating damage number onto the HUD each frame. It walks the renderers held by
 * DamageNumberManager, asks each for interpolated render data, projects that data's world position
 * to GUI coordinates with WorldToScreenProjector, and lets the renderer draw itself at the
 * resulting point.
 */
package talvevio.epicdamageindicator.client.render;

import talvevio.epicdamageindicator.client.engine.DamageNumberManager;
import talvevio.epicdamageindicator.client.engine.DamageNumberRenderData;
import talvevio.epicdamageindicator.client.engine.IDamageNumberRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class DamageNumberHudManager {
    private static final Minecraft MC = Minecraft.getInstance();
    private DamageNumberHudManager() {
    }
    public static void render(GuiGraphics guiGraphics, float partialTick) {
        // Without a world and player there is no camera to project from, so nothing is drawn.
        if (MC.level == null || MC.player == null) {
            return;
        }
        for (IDamageNumberRenderer renderer : DamageNumberManager.getAllRenderers()) {
            if (renderer == null || renderer.isDead()) {
                continue;
            }
            // The data only gates drawing and supplies the position; renderHud interpolates alpha
            // and scale again on its own.
            DamageNumberRenderData data = renderer.getRenderData(partialTick);
            if (!isRenderable(data)) {
                continue;
            }
            // Null means the point is behind or too near the camera, or more than 64 GUI pixels
            // off screen.
            ScreenPoint screenPoint = WorldToScreenProjector.project(MC, data.position());
            if (screenPoint == null) {
                continue;
            }
            renderer.renderHud(guiGraphics, screenPoint, partialTick);
        }
    }

    /**
     * Rejects data that would draw nothing: no position, empty text, zero alpha, or zero or
     * negative scale.
     */
    private static boolean isRenderable(DamageNumberRenderData data) {
        return data != null
                && data.position() != null
                && data.text() != null
                && !data.text().isEmpty()
                && data.alpha() > 0
                && data.scale() > 0.0f;
    }
}
