/*
 * Drives the mod's client side through TestGame: packets are sent straight to the client, client
 * ticks advance the numbers, and each frame's recorded draws are checked. The checks cover pausing
 * and a missing player or level, the digit atlas each colour picks, scaling and fading in several
 * modes, and the sideways layout of ACCUMULATED and MAPLE under two camera directions. They also
 * cover hiding a number behind the camera and skipping characters that are not digits.
 */
package talvevio.epicdamageindicator.client;

import talvevio.epicdamageindicator.TestGame;
import talvevio.epicdamageindicator.client.engine.DamageNumberManager;
import talvevio.epicdamageindicator.client.render.DamageDigitsRenderer;
import talvevio.epicdamageindicator.client.render.WorldToScreenProjector;
import talvevio.epicdamageindicator.config.AnimationMode;
import talvevio.epicdamageindicator.config.ModClientConfig;
import talvevio.epicdamageindicator.event.ModCommonEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientRenderEventsTest {

    @Test
    void numbersAdvanceOnClientTicksAndAreGoneAfterTheirLifeButNotWhilePausedOrWithoutAWorld() {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        game.send(game.mob(), 70, "7", ModCommonEvents.NORMAL_DAMAGE_COLOR);
        // This fresh frame is the baseline; draws are compared whole, so any change in position,
        // size or alpha would show.
        GuiGraphics.Draw first = game.frame().get(0);

        game.minecraft.setPaused(true);
        // 40 ticks is more than the 30-tick life this number has below, so had these ticks
        // counted, the number would already be gone.
        game.clientTicks(40);
        // A paused game draws nothing at all, but the number is kept and comes back once the pause
        // ends.
        assertTrue(game.frame().isEmpty(), "nothing is drawn while paused");
        game.minecraft.setPaused(false);
        var player = game.minecraft.player;
        // Client ticks without a player must not advance numbers either.
        game.minecraft.player = null;
        game.clientTicks(40);
        game.minecraft.player = player;
        var level = game.minecraft.level;
        // The same holds with no client level.
        game.minecraft.level = null;
        game.clientTicks(40);
        game.minecraft.level = level;
        assertEquals(first, game.frame().get(0), "nothing ticked");

        // Two real ticks change the drawn number; with the 28 below, a DUNGEON number of 70 tenths
        // lives 30 ticks in all.
        game.clientTicks(2);
        assertNotEquals(first, game.frame().get(0));
        game.clientTicks(28);
        // After its life the manager has dropped the renderer, not just hidden it.
        assertTrue(DamageNumberManager.getAllRenderers().isEmpty());
        assertTrue(game.frame().isEmpty());
    }

    @Test
    void aFrameDrawsTheDigitsFromTheAtlasItsColourPicks() {
        // The colour chooses the atlas; fire damage uses the same atlas as normal damage.
        Map<Integer, ResourceLocation> atlases = Map.of(
                ModCommonEvents.NORMAL_DAMAGE_COLOR, DamageDigitsRenderer.DAMAGE_DIGITS_RED,
                ModCommonEvents.CRITICAL_DAMAGE_COLOR, DamageDigitsRenderer.DAMAGE_DIGITS_YELLOW,
                ModCommonEvents.MAGIC_DAMAGE_COLOR, DamageDigitsRenderer.DAMAGE_DIGITS_PURPLE,
                ModCommonEvents.FIRE_DAMAGE_COLOR, DamageDigitsRenderer.DAMAGE_DIGITS_RED);
        atlases.forEach((color, atlas) -> {
            // Each colour gets a fresh game, since TestGame clears the numbers left by the colour
            // before; otherwise that colour's digits would be in this frame.
            TestGame game = new TestGame(AnimationMode.FLOATING, false);
            game.send(game.mob(), 120, "12", color);

            List<GuiGraphics.Draw> draws = game.frame();
            assertEquals(List.of(atlas, atlas), draws.stream().map(GuiGraphics.Draw::texture).toList());
            // The u offset is the digit times 42, so "12" gives 42 and 84.
            assertEquals(List.of(42.0F, 84.0F), draws.stream().map(GuiGraphics.Draw::u).toList(), "digits 1 and 2");
            // Digits are laid out left to right in text order.
            assertTrue(draws.get(0).x() < draws.get(1).x());
        });
    }

    @Test
    void digitsScaleWithNumberSizeAndTheirAlphaFallsAsTheyFade() {
        // WAVE draws its digits on its own path; RISING fades by the distance it has travelled
        for (AnimationMode mode : List.of(AnimationMode.FLOATING, AnimationMode.WAVE, AnimationMode.RISING)) {
            TestGame game = new TestGame(mode, false);
            game.send(game.mob(), 70, "7", ModCommonEvents.NORMAL_DAMAGE_COLOR);
            float width = game.frame().get(0).width();
            // The size is read when drawing, so the number already on screen doubles its width at
            // the next frame without being sent again.
            ModClientConfig.NUMBER_SIZE.set(2.0D);
            assertEquals(2 * width, game.frame().get(0).width(), 1e-3);

            List<Float> alphas = new ArrayList<>();
            // One frame per tick until a frame is empty collects one alpha for each tick of the
            // number's life.
            for (List<GuiGraphics.Draw> draws = game.frame(); !draws.isEmpty(); draws = game.frame()) {
                alphas.add(draws.get(0).alpha());
                game.clientTicks(1);
            }
            // Draw alpha runs from 0 to 1 and starts fully opaque.
            assertEquals(1.0F, alphas.get(0));
            for (int i = 1; i < alphas.size(); i++) {
                // Equal steps are allowed, so a number may hold its alpha for a while before it
                // fades.
                assertTrue(alphas.get(i) <= alphas.get(i - 1), alphas.toString());
            }
            // The last visible frame must be nearly transparent, which shows a fade rather than a
            // sudden cut.
            assertTrue(alphas.get(alphas.size() - 1) < 0.25F, mode + " " + alphas);
        }
    }

    @Test
    void accumulatedHitsSpreadSidewaysAlikeWhicheverWayTheCameraFaces() {
        TestGame game = new TestGame(AnimationMode.ACCUMULATED, false);
        LivingEntity mob = game.mob();
        // Both hits merge into one ACCUMULATED number: draw 0 is the total and draws 1 and 2 are
        // the two hits.
        game.send(mob, 30, "3", ModCommonEvents.NORMAL_DAMAGE_COLOR);
        game.send(mob, 50, "5", ModCommonEvents.NORMAL_DAMAGE_COLOR);
        // Ten ticks let the per-hit numbers move apart before they are measured.
        game.clientTicks(10);

        List<Float> spreads = new ArrayList<>();
        // The second direction is 45 degrees to the side, and it is left unnormalized.
        for (Vector3f look : List.of(new Vector3f(0, 0, 1), new Vector3f(1, 0, 1))) {
            game.lookAlong(look);
            List<GuiGraphics.Draw> draws = game.frame();
            // the gap between the two hits' numbers, in widths of the total's digit
            spreads.add((draws.get(2).x() - draws.get(1).x()) / draws.get(0).width());
        }
        // The two hits must sit more than half a digit apart, and the same distance apart for both
        // views. The spread therefore follows the screen's sideways axis and not a fixed world
        // axis.
        assertTrue(Math.abs(spreads.get(0)) > 0.5F, spreads.toString());
        assertEquals(spreads.get(0), spreads.get(1), 1e-3F);
    }

    @Test
    void mapleNumbersSitToTheRightOfTheirTargetWhicheverWayTheCameraFaces() {
        TestGame game = new TestGame(AnimationMode.MAPLE, false);
        LivingEntity mob = game.mob();
        for (Vector3f look : List.of(new Vector3f(0, 0, 1), new Vector3f(1, 0, 0))) {
            game.lookAlong(look);
            // The mob is moved four blocks along the look, so it stays in front of the camera for
            // each direction.
            mob.setPos(4.0D * look.x(), 64.0D, 4.0D * look.z());
            game.send(mob, 70, "7", ModCommonEvents.NORMAL_DAMAGE_COLOR);
            game.clientTicks(6);

            GuiGraphics.Draw digit = game.frame().get(0);
            float mobX = WorldToScreenProjector.project(game.minecraft, new Vec3(mob.getX(), mob.getEyeY(), mob.getZ())).x();
            // The centre of the first digit must lie more than 10 GUI pixels right of the mob's
            // projected eye.
            assertTrue(digit.x() + digit.width() / 2 - mobX > 10.0F, look + " " + digit + " " + mobX);
            // Clearing between directions makes the next frame's first draw the new number, not
            // the one from the first direction.
            DamageNumberManager.clear();
        }
    }

    @Test
    void aNumberBehindTheCameraIsNotDrawn() {
        TestGame game = new TestGame(AnimationMode.DUNGEON, false);
        game.send(game.mob(), 70, "7", ModCommonEvents.NORMAL_DAMAGE_COLOR);
        // Turning the camera to -z puts the mob, four blocks along +z, behind it.
        game.lookAlong(new Vector3f(0, 0, -1));

        assertTrue(game.frame().isEmpty());
    }

    @Test
    void nonDigitCharactersAreSkipped() {
        TestGame game = new TestGame(AnimationMode.RISING, false);
        LivingEntity mob = game.mob();
        game.send(mob, 15, "1.5", ModCommonEvents.NORMAL_DAMAGE_COLOR);

        // "1.5" draws only 1 and 5 (u 42 and 210, each digit times 42); the dot draws nothing.
        assertEquals(List.of(42.0F, 210.0F), game.frame().stream().map(GuiGraphics.Draw::u).toList());
    }
}
