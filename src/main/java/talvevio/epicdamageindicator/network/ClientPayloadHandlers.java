/*
 * Client-side receiver for damage-number payloads. It checks that a world is loaded, then passes
 * each field of the decoded packet, in record order, to DamageNumberManager.spawn.
 */
package talvevio.epicdamageindicator.network;

import talvevio.epicdamageindicator.client.engine.DamageNumberManager;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPayloadHandlers {
    private ClientPayloadHandlers() {}
    
    public static void handleDamageNumber(DamageNumberS2CPacket packet, IPayloadContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no client level loaded, the packet is dropped, so spawn never runs without a world.
        if (minecraft.level == null) return;
        
        DamageNumberManager.spawn(
            packet.entityId(),
            packet.damageTenths(),
            packet.x(),
            packet.y(),
            packet.z(),
            packet.text(),
            packet.color(),
            packet.outlineColor(),
            packet.big(),
            packet.critical()
        );
    }
}
