/*
 * Animates one damage number that slides a short way out in a random horizontal direction while
 * rising slowly, shrinking and fading over 18 ticks. tick advances position, scale and alpha after
 * copying them into the prev fields, and getRenderData and renderHud blend the two by partialTick.
 * followEntity can move the horizontal anchor, while the height keeps rising from the spawn point.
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

public class SlidingStyle implements IDamageNumberRenderer {

    private static final Minecraft MC = Minecraft.getInstance();

    private static final int LIFETIME = 18;
    private static final double SLIDE_SPEED_XZ = 0.045D;
    private static final double RISE_SPEED = 0.015D;
    private static final float BASE_SCALE = 0.032F;
    private static final float BIG_SCALE = 0.04F;
    private static final float END_SCALE = 0.008F;
    private static final double BASE_VERTICAL_OFFSET = 0.0D;

    private final int entityId;

    /**
     * Anchor the slide is pulled back toward; followEntity updates only its X and Z.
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

    /**
     * Unit vector picked once in the constructor from a random angle.
     */
    private double slideDirX;
    private double slideDirZ;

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

    public SlidingStyle(int entityId, int damageTenths, double x, double y, double z, int color, int outlineColor, boolean big, boolean critical) {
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

        double angle = Math.random() * Math.PI * 2.0D;
        this.slideDirX = Math.cos(angle);
        this.slideDirZ = Math.sin(angle);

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
        // Removes the number at once instead of fading it out.
        this.dead = true;
    }

    @Override
    public void tick() {
        prevX = x;
        prevY = y;
        prevZ = z;
        prevScale = scale;
        prevAlpha = alpha;

        // Each tick the number steps 0.045 outward, then a quarter of its offset is pulled back,
        // so the offset settles where (d + 0.045) × 0.75 = d, about 0.135 blocks from the anchor.
        x += slideDirX * SLIDE_SPEED_XZ;
        z += slideDirZ * SLIDE_SPEED_XZ;
        // Height is not pulled toward any anchor, so it climbs 0.015 per tick, about 0.27 blocks
        // over the lifetime.
        y += RISE_SPEED;

        double lerpFactor = 0.25D;
        x = Mth.lerp(lerpFactor, x, baseX);
        z = Mth.lerp(lerpFactor, z, baseZ);

        float lifeT = Mth.clamp(age / (float) LIFETIME, 0.0F, 1.0F);
        float startScale = (!big && !critical) ? BASE_SCALE : BIG_SCALE;
        // The target shrinks linearly toward END_SCALE over the lifetime, and the drawn scale
        // closes 55% of its gap to that target each tick, so it lags slightly behind.
        float targetScale = Mth.lerp(lifeT, startScale, END_SCALE);
        scale = Mth.lerp(0.55F, scale, targetScale);

        // The fade covers the last 8 ticks on a squared curve: alpha is 191 at age 14 and 59 at
        // age 17, and then the age limit, not zero alpha, ends the number.
        if (age > LIFETIME - 8) {
            float fadeT = Mth.clamp((age - (LIFETIME - 8)) / 8.0F, 0.0F, 1.0F);
            fadeT = fadeT * fadeT;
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
        // Null once dead, for empty text or when the blended alpha is zero; callers skip it.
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
        // Every hit is divided by BASE_SCALE, so big or critical hits start at 0.04 / 0.032 = 1.25
        // times the screen point's scale, and all hits shrink toward 0.25 times it.
        float finalScale = screenPoint.scale() * (renderScale / BASE_SCALE);

        DamageDigitsRenderer.renderDamageNumber(guiGraphics, screenPoint, text, color, finalScale, currentAlpha);
    }

    /**
     * Moves the point 0.25 blocks toward the camera; with no camera, or a camera within 0.01
     * blocks, the point is kept.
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

        return center.add(toCamera.normalize().scale(0.25D));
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
