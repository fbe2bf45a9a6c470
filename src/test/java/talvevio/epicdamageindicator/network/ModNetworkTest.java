/*
 * Checks ModNetwork.sendToPlayer both ways. A packet is recorded as delivered to the player, equal
 * to what was sent, and becomes a client renderer. A text longer than 32 characters throws
 * IllegalArgumentException, and nothing is delivered.
 */
package talvevio.epicdamageindicator.network;

import talvevio.epicdamageindicator.TestGame;
import talvevio.epicdamageindicator.client.engine.DamageNumberManager;
import talvevio.epicdamageindicator.config.AnimationMode;

import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModNetworkTest {

    @Test
    void aSentPacketArrivesUnchangedAndBecomesADamageNumber() {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        // Large tenths, a negative x, a z of a million, a five-digit text and both flags set must
        // all come through encoding unchanged.
        DamageNumberS2CPacket packet = new DamageNumberS2CPacket(300, 123456, -1.25D, 65.5D, 1e6D, "12346",
                0xFFD21F, 0x6B3F00, true, true);

        ModNetwork.sendToPlayer(packet, game.player);

        // Equality with the original packet shows that every field survived the trip.
        assertEquals(List.of(new PacketDistributor.Delivery(game.player, packet)), PacketDistributor.delivered());
        assertEquals(1, DamageNumberManager.getAllRenderers().size());
    }

    @Test
    void aTextLongerThan32CharactersFailsToEncode() {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        // 33 characters is one more than the length that encodes.
        DamageNumberS2CPacket packet = new DamageNumberS2CPacket(1, 1, 0, 0, 0, "1".repeat(33), 0, 0, false, false);

        assertThrows(IllegalArgumentException.class, () -> ModNetwork.sendToPlayer(packet, game.player));
        assertTrue(PacketDistributor.delivered().isEmpty());
    }
}
