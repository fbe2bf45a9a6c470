/*
 * Drives one damage number placed 0.35 blocks toward the camera and 0.45 blocks along the camera's
 * right direction from its entity, playing a scripted scale curve and fade over twenty ticks.
 * Critical hits spawn 0.75 blocks higher, grow from small to a peak, settle, and keep tracking
 * their height. Ordinary hits start large, shrink almost to nothing, bounce back to a stable size,
 * then rise. followEntity recomputes both the anchor and the right-shifted target. Tick eases
 * toward that target and keeps prev copies for the partial-tick blending in getRenderData and
 * renderHud.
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

public class MapleStyle implements IDamageNumberRenderer {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * The run at age 19 is the last; the increment to 20 marks the number dead.
     */
    private static final int LIFETIME = 20;

    /**
     * Scale heads to middleScale over ages 0–4 and to stableScale over 4–8; at 12 ordinary hits
     * switch from height tracking to rising and fading.
     */
    private static final int SHRINK_END_TICK = 4;
    private static final int BOUNCE_END_TICK = 8;
    private static final int RISE_START_TICK = 12;

    /**
     * Divisor in renderHud: this scale draws at exactly the screen point's scale, so a critical's
     * stable 0.055 draws about 1.72 times larger.
     */
    private static final float RENDER_BASE_SCALE = 0.032f;

    /**
     * Ordinary hits start large, dip to a near-invisible minimum, then settle small.
     */
    private static final float NORMAL_START_SCALE = 0.050f;
    private static final float NORMAL_MIN_SCALE = 0.001f;
    private static final float NORMAL_STABLE_SCALE = 0.018f;

    /**
     * Critical hits start small, overshoot to a peak, then settle just below it.
     */
    private static final float CRIT_START_SCALE = 0.012f;
    private static final float CRIT_PEAK_SCALE = 0.060f;
    private static final float CRIT_STABLE_SCALE = 0.055f;

    private static final double BASE_VERTICAL_OFFSET_NORMAL = 0.00;
    private static final double BASE_VERTICAL_OFFSET_CRITICAL = 0.75;
    private static final double RIGHT_OFFSET = 0.45;

    private static final double NORMAL_RISE_SPEED = 0.060;

    private final int entityId;

    private double baseX;
    private double baseY;
    private double baseZ;

    /**
     * Anchor shifted along the camera's right direction; this is what tick actually eases toward.
     */
    private double targetX;
    private double targetY;
    private double targetZ;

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

    private float scale;
    private float prevScale;

    private int alpha;
    private int prevAlpha;

    /**
     * Filled from the critical or ordinary constants in the constructor, so tick runs one code
     * path for both kinds.
     */
    private final float startScale;
    private final float middleScale;
    private final float stableScale;

    public MapleStyle(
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

        if (this.critical) {
            this.startScale = CRIT_START_SCALE;
            this.middleScale = CRIT_PEAK_SCALE;
            this.stableScale = CRIT_STABLE_SCALE;
        } else {
            this.startScale = NORMAL_START_SCALE;
            this.middleScale = NORMAL_MIN_SCALE;
            this.stableScale = NORMAL_STABLE_SCALE;
        }

        Vec3 spawn = buildSpawnPosition(
                x,
                y,
                z,
                this.critical
        );

        this.baseX = spawn.x;
        this.baseY = spawn.y;
        this.baseZ = spawn.z;

        // Only X and Z of the right vector are used, keeping the shift horizontal; with the
        // fallback (1, 0, 0) it is +0.45 on X.
        Vec3 right = getCameraRight();
        this.targetX = baseX + right.x * RIGHT_OFFSET;
        this.targetY = baseY;
        this.targetZ = baseZ + right.z * RIGHT_OFFSET;

        // Starting on the target with prev matching means no slide in from the anchor and a fixed
        // first frame.
        this.x = targetX;
        this.y = targetY;
        this.z = targetZ;

        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;

        this.age = 0;
        this.dead = false;

        this.scale = startScale;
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

    /**
     * 更新追蹤座標，並把往右偏移後的位置設為目標，
     * 上升與縮放由 tick() 自己處理。
     */
    public void followEntity(Entity entity) {
        if (entity == null || dead) {
            return;
        }

        // Called repeatedly, this follows both entity movement and camera turns, and reapplies the
        // critical height offset each time.
        Vec3 spawn = buildSpawnPosition(
                entity.getX(),
                entity.getEyeY(),
                entity.getZ(),
                critical
        );

        baseX = spawn.x;
        baseY = spawn.y;
        baseZ = spawn.z;

        Vec3 right = getCameraRight();
        targetX = baseX + right.x * RIGHT_OFFSET;
        targetY = baseY;
        targetZ = baseZ + right.z * RIGHT_OFFSET;
    }

    @Override
    public void expireSoon() {
        dead = true;
    }

    @Override
    public void tick() {
        prevX = x;
        prevY = y;
        prevZ = z;
        prevScale = scale;
        prevAlpha = alpha;

        // 60% of the gap closes per tick: a 1-block move leaves 0.4, then 0.16.
        double posMix = 0.60;

        x = Mth.lerp(posMix, x, targetX);
        z = Mth.lerp(posMix, z, targetZ);

        if (critical) {
            // 暴擊不額外往上飄，只追蹤目標位置。
            y = Mth.lerp(posMix, y, targetY);
        } else if (age < RISE_START_TICK) {
            y = Mth.lerp(posMix, y, targetY);
        } else {
            // From age 12 targetY is ignored and the text climbs 0.06 per tick, 8 × 0.06 = 0.48
            // blocks over ages 12–19.
            y += NORMAL_RISE_SPEED;
        }

        float targetScale;
        // Ease-out curve between the three scale points; an ordinary hit at age 2 has t = 0.5,
        // eased 0.75, target 0.050 + (0.001 − 0.050) × 0.75 ≈ 0.0133. Age 4 targets middleScale
        // exactly and ages 8 onward stableScale.
        if (age <= SHRINK_END_TICK) {
            float t = age / (float) SHRINK_END_TICK;
            targetScale = Mth.lerp(easeOutQuad(t), startScale, middleScale);
        } else if (age <= BOUNCE_END_TICK) {
            float t = (age - SHRINK_END_TICK) / (float) (BOUNCE_END_TICK - SHRINK_END_TICK);
            targetScale = Mth.lerp(easeOutQuad(t), middleScale, stableScale);
        } else {
            targetScale = stableScale;
        }

        // Scale chases the target, closing 85% of the gap per tick through age 4 and 65%
        // afterwards, so the drawn size lags the curve a little.
        float scaleMix = age <= SHRINK_END_TICK ? 0.85f : 0.65f;
        scale = Mth.lerp(scaleMix, scale, targetScale);

        // Ordinary hits fade from age 12 over eight ticks (age 16 gives 127, the last tick 31);
        // only criticals reach the else-if, since age > 13 implies age >= 12, and they fade from
        // 13 over seven ticks, ending near 36. For both kinds, LIFETIME ends the number.
        if (!critical && age >= RISE_START_TICK) {
            float t = (age - RISE_START_TICK) / 8.0f;
            t = Mth.clamp(t, 0.0f, 1.0f);
            alpha = (int) (255 * (1.0f - t));
        } else if (age > 13) {
            float t = (age - 13) / 7.0f;
            t = Mth.clamp(t, 0.0f, 1.0f);
            alpha = (int) (255 * (1.0f - t));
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

        float currentScale = Mth.lerp(partialTick, prevScale, scale);
        float finalScale = screenPoint.scale() * (currentScale / RENDER_BASE_SCALE);

        DamageDigitsRenderer.renderDamageNumber(
                guiGraphics,
                screenPoint,
                text,
                color,
                finalScale,
                currentAlpha
        );
    }

    private Vec3 buildSpawnPosition(double x, double y, double z, boolean critical) {
        double verticalOffset = critical ? BASE_VERTICAL_OFFSET_CRITICAL : BASE_VERTICAL_OFFSET_NORMAL;

        Vec3 center = new Vec3(
                x,
                y + verticalOffset,
                z
        );

        Camera camera = getCamera();
        if (camera == null) {
            return center;
        }

        Vec3 cameraPos = camera.getPosition();
        Vec3 toCamera = cameraPos.subtract(center);

        // A camera within 0.01 blocks leaves the point unshifted rather than normalizing a
        // near-zero vector.
        if (toCamera.lengthSqr() < 0.0001D) {
            return center;
        }

        return center.add(toCamera.normalize().scale(0.35D));
    }

    private Camera getCamera() {
        if (MC.gameRenderer == null) {
            return null;
        }
        return MC.gameRenderer.getMainCamera();
    }

    private Vec3 getCameraRight() {
        Camera camera = getCamera();
        if (camera == null) {
            // Without a game renderer the right direction falls back to world +X.
            return new Vec3(1.0D, 0.0D, 0.0D);
        }

        // Cross product of look and up, written into a fresh JOML vector so the camera's own
        // vectors are not modified.
        Vector3f right = camera.getLookVector().cross(camera.getUpVector(), new Vector3f());
        return new Vec3(right.x(), right.y(), right.z());
    }

    public void markDead() {
        dead = true;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    /**
     * Quadratic ease-out: fast early, flat near 1; 0.25 gives 0.4375 and 0.5 gives 0.75.
     */
    private float easeOutQuad(float t) {
        return t * (2.0f - t);
    }
}
