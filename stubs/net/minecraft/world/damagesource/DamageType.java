// Stand-in for Minecraft 1.21.1's DamageType; the real game provides it.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
