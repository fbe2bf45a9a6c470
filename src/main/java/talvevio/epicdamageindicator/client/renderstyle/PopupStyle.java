/*
 * Drives one damage number placed at a random offset around a point 0.5 blocks toward the camera
 * from its entity, which grows to a peak size, shrinks toward an end size and fades over eighteen
 * ticks. The offset is drawn once in the constructor and reapplied whenever followEntity moves the
 * anchor, so the number keeps its place relative to the entity. Tick eases position and scale
 * toward their targets and saves the previous values that getRenderData and renderHud blend by
 * partialTick. The number ends after eighteen ticks, or at once through markDead or expireSoon.
 */
package talvevio.epicdamageindicator.client.renderstyle;

import talvevio.epicdamageindicator.client.engine.DamageNumberRenderData;
import talvevio.epicdamageindicator.client.engine.IDamageNumberRenderer;
import talvevio.epicdamageindicator.client.render.DamageDigitsRenderer;
import talvevio.epicdamageindicator.client.render.ScreenPoint;
import talvevio.epicdamageindicator.event.ModCommonEvents;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Popup 風格：
 * - 在隨機偏移位置出現
 * - 先放大再縮小
 * - 之後淡出
 */
public class PopupStyle implements IDamageNumberRenderer {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Eight ticks of growth, with the shrink toward END_SCALE spread over the remaining ten.
     */
    private static final int LIFETIME = 18;
    private static final int GROW_END_TICK = 8;

    /**
     * renderHud divides by 0.032, so the peak draws 0.038 / 0.032 ≈ 1.19 times the screen point's
     * scale and the end size 0.75 times.
     */
    private static final float START_SCALE = 0.012f;
    private static final float PEAK_SCALE = 0.038f;
    private static final float END_SCALE = 0.024f;

    private static final double BASE_VERTICAL_OFFSET = 0.00;
    /**
     * Half-widths of the offset box: up to ±0.35 blocks horizontally and ±0.25 vertically.
     */
    private static final double RANDOM_OFFSET_RANGE_XZ = 0.35;
    private static final double RANDOM_OFFSET_RANGE_Y = 0.25;

    private final int entityId;

    private double baseX;
    private double baseY;
    private double baseZ;

    /**
     * Fixed at construction and reused by followEntity, so tracking never re-rolls the position.
     */
    private final double randomOffsetX;
    private final double randomOffsetY;
    private final double randomOffsetZ;

    private double prevX;
    private double prevY;
    private double prevZ;

    private double x;
    private double y;
    private double z;

    private double targetX;
    private double targetY;
    private double targetZ;

    private boolean dead;
    private int age;

    private final int totalDamageTenths;
    private final String text;
    private final int color;
    private final int outlineColor;
    private final boolean big;
    private final boolean critical;

    private float scale;
    private float prevScale;

    private int alpha;
    private int prevAlpha;

    public PopupStyle(
            int entityId,
            int damageTenths,
            double x,
            double y,
            double z,
            int color,
            int outlineColor,
            boolean big,
            boolean critical
    ) {
        this.entityId = entityId;
        this.totalDamageTenths = Math.max(0, damageTenths);
        this.text = ModCommonEvents.formatTenths(this.totalDamageTenths);
        this.color = color;
        this.outlineColor = outlineColor;
        this.big = big;
        this.critical = critical;

        Vec3 spawn = buildSpawnPosition(x, y, z);

        this.baseX = spawn.x;
        this.baseY = spawn.y;
        this.baseZ = spawn.z;

        // Math.random() lies in [0, 1), so each offset lies in [−range, +range); a draw of 0.8
        // gives 0.3 × 0.35 × 2 = 0.21 on X.
        this.randomOffsetX = (Math.random() - 0.5D) * RANDOM_OFFSET_RANGE_XZ * 2.0D;
        this.randomOffsetY = (Math.random() - 0.5D) * RANDOM_OFFSET_RANGE_Y * 2.0D;
        this.randomOffsetZ = (Math.random() - 0.5D) * RANDOM_OFFSET_RANGE_XZ * 2.0D;

        this.targetX = baseX + randomOffsetX;
        this.targetY = baseY + randomOffsetY;
        this.targetZ = baseZ + randomOffsetZ;

        // Starting on the target with prev matching avoids a slide from the anchor and blends the
        // first frames to one point.
        this.x = targetX;
        this.y = targetY;
        this.z = targetZ;

        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;

        this.age = 0;
        this.dead = false;

        this.scale = START_SCALE;
        this.prevScale = this.scale;

        this.alpha = 255;
        this.prevAlpha = this.alpha;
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

        Vec3 spawn = buildSpawnPosition(
                entity.getX(),
                entity.getEyeY(),
                entity.getZ()
        );

        baseX = spawn.x;
        baseY = spawn.y;
        baseZ = spawn.z;

        targetX = baseX + randomOffsetX;
        targetY = baseY + randomOffsetY;
        targetZ = baseZ + randomOffsetZ;
    }

