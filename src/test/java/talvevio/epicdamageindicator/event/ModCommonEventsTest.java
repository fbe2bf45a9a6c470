/*
 * Exercises the mod's server side through TestGame. Damage on a mob is gathered and sent on the
 * next server tick as one summed packet, while a killing hit is sent at once. The cases also check
 * how each damage type maps to colour, outline and critical flags, and the two critical rules: a
 * falling player without AttributeCore, or AttributeCore's marker with it. Hits by mobs are
 * ignored and amounts out of range send nothing. Each case builds its own TestGame and reads
 * packets from the delivery list.
 */
package talvevio.epicdamageindicator.event;

import talvevio.epicdamageindicator.TestGame;
import talvevio.epicdamageindicator.config.AnimationMode;
import talvevio.epicdamageindicator.network.DamageNumberS2CPacket;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModCommonEventsTest {

    @Test
    void hitsWithinOneTickAreSentAsOneSummedPacketOnTheNextTick() {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        LivingEntity mob = game.mob();

        game.hit(mob, 7.5F, "player");
        game.hit(mob, 4.0F, "player");
        // Nothing goes out during the tick in which the hits land.
        assertTrue(game.delivered().isEmpty());
        game.serverTick();

        DamageNumberS2CPacket packet = single(game);
        // The packet goes to the attacking player.
        assertSame(game.player, PacketDistributor.delivered().get(0).player());
        assertEquals(mob.getId(), packet.entityId());
        // 7.5 + 4.0 = 11.5 is sent as 115 tenths, and the text shows the whole number 12.
        assertEquals(115, packet.damageTenths());
        assertEquals("12", packet.text());
        assertEquals(mob.getEyeY(), packet.y());
    }

    @Test
    void aKillingHitIsSentAtOnceButAHeavyHitThatLeavesTheMobAliveWaitsForTheTick() {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        LivingEntity mob = game.mob();

        // 12 then 3 leave the mob at 5 health, so both wait for the tick and arrive as one packet
        // of 150.
        game.hit(mob, 12.0F, "player");
        game.hit(mob, 3.0F, "player");
        assertTrue(game.delivered().isEmpty());
        game.serverTick();
        assertEquals(150, single(game).damageTenths());

        // This hit takes health from 5 to -20, so its packet is delivered before the tick. The
        // tick that follows sends nothing more, so the kill is not sent twice.
        game.hit(mob, 25.0F, "player");
        assertEquals(List.of(150, 250), game.delivered().stream().map(DamageNumberS2CPacket::damageTenths).toList());
        game.serverTick();
        assertEquals(2, game.delivered().size());
    }

    @Test
    void aMobRemovedBeforeTheTickStillGetsItsPacketWithItsOwnIdAndLastPosition() {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        LivingEntity mob = game.mob();
        mob.setPos(3.0D, 70.0D, -2.0D);

        game.hit(mob, 7.0F, "player");
        // The mob is removed after the hit but before the tick that sends it.
        mob.discard();
        game.serverTick();

        DamageNumberS2CPacket packet = single(game);
        assertEquals(mob.getId(), packet.entityId());
        assertEquals(70, packet.damageTenths());
        // The y value is rounded to two places because the float eye height 1.74 added to 70 is
        // not exactly 71.74.
        assertEquals(List.of(3.0D, 71.74D, -2.0D), List.of(packet.x(), Math.round(packet.y() * 100) / 100.0D, packet.z()));
    }

    /**
     * Columns: damage type, whether the player is falling, expected colour, expected outline, and
     * whether the hit is critical. Falling makes only the player type critical, with a nonzero
     * outline. Magic and indirect magic share a colour, and so do inFire and lava.
     */
    @ParameterizedTest
    @CsvSource({
            "player,        false, FF2A2A, 000000, false",
            "player,        true,  FFD21F, 6B3F00, true",
            "magic,         true,  B04CFF, 000000, false",
            "indirectMagic, false, B04CFF, 000000, false",
            "inFire,        true,  FF8A1E, 000000, false",
            "lava,          false, FF8A1E, 000000, false",
            "poison,        true,  5FD13A, 000000, false",
            "freeze,        false, 6FD8FF, 000000, false",
            "wither,        true,  3D3D3D, 000000, false"
    })
    void hitsAreClassifiedByTheirDamageType(String type, boolean falling, String color, String outline, boolean critical) {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        LivingEntity mob = game.mob();
        if (falling) {
            fall(game);
        }

        game.hit(mob, 2.0F, type);
        game.serverTick();

        DamageNumberS2CPacket packet = single(game);
        // Colours are written in hex and compared as ints.
        assertEquals(Integer.parseInt(color, 16), packet.color());
        assertEquals(Integer.parseInt(outline, 16), packet.outlineColor());
        assertEquals(critical, packet.big());
        // In every row big and critical are equal.
        assertEquals(critical, packet.critical());
    }

    @Test
    void criticalsComeFromAFallingPlayerOrFromAttributeCoresMarker() {
        // Each case below starts from a falling player and adds one thing that rules out the
        // critical.
        assertTrue(critical(false, (game, mob) -> fall(game)));
        assertFalse(critical(false, (game, mob) -> {
            fall(game);
            game.player.setOnGround(true);
        }), "on the ground");
        assertFalse(critical(false, (game, mob) -> {
            fall(game);
            game.player.setInWater(true);
        }), "in water");
        assertFalse(critical(false, (game, mob) -> {
            fall(game);
            game.player.setOnClimbable(true);
        }), "climbing");
        assertFalse(critical(false, (game, mob) -> {
            fall(game);
            game.player.setPassenger(true);
        }), "riding");

        // With AttributeCore loaded only its marker counts.
        assertFalse(critical(true, (game, mob) -> fall(game)), "falling with AttributeCore");
        // A marker two ticks old still counts; three ticks old does not.
        assertTrue(critical(true, (game, mob) -> mark(game, mob, 2, game.player.getId(), -1)));
        assertFalse(critical(true, (game, mob) -> mark(game, mob, 3, game.player.getId(), -1)), "an old marker");
        assertFalse(critical(true, (game, mob) -> mark(game, mob, 0, game.player.getId() + 1000, -1)), "another attacker");
        // A direct id of -1 does not block the critical, but a different entity's id does.
        assertFalse(critical(true, (game, mob) -> mark(game, mob, 0, game.player.getId(), game.player.getId() + 1000)),
                "another direct entity");

        TestGame game = new TestGame(AnimationMode.DUNGEON, true);
        LivingEntity mob = game.mob();
        // The server ticks between the two hits, so each gets its own packet.
        mark(game, mob, 0, game.player.getId(), game.player.getId());
        game.hit(mob, 2.0F, "player");
        game.serverTick();
        game.hit(mob, 2.0F, "player");
        game.serverTick();
        // The first packet uses up the marker, so the second hit is not critical.
        assertEquals(List.of(true, false), game.delivered().stream().map(DamageNumberS2CPacket::critical).toList(),
                "the marker counts once");

        // Without AttributeCore, a magic hit is not critical even from a falling player who also
        // carries a marker.
        assertFalse(critical(false, (magic, target) -> {
            fall(magic);
            mark(magic, target, 0, magic.player.getId(), -1);
        }, "magic"), "a magic hit");
        // Both hits land within one tick, so they arrive as one summed packet, and it is critical:
        // the magic hit left the marker for the player hit.
        assertTrue(critical(true, (magic, target) -> {
            mark(magic, target, 0, magic.player.getId(), -1);
            magic.hit(target, 2.0F, "magic");
        }), "a magic hit leaves the marker to the melee hit");
    }

    @Test
    void hitsByAMobAreIgnored() {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        LivingEntity mob = game.mob();

        // The attacker is a second mob and there is no direct entity.
        game.hit(mob, 5.0F, "mob", game.mob(), null);
        game.serverTick();

        assertTrue(game.delivered().isEmpty());
    }

    /**
     * Zero, a negative amount, NaN, infinity and 100000.5 each send nothing; the last lies above
     * the accepted range.
     */
    @ParameterizedTest
    @ValueSource(floats = {0.0F, -3.0F, Float.NaN, Float.POSITIVE_INFINITY, 100000.5F})
    void amountsOutsideTheRangeSendNothing(float amount) {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        LivingEntity mob = game.mob();

        game.hit(mob, amount, "player");
        game.serverTick();

        assertTrue(game.delivered().isEmpty());
    }

    private static void fall(TestGame game) {
        // A fall distance above zero while off the ground counts as falling.
        game.player.fallDistance = 1.5F;
        game.player.setOnGround(false);
    }

    /** AttributeCore's marker on the mob, set {@code age} ticks before the hit. */
    private static void mark(TestGame game, LivingEntity mob, int age, int attackerId, int directId) {
        CompoundTag tag = mob.getPersistentData();
        // The marker is dated age ticks before the current game time.
        tag.putLong("talvevio_crit_tick", game.server.getGameTime() - age);
        tag.putInt("talvevio_crit_target", mob.getId());
        tag.putInt("talvevio_crit_attacker", attackerId);
        tag.putInt("talvevio_crit_direct", directId);
    }

    private static boolean critical(boolean attributeCore, BiConsumer<TestGame, LivingEntity> setup) {
        return critical(attributeCore, setup, "player");
    }

    private static boolean critical(boolean attributeCore, BiConsumer<TestGame, LivingEntity> setup, String type) {
        // Each check gets a new game, so markers, fall state and packets from one case cannot leak
        // into the next.
        TestGame game = new TestGame(AnimationMode.DUNGEON, attributeCore);
        LivingEntity mob = game.mob();
        setup.accept(game, mob);
        game.hit(mob, 2.0F, type);
        game.serverTick();
        return single(game).critical();
    }

    private static DamageNumberS2CPacket single(TestGame game) {
        List<DamageNumberS2CPacket> delivered = game.delivered();
        // On failure the message lists every packet that was delivered.
        assertEquals(1, delivered.size(), delivered.toString());
        return delivered.get(0);
    }
}
