/*
 * Sums the damage one target takes over a short window and keeps the color, crit flags, position
 * and attacker id of the newest hit. Callers add hits with addDamage and advance age once per tick
 * with tick. When shouldSpawn is true they read the total and last-hit fields, then reset. The age
 * field is package-visible so the event code can drop idle instances.
 */
package talvevio.epicdamageindicator.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class DamageAccumulator {

    private float totalDamage = 0.0F;
    private DamageSource lastSource = null;
    private Entity lastAttacker = null;

    private int lastColor = 0;
    private int lastOutlineColor = 0;
    private boolean lastBig = false;
    private boolean lastCritical = false;

    /**
     * Zeroed by both addDamage and reset, and read directly from the same package for cleanup.
     */
    int age = 0; // ticks since last hit
    private double lastX = 0;
    private double lastY = 0;
    private double lastZ = 0;
    private int lastEntityId = -1;

    /**
     * With a window of 1, a single tick call after a hit already makes shouldSpawn true.
     */
    public static final int WINDOW_TICKS = 1;
    private static final float MAX_ACCUMULATE_DAMAGE = 15.0F;

    public DamageAccumulator() {
    }

    public void addDamage(float damage, DamageSource source, int color, int outlineColor, boolean big, boolean critical, double x, double y, double z) {
        this.totalDamage += damage;
        this.lastSource = source;
        // The source must be non-null because its causing entity is read directly.
        this.lastAttacker = source.getEntity();
        this.lastColor = color;
        this.lastOutlineColor = outlineColor;
        // A critical hit always counts as big, even if the caller passed big as false.
        this.lastBig = big || critical;
        this.lastCritical = critical;
        this.age = 0;

        // When the source has no attacker entity, the previous entity id is kept rather than
        // cleared.
        if (lastAttacker != null) {
            this.lastEntityId = lastAttacker.getId();
        }
        this.lastX = x;
        this.lastY = y;
        this.lastZ = z;
    }
    
    public void tick() {
        this.age++;
    }
    
    public boolean shouldSpawn() {
        // Example: hits of 6 and 10 give a total of 16, which passes the 15 cap even at age 0.
        return this.age >= WINDOW_TICKS || this.totalDamage >= MAX_ACCUMULATE_DAMAGE;
    }
    
    public float getTotalDamage() {
        return totalDamage;
    }
    
    public DamageSource getLastSource() {
        return lastSource;
    }
    
    public Entity getLastAttacker() {
        return lastAttacker;
    }
    
    public int getLastColor() {
        return lastColor;
    }
    
    public int getLastOutlineColor() {
        return lastOutlineColor;
    }
    
    public boolean isLastBig() {
        return lastBig;
    }

    public boolean isLastCritical() {
        return lastCritical;
    }


    public double getLastX() {
        return lastX;
    }

    public double getLastY() {
        return lastY;
    }

    public double getLastZ() {
        return lastZ;
    }

    public int getLastEntityId() {
        return lastEntityId;
    }
    
    public void reset() {
        this.totalDamage = 0.0F;
        this.lastSource = null;
        this.lastAttacker = null;
        this.lastColor = 0;
        this.lastOutlineColor = 0;
        this.lastBig = false;
        this.lastCritical = false;
        this.age = 0;
        this.lastX = 0;
        this.lastY = 0;
        this.lastZ = 0;
        this.lastEntityId = -1;
    }
    
    /**
     * Zero or negative totals count as empty, so a reset accumulator never spawns.
     */
    public boolean isEmpty() {
        return this.totalDamage <= 0.0F;
    }
}