    @Override
    public void expireSoon() {
        this.dead = true;
    }

    @Override
    public void tick() {
        this.prevX = x;
        this.prevY = y;
        this.prevZ = z;
        this.prevScale = scale;
        this.prevAlpha = alpha;

        // 45% of the gap closes on every axis each tick: one tick leaves 55% of an entity's move,
        // two about 30%.
        double pull = 0.45;
        this.x = Mth.lerp(pull, x, targetX);
        this.y = Mth.lerp(pull, y, targetY);
        this.z = Mth.lerp(pull, z, targetZ);

        // Clamped to 1 from age 8 on and used only in the growth branch.
        float growT = Mth.clamp(age / (float) GROW_END_TICK, 0.0f, 1.0f);
        float targetScale;
        // Through age 8 the target grows by easeOutCubic: age 4 gives t = 0.5, eased 0.875, target
        // 0.012 + 0.026 × 0.875 ≈ 0.0348. It then shrinks over ten ticks; age 13 gives downT 0.5
        // and target 0.038 − 0.014 × 0.875 ≈ 0.0258.
        if (age <= GROW_END_TICK) {
            targetScale = Mth.lerp(easeOutCubic(growT), START_SCALE, PEAK_SCALE);
        } else {
            float downT = Mth.clamp((age - GROW_END_TICK) / (float) (LIFETIME - GROW_END_TICK), 0.0f, 1.0f);
            targetScale = Mth.lerp(easeOutCubic(downT), PEAK_SCALE, END_SCALE);
        }
        // Scale closes 45% of the gap to the target per tick, trailing the curve rather than
        // jumping.
        this.scale = Mth.lerp(0.45f, scale, targetScale);

        // Opaque through age 10, then a linear fade over eight ticks; the last tick, at age 17,
        // gives t = 0.875 and alpha 31, so LIFETIME ends the number.
        if (age > 10) {
            float alphaT = Mth.clamp((age - 10) / 8.0f, 0.0f, 1.0f);
            this.alpha = (int) (255 * (1.0f - alphaT));
        } else {
            this.alpha = 255;
        }

        this.age++;

        if (this.age >= LIFETIME || this.alpha <= 0) {
            markDead();
        }
    }

    @Override
    public DamageNumberRenderData getRenderData(float partialTick) {
        if (this.dead || this.text.isEmpty()) {
            return null;
        }

        double renderX = Mth.lerp(partialTick, this.prevX, this.x);
        double renderY = Mth.lerp(partialTick, this.prevY, this.y);
        double renderZ = Mth.lerp(partialTick, this.prevZ, this.z);

        int renderAlpha = (int) Mth.lerp(partialTick, this.prevAlpha, this.alpha);
        float renderScale = Mth.lerp(partialTick, this.prevScale, this.scale);

        if (renderAlpha <= 0) {
            return null;
        }

        return new DamageNumberRenderData(
                new Vec3(renderX, renderY, renderZ),
                this.text,
                this.color,
                renderAlpha,
                renderScale,
                this.big,
                this.critical
        );
    }

    @Override
    public void renderHud(GuiGraphics guiGraphics, ScreenPoint screenPoint, float partialTick) {
        // Alpha and scale are blended between the last two tick states; nothing is drawn when
        // transparent or the text is empty.
        int renderAlpha = (int) Mth.lerp(partialTick, this.prevAlpha, this.alpha);
        if (renderAlpha <= 0 || this.text.isEmpty()) {
            return;
        }

        float renderScale = Mth.lerp(partialTick, this.prevScale, this.scale);
        float screenScale = screenPoint.scale() * (renderScale / 0.032f);

        DamageDigitsRenderer.renderDamageNumber(
                guiGraphics,
                screenPoint,
                this.text,
                this.color,
                screenScale,
                renderAlpha
        );
    }

    private Vec3 buildSpawnPosition(double x, double y, double z) {
        Vec3 center = new Vec3(
                x,
                y + BASE_VERTICAL_OFFSET,
                z
        );

        Camera camera = getCamera();
        if (camera == null) {
            return center;
        }

        Vec3 cameraPos = camera.getPosition();
        Vec3 toCamera = cameraPos.subtract(center);

        // Within 0.01 blocks of the camera the point is returned as is, rather than normalizing a
        // near-zero vector.
        if (toCamera.lengthSqr() < 0.0001D) {
            return center;
        }

        // Shifts 0.5 blocks toward the camera; the random offset is added on top of this.
        return center.add(toCamera.normalize().scale(0.50D));
    }

    private Camera getCamera() {
        if (MC.gameRenderer == null) {
            return null;
        }
        return MC.gameRenderer.getMainCamera();
    }

    public void markDead() {
        this.dead = true;
    }

    @Override
    public boolean isDead() {
        return this.dead;
    }

    /**
     * Cubic ease-out, 1 − (1 − t)³: t = 0.5 gives 0.875, t = 1 gives 1.
     */
    private float easeOutCubic(float t) {
        return 1.0f - (float) Math.pow(1.0f - t, 3.0D);
    }
}
