// Stand-in for Minecraft 1.21.1's LivingEntity; the real game provides it.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    /**
     * Starts at 0 and is never clamped; the game starts at full health.
     */
    private float health;
    private boolean onClimbable;

    public LivingEntity(Level level, float eyeHeight) {
        super(level, eyeHeight);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public boolean onClimbable() {
        return onClimbable;
    }

    public void setOnClimbable(boolean onClimbable) {
        this.onClimbable = onClimbable;
    }
}
