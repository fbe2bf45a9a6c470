// Stand-in for Minecraft 1.21.1's Player; the real game provides it.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public Player(Level level) {
        super(level, 1.62F);
    }
}
