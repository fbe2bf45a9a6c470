// Stand-in for Minecraft 1.21.1's DamageSource; the real game provides it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType type() {
        return type;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    /** The entity that caused the damage. */
    public Entity getEntity() {
        return causingEntity;
    }
}
