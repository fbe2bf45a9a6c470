/*
 * Draws one hit as a number that pops up, then slides sideways and drops over 30 ticks. Each tick
 * rebuilds the position from an anchor (set at spawn and by followEntity). It adds a horizontal
 * offset along the camera's right axis, on a side and distance fixed at random at creation, plus a
 * rise-then-fall height curve. Alpha fades after the apex. expireSoon ends the number at once, and
 * with no camera only its age advances.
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

import org.joml.Vector3f;

public class DungeonStyle implements IDamageNumberRenderer {

    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Lifetime in ticks; the rise ends and the fade begins at APEX_TICK.
     */
    private static final int LIFETIME = 30;
    private static final int APEX_TICK = 5;

    /**
     * Randomized per instance to 0.85–1.15 times this value, so the sideways travel runs from
     * 1.2325 to 1.6675 blocks.
     */
    private static final double TRAVEL_DISTANCE = 1.45D;
    private static final double MAX_RISE = 0.16D;
    /**
     * The number climbs MAX_RISE, then drops FALL_DISTANCE, ending 0.14 below the anchor.
     */
    private static final double FALL_DISTANCE = 0.3D;

    private static final float BASE_SCALE = 0.032F;
    /**
     * Used when the hit is big or critical; renderHud divides by BASE_SCALE, so those numbers draw
     * 1.25 times larger.
     */
    private static final float BIG_SCALE = 0.040F;

    private static final double BASE_VERTICAL_OFFSET = 0.0D;

    private final int entityId;

    /**
     * Anchor point; x, y and z are recomputed from it each tick rather than eased toward it.
     */
    private double baseX;
    private double baseY;
    private double baseZ;

    private double x;
    private double y;
    private double z;

    private double prevX;
    private double prevY;
    private double prevZ;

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

    /**
     * +1 or -1, chosen once, so the number keeps moving to the same side of the screen.
     */
    private final double screenSide;
    private final double travelDistance;

    public DungeonStyle(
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

        this.screenSide = Math.random() < 0.5D ? 1.0D : -1.0D;
        this.travelDistance = TRAVEL_DISTANCE * (0.85D + Math.random() * 0.30D);

        Vec3 spawn = buildSpawnPosition(x, y, z);

        this.baseX = spawn.x;
        this.baseY = spawn.y;
        this.baseZ = spawn.z;

        this.x = this.baseX;
        this.y = this.baseY;
        this.z = this.baseZ;

        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;

        this.age = 0;
        this.dead = false;

        this.scale = this.big || this.critical ? BIG_SCALE : BASE_SCALE;
        this.prevScale = this.scale;

        this.alpha = 255;
        this.prevAlpha = this.alpha;
    }

    public int getEntityId() {
        return this.entityId;
    }

    @Override
    public boolean isCritical() {
        return this.critical;
    }

    public void followEntity(Entity entity) {
        if (entity == null || this.dead) {
            return;
        }

        Vec3 target = buildSpawnPosition(entity.getX(), entity.getEyeY(), entity.getZ());

        this.baseX = target.x;
        this.baseY = target.y;
        this.baseZ = target.z;
    }

    /**
     * Ends the number at once, unlike a gradual fade.
     */
    @Override
    public void expireSoon() {
        this.dead = true;
    }

    @Override
    public void tick() {
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;

        this.prevScale = this.scale;
        this.prevAlpha = this.alpha;

        // Ease-out: at age 15 lifeT is 0.5 and the number has covered 0.75 of its travel distance.
        double lifeT = Mth.clamp(this.age / (double) LIFETIME, 0.0D, 1.0D);
        double horizontalProgress = 1.0D - Math.pow(1.0D - lifeT, 2.0D);
        double horizontalDistance = this.travelDistance * horizontalProgress;

        Camera camera = getCamera();

        if (camera == null) {
            advanceWithoutCamera();
            return;
        }

        Vector3f cameraForward = camera.getLookVector();

        // Rotates the horizontal part of the look vector by 90° to get the screen-right direction.
        // When looking straight up or down that part is near zero, so world +X is used instead.
        Vec3 screenRight = new Vec3(cameraForward.z(), 0.0D, -cameraForward.x());

        if (screenRight.lengthSqr() > 0.0001D) {
            screenRight = screenRight.normalize();
        } else {
            screenRight = new Vec3(1.0D, 0.0D, 0.0D);
        }

        this.x = this.baseX + screenRight.x * horizontalDistance * this.screenSide;
        this.z = this.baseZ + screenRight.z * horizontalDistance * this.screenSide;

        // Quadratic ease-out from 0 to MAX_RISE over ages 0–5; at age 5 riseT is 1 and y is the
        // anchor plus 0.16.
        if (this.age <= APEX_TICK) {
            double riseT = this.age / (double) APEX_TICK;
            double riseProgress = 1.0D - Math.pow(1.0D - riseT, 2.0D);

            this.y = this.baseY + (riseProgress * MAX_RISE);
        } else {
            // Spreads the fall over the remaining 25 ticks; an exponent of 1.25 makes the drop
            // start slowly and speed up.
            double fallT = (this.age - APEX_TICK) / (double) (LIFETIME - APEX_TICK);
            fallT = Mth.clamp(fallT, 0.0D, 1.0D);

            double fallProgress = Math.pow(fallT, 1.25D);

            this.y = this.baseY + MAX_RISE - (FALL_DISTANCE * fallProgress);
        }

        this.scale = this.big || this.critical ? BIG_SCALE : BASE_SCALE;

        // At age 29 fadeT is 0.96, giving alpha about 13; the next increment reaches LIFETIME and
        // ends the number.
        if (this.age >= APEX_TICK) {
            double fadeT = (this.age - APEX_TICK) / (double) (LIFETIME - APEX_TICK);
            fadeT = Mth.clamp(fadeT, 0.0D, 1.0D);

            double fadeProgress = Math.pow(fadeT, 1.35D);
            this.alpha = (int) Mth.clamp(255.0D * (1.0D - fadeProgress), 0.0D, 255.0D);
        } else {
            this.alpha = 255;
        }

        this.age++;

        if (this.age >= LIFETIME || this.alpha <= 0) {
            this.markDead();
        }
    }

    /**
     * The prev fields were already copied, so position, scale and alpha hold still while the age
     * still runs toward LIFETIME.
     */
    private void advanceWithoutCamera() {
        this.age++;

        if (this.age >= LIFETIME) {
            this.markDead();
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
        int currentAlpha = (int) Mth.lerp(partialTick, this.prevAlpha, this.alpha);

        if (currentAlpha <= 0) {
            return;
        }

        if (this.text.isEmpty()) {
            return;
        }

        float renderScale = Mth.lerp(partialTick, this.prevScale, this.scale);
        float finalScale = screenPoint.scale() * (renderScale / BASE_SCALE);

        DamageDigitsRenderer.renderDamageNumber(
                guiGraphics,
                screenPoint,
                this.text,
                this.color,
                finalScale,
                currentAlpha
        );
    }

    /**
     * Same anchor rule as the cumulative style but pulled 0.50 blocks toward the camera. It
     * returns the raw point when there is no camera or when the camera is within 0.01 blocks.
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

        return center.add(toCamera.normalize().scale(0.50D));
    }

    /**
     * Returns null when the game renderer is not yet available, which callers treat as "no
     * camera".
     */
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
}
