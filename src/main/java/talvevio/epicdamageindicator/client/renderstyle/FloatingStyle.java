/*
 * Drives one damage number that starts half a block toward the camera from the hit point, rises at
 * a fixed rate, follows its entity sideways and fades over its last ten ticks. The constructor
 * fixes the text, scale and spawn point. Each tick copies the current state into the prev fields
 * before advancing it, so getRenderData and renderHud can blend the last two tick states by
 * partialTick. followEntity only moves the horizontal anchor that tick eases toward, and a dead
 * number makes getRenderData return null.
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

public class FloatingStyle implements IDamageNumberRenderer {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Forty ticks of life; adding RISE_SPEED every tick lifts the text 40 × 0.035 = 1.4 blocks in
     * total.
     */
    private static final int LIFETIME = 40;
    private static final double RISE_SPEED = 0.035;

    /**
     * Chosen once for ordinary hits; renderHud divides by BASE_SCALE, so a big or critical number
     * draws 0.042 / 0.032 = 1.3125 times the screen point's scale.
     */
    private static final float BASE_SCALE = 0.032f;
    private static final float BIG_SCALE = 0.042f;

    private static final double BASE_VERTICAL_OFFSET = 0.00;

    private final int entityId;

    /**
     * Anchor that tick eases x and z toward; baseY is only read in the constructor, since height
     * afterwards comes only from the rise.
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

    private float scale;
    private float prevScale;

    private int alpha;
    private int prevAlpha;

    public FloatingStyle(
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

        this.x = baseX;
        this.y = baseY;
        this.z = baseZ;

        // Prev equal to current, so frames drawn before the first tick blend to one fixed point
        // instead of from the default zero coordinates.
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;

        this.age = 0;
        this.dead = false;

        // Tick never changes scale in this style, so prevScale stays equal to scale for the whole
        // life.
        this.scale = (this.big || this.critical) ? BIG_SCALE : BASE_SCALE;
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
     * 更新追蹤座標，讓上浮字可以跟著目標走。
     * 上浮量由 tick() 自己處理，不會因追蹤而被拉回原位。
     */
    public void followEntity(Entity entity) {
        if (entity == null || dead) {
            return;
        }

        Vec3 target = buildSpawnPosition(
                entity.getX(),
                entity.getEyeY(),
                entity.getZ()
        );

        // Only X and Z are taken, so following never pulls the text back down and the rise from
        // tick keeps adding up.
        this.baseX = target.x;
        this.baseZ = target.z;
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

        // Each tick closes 45% of the horizontal gap: a 1-block move leaves 0.55 after one tick
        // and about 0.30 after two.
        double trackMix = 0.45;

        x = Mth.lerp(trackMix, x, baseX);
        z = Mth.lerp(trackMix, z, baseZ);

        // 每 tick 只往上多追加一點點，不會被 baseY 拉回舊高度。
        y += RISE_SPEED;

        // Opaque through age 30, then a linear fade: age 35 gives t = 0.5 and alpha 127, and the
        // last run at age 39 gives about 25, so LIFETIME rather than zero alpha ends the number.
        if (age > 30) {
            float t = (age - 30) / 10.0f;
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

        // partialTick 0 yields the previous tick's values and 1 the current ones, which keeps
        // motion smooth between ticks.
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
        // Converts world scale into a multiplier of the screen point's scale; an ordinary number
        // draws at exactly screenPoint.scale().
        float finalScale = screenPoint.scale() * (currentScale / BASE_SCALE);

        DamageDigitsRenderer.renderDamageNumber(
                guiGraphics,
                screenPoint,
                text,
                color,
                finalScale,
                currentAlpha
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

        // When the camera is within 0.01 blocks (squared length under 0.0001) the point is
        // returned unshifted instead of normalizing a near-zero vector.
        if (toCamera.lengthSqr() < 0.0001D) {
            return center;
        }

        // Shifts the point 0.5 blocks along the line to the camera, putting the text on the
        // viewer's side of the entity.
        return center.add(toCamera.normalize().scale(0.50D));
    }

    private Camera getCamera() {
        if (MC.gameRenderer == null) {
            return null;
        }
        return MC.gameRenderer.getMainCamera();
    }

    public void markDead() {
        dead = true;
    }

    @Override
    public boolean isDead() {
        return dead;
    }
}
