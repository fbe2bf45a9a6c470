/*
 * Common contract for damage-number styles: managers tick them and drop dead ones, and renderers
 * fetch render data or draw on the HUD; isCritical is false unless a style overrides it.
 */
package talvevio.epicdamageindicator.client.engine;

import talvevio.epicdamageindicator.client.render.ScreenPoint;

import net.minecraft.client.gui.GuiGraphics;

public interface IDamageNumberRenderer {

    void tick();

    DamageNumberRenderData getRenderData(float partialTicks);

    void renderHud(GuiGraphics graphics, ScreenPoint sp, float partialTicks);

    void expireSoon();

    boolean isDead();

    default boolean isCritical() {
        return false;
    }
}
