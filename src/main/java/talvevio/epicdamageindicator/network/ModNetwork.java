/*
 * Registers the damage-number payload with NeoForge's networking and offers a helper that sends
 * one payload to a single player. The subscriber runs on the payload-registration event, which
 * binds the payload's type and codec to its client handler before sendToPlayer is used.
 */
package talvevio.epicdamageindicator.network;

import talvevio.epicdamageindicator.EpicDamageIndicator;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = EpicDamageIndicator.MOD_ID)
public class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Client and server must report the same version string for this channel to match.
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        
        // Damage number packet
        registrar.playToClient(
            DamageNumberS2CPacket.TYPE,
            DamageNumberS2CPacket.STREAM_CODEC,
            ClientPayloadHandlers::handleDamageNumber
        );
    }
    
    /**
     * Send a damage number packet to the given player.
     */
    public static void sendToPlayer(DamageNumberS2CPacket packet, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, packet);
    }
}
