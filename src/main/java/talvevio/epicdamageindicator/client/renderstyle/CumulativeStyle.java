/*
 * Builds one running damage total per entity, plus a short-lived side label for each hit that adds
 * to it. The constructor and addDamageTenths both raise the total, reformat the text and push a
 * new Detail; addDamageTenths also cancels any fade and moves the target point. Each tick copies
 * current values into the prev fields, eases position toward the target, fades alpha only after
 * expireSoon, and ticks and prunes the details. getRenderData and renderHud interpolate between
 * prev and current values with partialTick. The lane counters are static, so labels from every
 * instance share one rotation.
 */
package talvevio.epicdamageindicator.client.renderstyle;

import talvevio.epicdamageindicator.client.engine.DamageNumberRenderData;
import talvevio.epicdamageindicator.client.engine.IDamageNumberRenderer;
import talvevio.epicdamageindicator.client.render.DamageDigitsRenderer;
import talvevio.epicdamageindicator.client.render.ScreenPoint;
import talvevio.epicdamageindicator.event.ModCommonEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CumulativeStyle implements IDamageNumberRenderer {

    /**
     * Shared client handle; buildSpawnPosition reads the main camera through it.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    // Totalador grande sempre vermelho, independente de vida/dano/critico.
    private static final int NORMAL_CUMULATIVE_COLOR = 0xFF2A2A;

    private static final double BASE_VERTICAL_OFFSET = 0.0D;

    /**
     * Start value of scale and also the divisor in renderHud, so the on-screen factor renderScale
     * / BASE_SCALE is 1 whenever scale equals this value.
     */
    private static final float BASE_SCALE = 0.032F;
    /**
     * Detail labels are drawn at 0.48 times the parent screen scale, and at 1.05 times that if the
     * hit was big or critical.
     */
    private static final float DETAIL_SCALE = 0.48F;
    /**
     * Turns a detail's world-style offset into pixels as offset * screen scale * 36; an offset of
     * 0.52 at screen scale 1 lands 18.72 px from the total.
     */
    private static final double DETAIL_SCREEN_DISTANCE = 36.0D;

    // Baseline vertical das parcelas de dano.
    private static final double DETAIL_VERTICAL_OFFSET = 0.20D;

    // Mais lerp = o total anda rapido acompanhando o mob/camera.
    private static final double LERP_FACTOR = 0.35D;

    /**
     * Static and shared by every instance, so consecutive hits rotate through the lanes even when
     * they land on different entities.
     */
    private static int riseLaneCounter;
    private static int verticalLaneCounter;

    private final int entityId;

    /**
     * Values from the previous tick, kept so rendering can blend between ticks with partialTick.
     */
    private double prevX;
    private double prevY;
    private double prevZ;

    private double x;
    private double y;
    private double z;

    /**
     * Point the total eases toward; addDamageTenths and followEntity move it, and tick closes part
     * of the gap each time.
     */
    private double targetX;
    private double targetY;
    private double targetZ;

    /**
     * fading starts the alpha countdown; dead stops rendering and following.
     */
    private boolean dead;
    private boolean fading;

    /**
     * Running sum in tenths of a point; each hit is clamped to at least 0 before it is added.
     */
    private int totalDamageTenths;
    private String text;
    private int alpha;
    private int prevAlpha;
    private float scale;
    private float prevScale;

    /**
     * One entry per hit; tick removes entries once their own lifetime ends.
     */
    private final List<Detail> details = new ArrayList<>();

    public CumulativeStyle(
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

        // Current, previous and target positions all start at the same point, so the first frame
        // does not slide in from elsewhere.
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

        this.alpha = 255;
        this.prevAlpha = 255;

        this.scale = BASE_SCALE;
        this.prevScale = this.scale;

        // Passes the unclamped value; createDetail clamps it to 0 before formatting.
        this.createDetail(damageTenths, color, outlineColor, big, critical);
    }

    public int getEntityId() {
        return this.entityId;
    }

    /**
     * Always false because the total has a fixed colour; each Detail keeps its own critical flag.
     */
    @Override
    public boolean isCritical() {
        // O texto total fica sempre vermelho.
        // As parcelas seguem o critico individualmente dentro do Detail.
        return false;
    }

    /**
     * Merges another hit into this total: the label returns to full alpha, any pending fade is
     * cancelled and dead is cleared. The new position only becomes the target, so the number
     * glides there over the next ticks rather than jumping.
     */
    public void addDamageTenths(
            int damageTenths,
            double x,
            double y,
            double z,
            int color,
            int outlineColor,
            boolean big,
            boolean critical
    ) {
        this.totalDamageTenths += Math.max(0, damageTenths);
        this.text = ModCommonEvents.formatTenths(this.totalDamageTenths);
        this.fading = false;
        this.dead = false;
        this.alpha = 255;

        Vec3 updated = buildSpawnPosition(x, y, z);
        this.targetX = updated.x;
        this.targetY = updated.y;
        this.targetZ = updated.z;

        // Cada golpe dentro da janela vira uma parcela/tracinho lateral.
        this.createDetail(damageTenths, color, outlineColor, big, critical);
    }

    /**
     * Retargets to the entity's eye height each call; it is ignored once dead, so a finished
     * number stops tracking.
     */
    public void followEntity(Entity entity) {
        if (entity == null || this.dead) {
            return;
        }

        Vec3 target = buildSpawnPosition(entity.getX(), entity.getEyeY(), entity.getZ());

        this.targetX = target.x;
        this.targetY = target.y;
        this.targetZ = target.z;
    }

    /**
     * Starts a fade instead of ending at once. At 18 alpha per tick, 255 reaches 0 on the 15th
     * tick (255 - 14*18 = 3, then clamped to 0), and tick marks it dead on that same tick.
     */
    @Override
    public void expireSoon() {
        this.fading = true;
    }

    @Override
    public void tick() {
        // The prev fields must be copied before anything changes, or interpolation would blend
        // between two copies of the new state.
        this.prevX = this.x;
        this.prevY = this.y;
        this.prevZ = this.z;
        this.prevAlpha = this.alpha;
        this.prevScale = this.scale;

        this.scale = Mth.lerp(0.22F, this.scale, BASE_SCALE);
        // Without a fade request alpha is held at 255 each tick.
        this.alpha = this.fading ? Math.max(0, this.alpha - 18) : 255;

        // Removal goes through the iterator so expired details can be dropped mid-loop without a
        // ConcurrentModificationException.
        Iterator<Detail> iterator = this.details.iterator();

        while (iterator.hasNext()) {
            Detail detail = iterator.next();
            detail.tick();

            if (detail.isDead()) {
                iterator.remove();
            }
        }

        // Each tick closes 35% of the remaining gap; a 1.0 block gap becomes 0.65, then 0.4225, so
        // the number trails a moving target smoothly.
        this.x = Mth.lerp(LERP_FACTOR, this.x, this.targetX);
        this.y = Mth.lerp(LERP_FACTOR, this.y, this.targetY);
        this.z = Mth.lerp(LERP_FACTOR, this.z, this.targetZ);

        // Checked last, after the position update, so the final tick still records prev values.
        if (this.alpha <= 0) {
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

        // The int cast truncates, so any blended alpha below 1 counts as invisible.
        int renderAlpha = (int) Mth.lerp(partialTick, this.prevAlpha, this.alpha);
        float renderScale = Mth.lerp(partialTick, this.prevScale, this.scale);

        if (renderAlpha <= 0) {
            return null;
        }

        return new DamageNumberRenderData(
                new Vec3(renderX, renderY, renderZ),
                this.text,
                NORMAL_CUMULATIVE_COLOR,
                renderAlpha,
                renderScale,
                false,
                false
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
                NORMAL_CUMULATIVE_COLOR,
                finalScale,
                currentAlpha
        );

        for (Detail detail : this.details) {
            detail.renderHud(guiGraphics, screenPoint, partialTick);
        }
    }

    /**
     * Formats the hit's own value rather than the total, so each side label shows just its own
     * hit.
     */
    private void createDetail(
            int damageTenths,
            int color,
            int outlineColor,
            boolean big,
            boolean critical
    ) {
        this.details.add(new Detail(
                ModCommonEvents.formatTenths(Math.max(0, damageTenths)),
                color,
                outlineColor,
                big,
                critical
        ));
    }

    /**
     * Moves the anchor 0.58 blocks toward the camera so the number sits in front of the entity. It
     * returns the raw point when there is no renderer or camera, or when the camera is within 0.01
     * blocks (squared length under 0.0001), where normalize would have no useful direction.
     */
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

        if (toCamera.lengthSqr() < 0.0001D) {
            return center;
        }

        return center.add(toCamera.normalize().scale(0.58D));
    }

    public void markDead() {
        this.dead = true;
    }

    @Override
    public boolean isDead() {
        return this.dead;
    }

    /**
     * One label per hit, living at most MAX_AGE ticks. Its offsets are relative to the parent's
     * screen point, and two independent lanes shape its path: a horizontal rise lane (0–5) and a
     * vertical lane (-1 to 1).
     */
    private static final class Detail {

        private static final int MAX_AGE = 40;

        private final String text;
        private final int color;
        private final int outlineColor;
        private final boolean big;
        private final boolean critical;

        private final int riseLane;
        private final int verticalLane;

        private final double spawnOffsetX;
        private final double riseTargetOffsetX;
        private final double riseDriftX;
        private final double riseArcYOffset;

        private final double initialVerticalOffset;
        private final double verticalTravelBias;

        private double prevOffsetX;
        private double prevOffsetY;

        private double offsetX;
        private double offsetY;

        private int age;
        private int alpha = 255;
        private int prevAlpha = 255;

        private boolean dead;

        private Detail(String text, int color, int outlineColor, boolean big, boolean critical) {
            this.text = text;
            // Masks off any alpha byte so only the RGB part is kept.
            this.color = color & 0xFFFFFF;
            this.outlineColor = outlineColor & 0xFFFFFF;
            this.big = big;
            this.critical = critical;

            // Both lanes come from the shared counters; because they cycle by 6 and 3, their
            // combination repeats every 6 labels.
            this.riseLane = nextRiseLane();
            this.verticalLane = nextVerticalLane();

            this.spawnOffsetX = getSpawnOffsetX(this.riseLane);
            this.riseTargetOffsetX = getRiseTargetOffsetX(this.riseLane);
            this.riseDriftX = getRiseDrift(this.riseLane);
            this.riseArcYOffset = getRiseArcYOffset(this.riseLane);

            this.initialVerticalOffset = getInitialVerticalOffset(this.verticalLane);
            this.verticalTravelBias = getVerticalTravelBias(this.verticalLane);

            this.offsetX = this.spawnOffsetX;

            // Cada parcela entra em uma faixa vertical (-1, 0, 1) acima do baseline.
            this.offsetY = this.initialVerticalOffset + DETAIL_VERTICAL_OFFSET;

            this.prevOffsetX = this.offsetX;
            this.prevOffsetY = this.offsetY;
        }

        /**
         * Hands out 0, 1, ..., 5, then wraps to 0. It is synchronized because the counter is
         * static.
         */
        private static synchronized int nextRiseLane() {
            int current = riseLaneCounter;
            riseLaneCounter = (riseLaneCounter + 1) % 6;
            return current;
        }

        /**
         * The counter cycles 0, 1, 2 and is shifted to -1, 0, 1 to match the vertical lookup
         * tables.
         */
        private static synchronized int nextVerticalLane() {
            int current = verticalLaneCounter;
            verticalLaneCounter = (verticalLaneCounter + 1) % 3;

            // -1, 0, 1
            return current - 1;
        }

        /**
         * Only lanes 0–2 have a case, so lanes 3–5 start at the centre.
         */
        private static double getSpawnOffsetX(int lane) {
            return switch (lane) {
                case 0 -> -0.16D;
                case 1 -> 0.0D;
                case 2 -> 0.16D;
                default -> 0.0D;
            };
        }

        /**
         * The targets are mirrored around 0, so even lanes go left and odd lanes go right of the
         * lane before them, spreading outward: -0.52 up to 0.52.
         */
        private static double getRiseTargetOffsetX(int lane) {
            return switch (lane) {
                case 0 -> -0.52D;
                case 1 -> -0.28D;
                case 2 -> -0.08D;
                case 3 -> 0.08D;
                case 4 -> 0.28D;
                case 5 -> 0.52D;
                default -> 0.0D;
            };
        }

        private static double getRiseDrift(int lane) {
            return switch (lane) {
                case 0 -> -0.050D;
                case 1 -> -0.032D;
                case 2 -> -0.014D;
                case 3 -> 0.014D;
                case 4 -> 0.032D;
                case 5 -> 0.050D;
                default -> 0.0D;
            };
        }

        /**
         * The outer lanes dip (-0.05) while the inner lanes lift (0.045), giving a slight arch
         * across the spread.
         */
        private static double getRiseArcYOffset(int lane) {
            return switch (lane) {
                case 0 -> -0.050D;
                case 1 -> 0.010D;
                case 2 -> 0.045D;
                case 3 -> 0.045D;
                case 4 -> 0.010D;
                case 5 -> -0.050D;
                default -> 0.0D;
            };
        }

        private static double getInitialVerticalOffset(int lane) {
            return switch (lane) {
                case -1 -> -0.160D;
                case 0 -> 0.000D;
                case 1 -> 0.160D;
                default -> 0.0D;
            };
        }

        private static double getVerticalTravelBias(int lane) {
            return switch (lane) {
                case -1 -> -0.020D;
                case 0 -> 0.000D;
                case 1 -> 0.020D;
                default -> 0.0D;
            };
        }

        /**
         * Advances one tick. Vertical movement is added every tick and slows as the curve nears 1,
         * horizontal spread applies only during the first 21 ticks (age 0–20), and the fade covers
         * the last 8 ticks.
         */
        private void tick() {
            this.prevOffsetX = this.offsetX;
            this.prevOffsetY = this.offsetY;
            this.prevAlpha = this.alpha;

            float lifeProgress = Mth.clamp(this.age / (float) MAX_AGE, 0.0F, 1.0F);

            // Curva bezier-like: sobe forte no inicio e vai estabilizando perto do fim/no total.
            float bezier = bezierLike(lifeProgress, 0.0F, 0.78F, 1.00F, 1.00F);

            // The step is 0.16 * (1 - curve) + bias: 0.16 at age 0, and at age 20 (t = 0.5, curve
            // 0.7925) about 0.033 plus the lane bias.
            this.offsetY += 0.16F - (bezier * 0.16F) + this.verticalTravelBias;

            // Espalhamento + curvatura pequena somente na subida.
            if (this.age <= 20) {
                float spreadProgress = Mth.clamp(this.age / 20.0F, 0.0F, 1.0F);
                double currentTargetOffset = Mth.lerp(spreadProgress, this.spawnOffsetX, this.riseTargetOffsetX);
                double previousTargetOffset = Mth.lerp(Math.max(0.0F, spreadProgress - 0.08F), this.spawnOffsetX, this.riseTargetOffsetX);

                this.offsetX += currentTargetOffset - previousTargetOffset;
                this.offsetX += this.riseDriftX * 0.50D;
                this.offsetY += ((this.riseArcYOffset + this.verticalTravelBias) * spreadProgress) * 0.12D;
            }

            // Fade do tracinho.
            float fadeProgress = Mth.clamp((this.age - 32) / 8.0F, 0.0F, 1.0F);
            this.alpha = (int) (255.0F * (1.0F - fadeProgress));

            this.age++;

            if (this.age >= MAX_AGE || this.alpha <= 0) {
                this.dead = true;
            }
        }

        /**
         * Screen Y subtracts the offset because offsets grow upward while screen coordinates grow
         * downward; an offset of 0.2 at scale 1 draws 7.2 px above the total.
         */
        private void renderHud(GuiGraphics guiGraphics, ScreenPoint parentPoint, float partialTick) {
            double renderOffsetX = Mth.lerp(partialTick, this.prevOffsetX, this.offsetX);
            double renderOffsetY = Mth.lerp(partialTick, this.prevOffsetY, this.offsetY);
            int renderAlpha = (int) Mth.lerp(partialTick, this.prevAlpha, this.alpha);

            if (renderAlpha <= 0) {
                return;
            }

            float detailScale = parentPoint.scale()
                    * DETAIL_SCALE
                    * ((this.big || this.critical) ? 1.05F : 1.00F);

            float screenX = parentPoint.x()
                    + (float) (renderOffsetX * parentPoint.scale() * DETAIL_SCREEN_DISTANCE);

            float screenY = parentPoint.y()
                    - (float) (renderOffsetY * parentPoint.scale() * DETAIL_SCREEN_DISTANCE);

            DamageDigitsRenderer.renderDamageNumber(
                    guiGraphics,
                    screenX,
                    screenY,
                    this.text,
                    this.color,
                    detailScale,
                    renderAlpha
            );
        }

        /**
         * Cubic Bezier in one dimension. With start 0, controls 0.78 and 1, and end 1, it reaches
         * 0.7925 by t = 0.5, so movement is front-loaded.
         */
        private float bezierLike(float t, float start, float firstControl, float secondControl, float end) {
            float inverse = 1.0F - t;

            return (inverse * inverse * inverse * start)
                    + (3.0F * inverse * inverse * t * firstControl)
                    + (3.0F * inverse * t * t * secondControl)
                    + (t * t * t * end);
        }

        private boolean isDead() {
            return this.dead;
        }
    }
}
