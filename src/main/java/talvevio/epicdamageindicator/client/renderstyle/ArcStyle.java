/*
 * Simulates one damage number that is thrown in a random horizontal direction and falls back under
 * gravity, shrinking and fading over a 40-tick life. tick saves the previous position, scale and
 * alpha before advancing them, and getRenderData and renderHud interpolate between the two by
 * partialTick. followEntity moves the horizontal anchor that each tick pulls the number toward.
 * Once dead, whether by age, markDead or expireSoon, it yields no render data and
 * DamageNumberHudManager skips it.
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

public class ArcStyle implements IDamageNumberRenderer {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final int LIFETIME = 40;
    private static final int RISE_PHASE = 12;
    private static final double LAUNCH_SPEED_XZ = 0.12;
    private static final double LAUNCH_SPEED_Y = 0.08;
    private static final double GRAVITY = 0.006;
    private static final double HORIZONTAL_DRAG = 0.92;
    private static final float BASE_SCALE = 0.032f;
    private static final float BIG_SCALE = 0.04f;
    private static final float END_SCALE = 0.006f;
    private static final double BASE_VERTICAL_OFFSET = 0.0;
    private final int entityId;
    /**
     * followEntity updates only baseX and baseZ; baseY just seeds y, so the vertical path is left
     * to velocity and gravity.
     */
    private double baseX;
    private double baseY;
    private double baseZ;

    private double x;
    private double y;
    private double z;

    /**
     * Values from the previous tick, interpolated with the current ones by partialTick.
     */
    private double prevX;
    private double prevY;
    private double prevZ;
    private double velX;
    private double velY;
    private double velZ;

    private boolean dead;
    /**
     * Ticks already simulated, compared against RISE_PHASE, the fade start and LIFETIME.
     */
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

    private final double launchDirX;
    private final double launchDirZ;
    public ArcStyle(int entityId,
                         int damageTenths,
                         double x,
                         double y,
                         double z,
                         int color,
                         int outlineColor,
                         boolean big,
                         boolean critical) {
        this.entityId = entityId;
        // Negative damage is clamped to zero before formatting.
        this.totalDamageTenths = Math.max(0, damageTenths);
        this.text = ModCommonEvents.formatTenths(totalDamageTenths);
        this.color = color;
        this.outlineColor = outlineColor;
        this.big = big;
        this.critical = critical;
        // A random angle in [0, 2π) gives a unit launch direction on the XZ plane.
        double angle = Math.random() * Math.PI * 2.0;
        this.launchDirX = Mth.cos((float) angle);
        this.launchDirZ = Mth.sin((float) angle);
        Vec3 spawn = buildSpawnPosition(x, y, z);
        this.baseX = spawn.x;
        this.baseY = spawn.y;
        this.baseZ = spawn.z;
        this.x = baseX;
        this.y = baseY;
        this.z = baseZ;
        // Previous equals current at spawn, so the first frame does not interpolate from the
        // origin.
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        this.velX = launchDirX * LAUNCH_SPEED_XZ;
        this.velY = LAUNCH_SPEED_Y;
        this.velZ = launchDirZ * LAUNCH_SPEED_XZ;
        this.age = 0;
        this.dead = false;
        // Big or critical hits start at 0.04 instead of 0.032; since renderHud divides by
        // BASE_SCALE, they draw 1.25 times larger.
        this.scale = big || critical ? BIG_SCALE : BASE_SCALE;
        this.prevScale = scale;
        this.alpha = 255;
        this.prevAlpha = alpha;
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
        // Uses eye height and the current camera, recomputing the nudge toward the camera; only x
        // and z are kept.
        Vec3 target = buildSpawnPosition(entity.getX(), entity.getEyeY(), entity.getZ());
        baseX = target.x;
        baseZ = target.z;
    }
    @Override
    public void expireSoon() {
        dead = true;
    }
    @Override
    public void tick() {
        // Saving state before changing it gives the render methods the two endpoints for smooth
        // motion between ticks.
        prevX = x;
        prevY = y;
        prevZ = z;
        prevScale = scale;
        prevAlpha = alpha;
        // Half gravity while rising, full gravity plus drag afterwards
        if (age < RISE_PHASE) {
            // Vertical speed after 12 ticks is 0.08 - 12 * 0.003 = 0.044; losing 0.006 per tick it
            // turns negative at age 19, so the number peaks there and then falls.
            velY -= GRAVITY * 0.5;
        } else {
            velY -= GRAVITY;
            velX *= HORIZONTAL_DRAG;
            velZ *= HORIZONTAL_DRAG;
        }
        x += velX;
        y += velY;
        z += velZ;
        // After the velocity step x and z move 15% back toward the anchor, so the sideways throw
        // stays bounded and the number keeps up with a moving entity.
        double lerpFactor = 0.15;
        x = Mth.lerp(lerpFactor, x, baseX);
        z = Mth.lerp(lerpFactor, z, baseZ);
        float lifeT = Mth.clamp(age / (float) LIFETIME, 0f, 1f);
        float startScale = big || critical ? BIG_SCALE : BASE_SCALE;
        // The target shrinks linearly to 0.006 over the life and scale closes half the gap each
        // tick; for a normal hit at age 20 the target is 0.032 + 0.5 * (0.006 - 0.032) = 0.019.
        float targetScale = Mth.lerp(lifeT, startScale, END_SCALE);
        scale = Mth.lerp(0.5f, scale, targetScale);
        // Alpha fades quadratically from age 27: at age 33 fadeT is 7/14 = 0.5, giving alpha 191;
        // at age 39 it is about 35.
        int fadeStart = 26;
        if (age > fadeStart) {
            float fadeT = (float) (age - fadeStart) / (LIFETIME - fadeStart);
            fadeT *= fadeT;
            alpha = (int) (255f * (1f - fadeT));
        } else {
            alpha = 255;
        }
        age++;
        // The last tick runs at age 39, so the fade stays above zero and the age limit ends the
        // number.
        if (age >= LIFETIME || alpha <= 0) {
            markDead();
        }
    }
    @Override
    public DamageNumberRenderData getRenderData(float partialTick) {
        // Once tick marks the number dead it vanishes at once, without drawing a final
        // interpolated frame.
        if (dead || text.isEmpty()) {
            return null;
        }
        double renderX = Mth.lerp(partialTick, prevX, x);
        double renderY = Mth.lerp(partialTick, prevY, y);
        double renderZ = Mth.lerp(partialTick, prevZ, z);
        // The cast truncates, so a small interpolated alpha can become 0 and the frame is skipped.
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
        // Dividing by BASE_SCALE means a fresh normal hit uses the projector's factor unchanged; a
        // projector factor of 1.29 with a big hit at 0.04 gives about 1.61.
        float finalScale = screenPoint.scale() * (renderScale / BASE_SCALE);
        DamageDigitsRenderer.renderDamageNumber(
                guiGraphics,
                screenPoint,
                text,
                color,
                finalScale,
                currentAlpha
        );
    }
    // Moves the point half a block toward the camera so it is not hidden inside the entity
    private Vec3 buildSpawnPosition(double x, double y, double z) {
        Vec3 center = new Vec3(x, y + BASE_VERTICAL_OFFSET, z);
        if (MC.gameRenderer == null) {
            return center;
        }
        Camera camera = MC.gameRenderer.getMainCamera();
        if (camera == null) {
            return center;
        }
        Vec3 cameraPosition = camera.getPosition();
        Vec3 toCamera = cameraPosition.subtract(center);
        // Within 0.01 blocks the direction to the camera is too short to normalize, so the
        // unshifted point is used.
        if (toCamera.lengthSqr() < 1.0E-4) {
            return center;
        }
        return center.add(toCamera.normalize().scale(0.5));
    }

    public void markDead() {
        dead = true;
    }

    @Override
    public boolean isDead() {
        return dead;
    }
}
