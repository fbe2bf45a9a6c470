/*
 * Animates one damage number that rises steadily for 40 ticks at a fixed size, while on the HUD
 * its digits bob in a wave that starts one digit after another. tick eases the position toward the
 * anchor and fades alpha after copying state into the prev fields. getRenderData supplies the
 * world data, and renderHud lays out the digits itself through renderSequentialWithWave using the
 * digit texture helpers.
 */
package talvevio.epicdamageindicator.client.renderstyle;

import talvevio.epicdamageindicator.client.engine.DamageNumberRenderData;
import talvevio.epicdamageindicator.client.engine.IDamageNumberRenderer;
import talvevio.epicdamageindicator.client.render.DamageDigitsRenderer;
import talvevio.epicdamageindicator.client.render.ScreenPoint;
import talvevio.epicdamageindicator.config.ModClientConfig;
import talvevio.epicdamageindicator.event.ModCommonEvents;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class WaveStyle implements IDamageNumberRenderer {

    private static final Minecraft MC = Minecraft.getInstance();

    private static final int LIFETIME = 40;
    private static final double RISE_SPEED = 0.04D;
    private static final float BASE_SCALE = 0.032F;
    private static final float BIG_SCALE = 0.042F;
    private static final double BASE_VERTICAL_OFFSET = 0.0D;
    /**
     * Ticks each digit waits after the one before it before it starts to bob.
     */
    private static final int CHAR_DELAY = 2;
    /**
     * Peak wave offset in unscaled texture pixels, because it is applied after the pose scale.
     */
    private static final float WAVE_AMPLITUDE = 3.0F;

    private final int entityId;

    /**
     * Anchor the number is pulled toward horizontally; followEntity moves only X and Z.
     */
    private double baseX;
    private double baseY;
    private double baseZ;

    private double prevX;
    private double prevY;
    private double prevZ;

    private double x;
    private double y;
    private double z;

    private boolean dead;
    private int age;

    private final int totalDamageTenths;
    private final String text;
    private final int color;
    private final int outlineColor;
    private final boolean big;
    private final boolean critical;

    /**
     * Set once from big and critical; tick copies it into prevScale but never changes it.
     */
    private float scale;
    private float prevScale;

    private int alpha;
    private int prevAlpha;

    public WaveStyle(int entityId, int damageTenths, double x, double y, double z, int color, int outlineColor, boolean big, boolean critical) {
        this.entityId = entityId;
        // Negative damage is shown as 0.
        this.totalDamageTenths = Math.max(0, damageTenths);
        this.text = ModCommonEvents.formatTenths(totalDamageTenths);
        this.color = color;
        this.outlineColor = outlineColor;
        this.big = big;
        this.critical = critical;

        Vec3 spawn = buildSpawnPosition(x, y, z);
        this.baseX = spawn.x;
        this.baseY = spawn.y;
        this.baseZ = spawn.z;

        this.x = baseX;
        this.y = baseY;
        this.z = baseZ;

        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;

        this.age = 0;
        this.dead = false;

        this.scale = (!big && !critical) ? BASE_SCALE : BIG_SCALE;
        this.prevScale = this.scale;

        this.alpha = 255;
        this.prevAlpha = 255;
    }

    public int getEntityId() {
        return entityId;
    }

    @Override
    public boolean isCritical() {
        return critical;
    }

    public void followEntity(Entity entity) {
        if (entity == null || dead) {
            return;
        }

        Vec3 target = buildSpawnPosition(entity.getX(), entity.getEyeY(), entity.getZ());
        this.baseX = target.x;
        this.baseZ = target.z;
    }

    @Override
    public void expireSoon() {
        // Removes the number at once rather than fading it.
        this.dead = true;
    }

    @Override
    public void tick() {
        prevX = x;
        prevY = y;
        prevZ = z;
        prevScale = scale;
        prevAlpha = alpha;

        double lerpFactor = 0.45D;
        // Each tick closes 45% of the horizontal gap to the anchor, while the height climbs 0.04
        // per tick, about 1.6 blocks over the lifetime, whatever the anchor does.
        x = Mth.lerp(lerpFactor, x, baseX);
        z = Mth.lerp(lerpFactor, z, baseZ);

        y += RISE_SPEED;

        // Linear fade over the last 10 ticks: age 35 gives alpha 127 and age 39 gives 25, after
        // which the age limit ends the number.
        if (age > LIFETIME - 10) {
            float fadeT = Mth.clamp((age - (LIFETIME - 10)) / 10.0F, 0.0F, 1.0F);
            alpha = (int) (255.0F * (1.0F - fadeT));
        } else {
            alpha = 255;
        }

        age++;
        if (age >= LIFETIME || alpha <= 0) {
            markDead();
        }
    }

    @Override
    public DamageNumberRenderData getRenderData(float partialTick) {
        // Null once dead, for empty text or when the blended alpha is zero.
        if (dead || text.isEmpty()) {
            return null;
        }

        double renderX = Mth.lerp(partialTick, prevX, x);
        double renderY = Mth.lerp(partialTick, prevY, y);
        double renderZ = Mth.lerp(partialTick, prevZ, z);
        int renderAlpha = (int) Mth.lerp(partialTick, prevAlpha, alpha);
        float renderScale = Mth.lerp(partialTick, prevScale, scale);

        if (renderAlpha <= 0) {
            return null;
        }

        return new DamageNumberRenderData(
                new Vec3(renderX, renderY, renderZ),
                text,
                color,
                renderAlpha,
                renderScale,
                big,
                critical
        );
    }

    @Override
    public void renderHud(GuiGraphics guiGraphics, ScreenPoint screenPoint, float partialTick) {
        int currentAlpha = (int) Mth.lerp(partialTick, prevAlpha, alpha);
        if (currentAlpha <= 0 || text.isEmpty()) {
            return;
        }

        float renderScale = Mth.lerp(partialTick, prevScale, scale);
        // Dividing by BASE_SCALE means big or critical hits are drawn at 0.042 / 0.032 ≈ 1.31
        // times the screen point's scale.
        float finalScale = screenPoint.scale() * (renderScale / BASE_SCALE);

        renderSequentialWithWave(guiGraphics, screenPoint.x(), screenPoint.y(), text, color, finalScale, currentAlpha, partialTick);
    }

    /**
     * Draws the digits centred on the screen point. The pose is translated there and scaled, so
     * the layout below is in texture pixels, and each digit gets its own vertical wave offset.
     */
    private void renderSequentialWithWave(GuiGraphics guiGraphics, float screenX, float screenY, String text, int color, float scale, int alpha, float partialTick) {
        if (text == null || text.isEmpty()) {
            return;
        }

        ResourceLocation texture = DamageDigitsRenderer.chooseTexture(color);

        // Combines the animation scale with the renderer's size factor and the configured number
        // size.
        float finalScale = scale * DamageDigitsRenderer.SIZE_FACTOR * ModClientConfig.getNumberSize();

        // Digits are 42 px wide but placed 26 px apart, so neighbours overlap
        float cellAdvance = DamageDigitsRenderer.CELL_WIDTH + DamageDigitsRenderer.SPACING;
        // The last cell adds only its width, not a full advance, so the row is centred exactly on
        // the point.
        float totalWidth = DamageDigitsRenderer.CELL_WIDTH + ((text.length() - 1) * cellAdvance);
        float firstX = -(totalWidth / 2.0F);
        float firstY = -DamageDigitsRenderer.CELL_HEIGHT / 2.0F;

        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(screenX, screenY, 0.0F);
        guiGraphics.pose().scale(finalScale, finalScale, 1.0F);

        // tick has already incremented age, so age - 1 is the last tick's age; adding partialTick
        // gives a smooth clock between ticks.
        float interpolatedAge = age - 1 + partialTick;

        for (int i = 0; i < text.length(); i++) {
            char character = text.charAt(i);
            // Non-digit characters draw nothing but still take a slot, since digitX uses the
            // character index.
            if (character < '0' || character > '9') {
                continue;
            }

            int digit = character - '0';
            float digitX = firstX + (cellAdvance * i);
            // Each following digit starts its wave a little later
            float charAge = interpolatedAge - (i * CHAR_DELAY);
            float wave = 0.0F;

            // Until its delay has passed a digit stays level. After that it swings by sin(charAge
            // × 0.5) × 3, so the first digit is 3 pixels lower at charAge π, and each full cycle
            // takes about 12.6 ticks.
            if (charAge > 0.0F) {
                wave = (float) Math.sin(charAge * 0.5F) * WAVE_AMPLITUDE;
            }

            float digitY = firstY + wave;
            DamageDigitsRenderer.drawDigit(guiGraphics, texture, digit, Math.round(digitX), Math.round(digitY), alpha);
        }

        // Restores the pose so the translate and scale do not carry into later HUD drawing.
        guiGraphics.pose().popPose();
    }

    private static void drawDigit(GuiGraphics guiGraphics, ResourceLocation texture, int digit, int x, int y, int alpha) {
        if (digit < 0 || digit >= DamageDigitsRenderer.DIGITS_COUNT) {
            return;
        }

        // The texture is a 420x55 strip of ten 42x55 digit sprites
        int u = digit * DamageDigitsRenderer.CELL_WIDTH;
        guiGraphics.blit(
                texture,
                x,
                y,
                u,
                0.0F,
                DamageDigitsRenderer.CELL_WIDTH,
                DamageDigitsRenderer.CELL_HEIGHT,
                DamageDigitsRenderer.TEXTURE_WIDTH,
                DamageDigitsRenderer.TEXTURE_HEIGHT
        );
    }

    /**
     * Moves the point 0.5 blocks toward the camera; with no camera, or a camera within 0.01
     * blocks, it is kept as is.
     */
    private Vec3 buildSpawnPosition(double x, double y, double z) {
        Vec3 center = new Vec3(x, y + BASE_VERTICAL_OFFSET, z);
        Camera camera = getCamera();
        if (camera == null) {
            return center;
        }

        Vec3 cameraPosition = camera.getPosition();
        Vec3 toCamera = cameraPosition.subtract(center);
        if (toCamera.lengthSqr() < 0.0001D) {
            return center;
        }

        return center.add(toCamera.normalize().scale(0.5D));
    }

    private Camera getCamera() {
        if (MC.gameRenderer == null) {
            return null;
        }
        return MC.gameRenderer.getMainCamera();
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    public void markDead() {
        this.dead = true;
    }
}
