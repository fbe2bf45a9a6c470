/*
 * Animates one floating damage number that climbs with rising speed, pops from oversized to tiny,
 * springs back to a resting size, then fades near the top of its climb. The owner calls tick once
 * per game tick, may call followEntity to move the anchor, and calls getRenderData or renderHud
 * each frame. tick copies the current state into the prev fields before advancing it, so the
 * render methods can blend the two by partialTick.
 */
package talvevio.epicdamageindicator.client.renderstyle;

import talvevio.epicdamageindicator.client.engine.DamageNumberRenderData;
import talvevio.epicdamageindicator.client.engine.IDamageNumberRenderer;
import talvevio.epicdamageindicator.client.render.DamageDigitsRenderer;
import talvevio.epicdamageindicator.client.render.ScreenPoint;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class RiseStyle implements IDamageNumberRenderer {

    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * A number dies after 24 ticks or 0.85 blocks of climb, whichever comes first; with the speeds
     * below the climb finishes first, around tick 22.
     */
    private static final int MAX_AGE = 24;
    private static final double MAX_TRAVEL = 0.85D;
    /**
     * Speed grows by ACCELERATION before each use, so the first step is 0.024 and the 0.045 cap is
     * reached on the twelfth tick.
     */
    private static final double BASE_SPEED = 0.022D;
    private static final double ACCELERATION = 0.002D;
    private static final double MAX_SPEED = 0.045D;
    private static final double BASE_VERTICAL_OFFSET = 0.0D;
    private static final double LERP_FACTOR = 0.35D;

    /**
     * Multipliers on the base scale: the size starts at the huge factor, shrinks to the tiny one,
     * then eases back to the normal one; critical hits use larger factors.
     */
    private static final float NORMAL_HUGE_FACTOR = 1.20F;
    private static final float NORMAL_TINY_FACTOR = 0.08F;
    private static final float NORMAL_NORMAL_FACTOR = 0.40F;

    private static final float CRIT_HUGE_FACTOR = 1.70F;
    private static final float CRIT_TINY_FACTOR = 0.18F;
    private static final float CRIT_NORMAL_FACTOR = 0.54F;

    private static final float SCALE_ANIMATION_DURATION = 8.5F;
    private static final float HUGE_PHASE_END = 0.34F;
    private static final float EASE_OUT_BACK_C1 = 1.70158F;

    private final String text;
    private final int color;
    private final int outlineColor;
    private final boolean big;
    private final boolean critical;

    private double prevX;
    private double prevY;
    private double prevZ;

    private double x;
    private double y;
    private double z;

    /**
     * Anchor the number drifts toward; it starts at the spawn point and only followEntity moves
     * it.
     */
    private double targetX;
    private double targetY;
    private double targetZ;

    private double verticalSpeed;
    private double travelled;

    private int age;
    private int prevAge;

    private int alpha;
    private int prevAlpha;

    private float scale;
    private float prevScale;

    private boolean dead;

    private boolean fading;

    public RiseStyle(double x, double y, double z, String text, int color, int outlineColor, boolean big, boolean critical) {
        this.text = text;
        this.color = color & 0xFFFFFF;
        this.outlineColor = outlineColor & 0xFFFFFF;
        this.big = big;
        this.critical = critical;

        // The start point is pulled toward the camera before it becomes the position, previous
        // position and anchor.
        Vec3 spawn = buildSpawnPosition(x, y, z);
        this.x = spawn.x;
        this.y = spawn.y;
        this.z = spawn.z;

        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;

        this.targetX = this.x;
        this.targetY = this.y;
        this.targetZ = this.z;

        this.verticalSpeed = BASE_SPEED;
        this.travelled = 0.0D;

        this.alpha = 255;
        this.prevAlpha = 255;

        this.age = 0;
        this.prevAge = 0;

        this.scale = getBaseScale();
        this.prevScale = this.scale;
    }

    @Override
    public boolean isCritical() {
        return critical;
    }

    @Override
    public void expireSoon() {
        // Nothing dies here: the next tick forces alpha to 0, and that marks the number dead.
        this.fading = true;
    }

    public void followEntity(Entity entity) {
        if (entity == null || dead) {
            return;
        }

        Vec3 target = buildSpawnPosition(entity.getX(), entity.getEyeY(), entity.getZ());
        this.targetX = target.x;
        this.targetY = target.y;
        this.targetZ = target.z;
    }

    @Override
    public void tick() {
        prevX = x;
        prevY = y;
        prevZ = z;
        prevAlpha = alpha;
        prevScale = scale;
        prevAge = age;

        verticalSpeed = Math.min(verticalSpeed + ACCELERATION, MAX_SPEED);

        // Only the climb still left is added, so the last step is shortened to stop at MAX_TRAVEL.
        double movement = Math.min(verticalSpeed, MAX_TRAVEL - travelled);
        if (movement > 0.0D) {
            y += movement;
            travelled += movement;
        }

        x = Mth.lerp(LERP_FACTOR, x, targetX);
        z = Mth.lerp(LERP_FACTOR, z, targetZ);
        // Y is eased toward the anchor height plus the climb so far, so it follows the entity
        // vertically; the climb is also added directly above, so the rise shows at once rather
        // than only through the lerp.
        y = Mth.lerp(LERP_FACTOR, y, targetY + travelled);

        float progress = Mth.clamp((float) (travelled / MAX_TRAVEL), 0.0F, 1.0F);

        if (fading || progress >= 0.78F) {
            // Fading covers the last 22% of the climb: at 89% progress fadeProgress is 0.5 and
            // alpha is 127.
            float fadeProgress = fading ? 1.0F : Mth.clamp((progress - 0.78F) / 0.22F, 0.0F, 1.0F);
            alpha = Math.max(0, (int) (255.0F * (1.0F - fadeProgress)));
        } else {
            alpha = 255;
        }

        scale = computeScale(age, getBaseScale());

        age++;

        if (alpha <= 0 || travelled >= MAX_TRAVEL || age >= MAX_AGE) {
            markDead();
        }
    }

    @Override
    public DamageNumberRenderData getRenderData(float partialTick) {
        // Returns null once dead, for empty text, or when the blended alpha or scale is zero, so
        // callers must skip null results.
        if (dead || text.isEmpty()) {
            return null;
        }

        double renderX = Mth.lerp(partialTick, prevX, x);
        double renderY = Mth.lerp(partialTick, prevY, y);
        double renderZ = Mth.lerp(partialTick, prevZ, z);
        int renderAlpha = (int) Mth.lerp(partialTick, prevAlpha, alpha);
        float renderAge = Mth.lerp(partialTick, prevAge, age);
        // Scale is recomputed from the blended age instead of blending stored scales, so the pop
        // and overshoot stay smooth between ticks.
        float renderScale = computeScale(renderAge, getBaseScale());

        if (renderAlpha <= 0 || renderScale <= 0.0F) {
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
        int renderAlpha = (int) Mth.lerp(partialTick, prevAlpha, alpha);
        if (renderAlpha <= 0 || text.isEmpty()) {
            return;
        }

        float renderAge = Mth.lerp(partialTick, prevAge, age);
        float baseScale = getBaseScale();
        float renderScale = computeScale(renderAge, baseScale);
        // Dividing by the base scale leaves only the animation factor, so a settled normal hit is
        // drawn at 0.40 times the screen point's scale.
        float finalScale = screenPoint.scale() * (renderScale / baseScale);

        DamageDigitsRenderer.renderDamageNumber(
                guiGraphics,
                screenPoint,
                text,
                color,
                finalScale,
                renderAlpha
        );
    }

    private float getBaseScale() {
        return (!big && !critical) ? 0.028F : 0.034F;
    }

    /**
     * For a critical hit at age 1, progress is 1/8.5 ≈ 0.118, which is 0.118/0.34 ≈ 0.35 of the
     * shrink phase; the factor is 1.70 − 0.35 × 1.52 ≈ 1.17, giving a scale of about 0.040.
     */
    private float computeScale(float renderAge, float baseScale) {
        float hugeFactor = critical ? CRIT_HUGE_FACTOR : NORMAL_HUGE_FACTOR;
        float tinyFactor = critical ? CRIT_TINY_FACTOR : NORMAL_TINY_FACTOR;
        float normalFactor = critical ? CRIT_NORMAL_FACTOR : NORMAL_NORMAL_FACTOR;

        renderAge = Math.max(0.0F, renderAge);
        float progress = Mth.clamp(renderAge / SCALE_ANIMATION_DURATION, 0.0F, 1.0F);

        if (progress < HUGE_PHASE_END) {
            return baseScale * Mth.lerp(progress / HUGE_PHASE_END, hugeFactor, tinyFactor);
        }

        return baseScale * Mth.lerp(
                easeOutBack((progress - HUGE_PHASE_END) / (1.0F - HUGE_PHASE_END)),
                tinyFactor,
                normalFactor
        );
    }

    /**
     * Back-easing curve: it returns 0 at 0 and 1 at 1 and peaks near 1.10 around 0.58, so a
     * critical hit briefly reaches 0.18 + 1.10 × 0.36 ≈ 0.58 against a resting 0.54.
     */
    private float easeOutBack(float value) {
        float c1 = EASE_OUT_BACK_C1;
        float c3 = c1 + 1.0F;
        float shifted = value - 1.0F;

        return 1.0F + c3 * shifted * shifted * shifted + c1 * shifted * shifted;
    }

    /**
     * Moves a world point 0.58 blocks toward the camera so the number sits in front of the entity;
     * with no camera, or a camera within 0.01 blocks, the point is returned unchanged.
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

        return center.add(toCamera.normalize().scale(0.58D));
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
