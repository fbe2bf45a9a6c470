/*
 * Checks the client manager: which renderer class each AnimationMode builds for a received packet,
 * and how ACCUMULATED merges hits on one mob and times its hold and fade. It also checks that
 * RISING keeps at most 24 numbers, dropping the oldest, and that a RISING number climbs. Renderers
 * are read through getRenderData with partial tick 1.0, and through frame draws.
 */
package talvevio.epicdamageindicator.client.engine;

import talvevio.epicdamageindicator.TestGame;
import talvevio.epicdamageindicator.config.AnimationMode;
import talvevio.epicdamageindicator.event.ModCommonEvents;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DamageNumberManagerTest {

    @ParameterizedTest
    @CsvSource({
            "FLOATING, FloatingStyle", "POPUP, PopupStyle", "ACCUMULATED, CumulativeStyle", "RISING, RiseStyle",
            "SLIDING, SlidingStyle", "ASCEND, AscendStyle", "WAVE, WaveStyle", "ARC, ArcStyle",
            "DUNGEON, DungeonStyle", "MAPLE, MapleStyle"
    })
    void aReceivedPacketBecomesOneRendererOfTheModesStyle(AnimationMode mode, String style) {
        TestGame game = new TestGame(mode, false);

        game.send(game.mob(), 70, "7", ModCommonEvents.NORMAL_DAMAGE_COLOR);

        List<IDamageNumberRenderer> renderers = DamageNumberManager.getAllRenderers();
        assertEquals(1, renderers.size());
        // The full class name is compared, so moving or renaming a style class out of the
        // renderstyle package fails this case.
        assertEquals("talvevio.epicdamageindicator.client.renderstyle." + style, renderers.get(0).getClass().getName());
    }

    @Test
    void accumulatedHitsOnOneMobAddUpAndAreHeldFor60IdleTicksThenFade() {
        TestGame game = new TestGame(AnimationMode.ACCUMULATED, false);
        LivingEntity mob = game.mob();

        game.send(mob, 30, "3", ModCommonEvents.NORMAL_DAMAGE_COLOR);
        // The second hit has another colour yet still merges into the same renderer: 3 + 5 gives
        // the single text "8".
        game.send(mob, 50, "5", ModCommonEvents.MAGIC_DAMAGE_COLOR);

        assertEquals(List.of("8"), texts());
        List<GuiGraphics.Draw> draws = game.frame();
        assertEquals(3, draws.size(), "the total and a small number per hit");
        assertTrue(draws.get(1).width() < draws.get(0).width() && draws.get(2).width() < draws.get(0).width());
        // The per-hit numbers are drawn smaller than the total and in hit order; u divided by 42
        // gives the digits 3 and 5.
        assertEquals(List.of(3, 5), draws.subList(1, 3).stream().map(d -> (int) d.u() / 42).toList());

        game.clientTicks(60);
        // Here alpha is an int from 0 to 255, unlike the float alpha of a draw; after 60 idle
        // ticks it is still full.
        assertEquals(255, DamageNumberManager.getAllRenderers().get(0).getRenderData(1.0F).alpha());
        game.clientTicks(1);
        // The fade begins on tick 61, and 14 more ticks (75 in all) remove the number.
        assertTrue(DamageNumberManager.getAllRenderers().get(0).getRenderData(1.0F).alpha() < 255);
        game.clientTicks(14);
        assertTrue(DamageNumberManager.getAllRenderers().isEmpty());
    }

    @Test
    void risingKeepsAtMost24NumbersDroppingTheOldest() {
        TestGame game = new TestGame(AnimationMode.RISING, false);
        LivingEntity mob = game.mob();

        IntStream.rangeClosed(1, 25).forEach(i -> game.send(mob, i * 10, Integer.toString(i), ModCommonEvents.NORMAL_DAMAGE_COLOR));

        // 25 numbers were sent, so "1", the oldest, is the one dropped; the order also shows the
        // manager lists numbers oldest first.
        assertEquals(IntStream.rangeClosed(2, 25).mapToObj(Integer::toString).toList(), texts());
    }

    @Test
    void aRisingNumberTravelsUpOverItsLife() {
        TestGame game = new TestGame(AnimationMode.RISING, false);
        game.send(game.mob(), 70, "7", ModCommonEvents.NORMAL_DAMAGE_COLOR);
        IDamageNumberRenderer number = DamageNumberManager.getAllRenderers().get(0);
        double start = number.getRenderData(1.0F).position().y;

        game.clientTicks(14);
        // Over 14 ticks the number climbs more than 0.4 blocks.
        assertTrue(number.getRenderData(1.0F).position().y - start > 0.4);
    }

    private static List<String> texts() {
        return DamageNumberManager.getAllRenderers().stream().map(r -> r.getRenderData(1.0F).text()).toList();
    }
}
