/*
 * Draws a damage number on the HUD by copying digit glyphs out of one of three horizontal sprite
 * sheets, each holding ten 42×55 cells for 0 through 9. renderDamageNumber centres the string on a
 * screen point inside a pushed pose and picks the sheet from the damage colour through
 * chooseTexture. It then calls drawDigit for each digit character, which blits one cell at the
 * given alpha and then restores the colour and blend state.
 */
package talvevio.epicdamageindicator.client.render;

import talvevio.epicdamageindicator.EpicDamageIndicator;
import talvevio.epicdamageindicator.config.ModClientConfig;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class DamageDigitsRenderer {
    public static final ResourceLocation DAMAGE_DIGITS_RED =
            ResourceLocation.fromNamespaceAndPath(EpicDamageIndicator.MOD_ID, "textures/gui/damage_digits_red.png");
    public static final ResourceLocation DAMAGE_DIGITS_YELLOW =
            ResourceLocation.fromNamespaceAndPath(EpicDamageIndicator.MOD_ID, "textures/gui/damage_digits_yellow.png");
    public static final ResourceLocation DAMAGE_DIGITS_PURPLE =
            ResourceLocation.fromNamespaceAndPath(EpicDamageIndicator.MOD_ID, "textures/gui/damage_digits_purple.png");
    public static final int CELL_WIDTH = 42;
    public static final int CELL_HEIGHT = 55;
    public static final int DIGITS_COUNT = 10;
    /**
     * The sheet is 420 px wide and one cell tall, so digit d starts at u = d * 42 on a single row.
     */
    public static final int TEXTURE_WIDTH = CELL_WIDTH * DIGITS_COUNT;
    public static final int TEXTURE_HEIGHT = CELL_HEIGHT;
    /**
     * chooseTexture compares against these as 24-bit RGB, and only exact matches select the yellow
     * or purple sheet.
     */
    public static final int NORMAL_DAMAGE_COLOR = 0xFF2A2A;
    public static final int CRITICAL_DAMAGE_COLOR = 0xFFD21F;
    public static final int MAGIC_DAMAGE_COLOR = 0xB04CFF;
    /**
     * A caller scale of 1 with a configured number size of 1 draws glyphs at 15% of their sheet
     * size, about 8 GUI pixels tall (55 * 0.15).
     */
    public static final float SIZE_FACTOR = 0.15f;
    public static final float SPACING = -16.0f;
    private DamageDigitsRenderer() {
    }
    /**
     * The point's own scale field is not read here; ArcStyle and AscendStyle already multiply it
     * into the scale argument.
     */
    public static void renderDamageNumber(GuiGraphics guiGraphics, ScreenPoint screenPoint, String text, int color, float scale, int alpha) {
        if (text == null || text.isEmpty()) {
            return;
        }
        renderDamageNumber(guiGraphics, screenPoint.x(), screenPoint.y(), text, color, scale, alpha);
    }
    public static void renderDamageNumber(GuiGraphics guiGraphics, 
                                          float screenX, 
                                          float screenY, 
                                          String text, 
                                          int color, 
                                          float scale, 
                                          int alpha) {
        if (text == null || text.isEmpty()) {
            return;
        }
        ResourceLocation texture = chooseTexture(color);
        // For example, scale 1.6 with number size 1 gives 0.24, so each 42×55 cell covers roughly
        // 10 by 13 GUI pixels.
        float finalScale = scale * SIZE_FACTOR * ModClientConfig.getNumberSize();
        // Digits overlap by |SPACING| so the glyphs sit close together
        float cellAdvance = CELL_WIDTH + SPACING;
        // For "123", cellAdvance is 26, totalWidth is 42 + 2 * 26 = 94 and startX is -47, so cells
        // start at -47, -21 and 5, centred on the translated origin.
        float totalWidth = CELL_WIDTH + (text.length() - 1) * cellAdvance;
        float startX = -totalWidth / 2.0f;
        float startY = -CELL_HEIGHT / 2.0f;
        // Translate first, then scale, so the unscaled layout around (0,0) shrinks about the
        // screen point; popPose restores the matrix for later HUD drawing.
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(screenX, screenY, 0.0f);
        guiGraphics.pose().scale(finalScale, finalScale, 1.0f);
        for (int i = 0; i < text.length(); i++) {
            char character = text.charAt(i);
            // Non-digit characters draw nothing but still take a cell, because digitX comes from
            // i, so a separator such as a decimal point leaves a 26-unit gap.
            if (character < '0' || character > '9') {
                continue;
            }
            int digit = character - '0';
            float digitX = startX + i * cellAdvance;
            drawDigit(guiGraphics, texture, digit, Math.round(digitX), Math.round(startY), alpha);
        }
        guiGraphics.pose().popPose();
    }
    public static ResourceLocation chooseTexture(int color) {
        // Masking drops the alpha byte, so 0xFFFF2A2A and 0xFF2A2A both choose red; a colour
        // matching none of the three constants also falls back to red.
        int rgb = color & 0xFFFFFF;
        if (rgb == NORMAL_DAMAGE_COLOR) {
            return DAMAGE_DIGITS_RED;
        }
        if (rgb == CRITICAL_DAMAGE_COLOR) {
            return DAMAGE_DIGITS_YELLOW;
        }
        if (rgb == MAGIC_DAMAGE_COLOR) {
            return DAMAGE_DIGITS_PURPLE;
        }
        return DAMAGE_DIGITS_RED;
    }
    /**
     * Digits outside 0 to 9 are ignored. The colour is not used as a tint; only alpha reaches
     * setColor, since the chosen sheet carries the hue.
     */
    public static void drawDigit(GuiGraphics guiGraphics, ResourceLocation texture, int digit, int x, int y, int alpha) {
        if (digit < 0 || digit >= DIGITS_COUNT) {
            return;
        }
        // Digit 7 reads from u = 294 on the 420-wide sheet.
        int u = digit * CELL_WIDTH;
        RenderSystem.enableBlend();
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, alpha / 255.0F);
        guiGraphics.blit(
                texture,
                x,
                y,
                u,
                0.0f,
                CELL_WIDTH,
                CELL_HEIGHT,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );
        // Resetting to opaque white and disabling blend after each blit keeps whatever is drawn
        // next from inheriting this digit's alpha.
        guiGraphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
