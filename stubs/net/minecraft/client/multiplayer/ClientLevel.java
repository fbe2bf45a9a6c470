// Stand-in for Minecraft 1.21.1's ClientLevel; the real game provides it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }
}
