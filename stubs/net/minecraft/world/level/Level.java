// Stand-in for Minecraft 1.21.1's Level; the real game provides it.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class Level {
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new HashMap<>();
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /**
     * Returns nothing here; the game's version returns whether the entity was added.
     */
    public void addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
