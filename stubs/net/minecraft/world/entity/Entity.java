// Stand-in for Minecraft 1.21.1's Entity (with NeoForge's persistent data); the real game provides it.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Entity {
    private static int nextId = 1;

    public float fallDistance;

    private final int id = nextId++;
    private final Level level;
    private final float eyeHeight;
    private final CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private boolean onGround;
    private boolean inWater;
    private boolean passenger;

    public Entity(Level level, float eyeHeight) {
        this.level = level;
        this.eyeHeight = eyeHeight;
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getEyeY() {
        return y + eyeHeight;
    }

    public double getZ() {
        return z;
    }

    /** Takes the entity out of every level that holds it. */
    public void discard() {
        // Only marks the entity; Level.getEntity skips marked ones, but the level still stores it.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInWater() {
        return inWater;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }

    /**
     * The game's answer comes from whether a vehicle is set; here it is a plain flag.
     */
    public boolean isPassenger() {
        return passenger;
    }

    public void setPassenger(boolean passenger) {
        this.passenger = passenger;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
