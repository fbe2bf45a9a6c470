/*
 * Sets up a small game world that every test builds afresh, since the mod, its config, the
 * delivery list and the client's numbers are all static. The constructor first flushes and clears
 * what an earlier test left. It then constructs the mod with or without attributecore, fixes the
 * config and registers the network handler before any hit is made. Tests add mobs with mob(), feed
 * damage with hit(), and call serverTick() to let the mod send what it gathered. They then read
 * the packets through delivered(), or send packets straight to the client and step it with
 * clientTicks() and frame().
 */
package talvevio.epicdamageindicator;

import talvevio.epicdamageindicator.client.ClientRenderEvents;
import talvevio.epicdamageindicator.client.engine.DamageNumberManager;
import talvevio.epicdamageindicator.config.AnimationMode;
import talvevio.epicdamageindicator.config.ModClientConfig;
import talvevio.epicdamageindicator.event.ModCommonEvents;
import talvevio.epicdamageindicator.network.DamageNumberS2CPacket;
import talvevio.epicdamageindicator.network.ModNetwork;

import java.util.List;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.joml.Vector3f;

/** Plays the game's part for a test: loads the mod, a server level with a player, and the client looking along +z. */
public final class TestGame {
    public final Level server = new Level(false);
    public final ServerPlayer player = new ServerPlayer(server);
    public final Minecraft minecraft = Minecraft.getInstance();

    public TestGame(AnimationMode mode, boolean attributeCore) {
        // Let the server send what an earlier test left behind, then forget it.
        ModCommonEvents.onServerTick(new ServerTickEvent.Post());
        ModCommonEvents.onServerTick(new ServerTickEvent.Post());
        PacketDistributor.delivered().clear();
        // Numbers from an earlier test would otherwise still be held by the client manager and
        // show up in getAllRenderers and in frames.
        DamageNumberManager.clear();

        ModList.get().loadedModIds().clear();
        if (attributeCore) {
            ModList.get().loadedModIds().add("attributecore");
        }
        // The mod reads the loaded-mod list while it is constructed, so the attributecore entry
        // has to be in place before this line.
        new EpicDamageIndicator(new ModContainer());
        // Config values persist between tests, for example NUMBER_SIZE 2.0 from the scaling test,
        // so both are set after construction.
        ModClientConfig.ANIMATION_MODE.set(mode);
        ModClientConfig.NUMBER_SIZE.set(1.0D);
        // Without this registration, sendToPlayer would not turn a packet into a client number.
        ModNetwork.register(new RegisterPayloadHandlersEvent());

        // The mark helper in ModCommonEventsTest dates its marker at game time minus an age, so
        // starting at 100 keeps those ticks positive.
        server.setGameTime(100L);
        player.setPos(0.0D, 64.0D, 0.0D);
        // A player on the ground makes no falling critical; ModCommonEventsTest calls fall() when
        // it wants one.
        player.setOnGround(true);
        server.addFreshEntity(player);
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.setPaused(false);
        // The tests compare screen x positions and widths, so the scaled window size and the field
        // of view are fixed here.
        minecraft.setWindow(new Window(427, 240));
        minecraft.options.fov().set(70);
        lookAlong(new Vector3f(0, 0, 1));
    }

    public void lookAlong(Vector3f look) {
        // The camera sits at the player's eye at the origin with +y up, and frames drawn
        // afterwards use it. The look vector need not be unit length; ClientRenderEventsTest
        // passes (1, 0, 1).
        minecraft.gameRenderer = new GameRenderer(new Camera(new Vec3(0.0D, player.getEyeY(), 0.0D), look, new Vector3f(0, 1, 0)));
    }

    /** A mob with 20 health four blocks in front of the player, in both levels. */
    public LivingEntity mob() {
        // 1.74 is the eye height, so a mob at y 70 reports its eye at 71.74, as the removed-mob
        // test expects.
        LivingEntity mob = new LivingEntity(server, 1.74F);
        mob.setHealth(20.0F);
        mob.setPos(0.0D, 64.0D, 4.0D);
        server.addFreshEntity(mob);
        // The same object goes into both levels, so its id is also the entityId that packets carry
        // to the client.
        minecraft.level.addFreshEntity(mob);
        return mob;
    }

    public void hit(LivingEntity mob, float amount, String type) {
        // The player acts as both attacker and direct entity, which the AttributeCore marker's ids
        // are compared against.
        hit(mob, amount, type, player, player);
    }

    /** As the game does: health drops, then the damage event goes to the mod. */
    public void hit(LivingEntity mob, float amount, String type, Entity attacker, Entity direct) {
        // Health drops before the event, so the mod sees the health left after the hit. From 20,
        // hits of 12 and 3 leave 5 and the mob alive; a later hit of 25 takes it below zero, which
        // the tests treat as killing.
        mob.setHealth(mob.getHealth() - amount);
        // DamageSource takes the direct entity before the attacker.
        ModCommonEvents.onLivingDamage(new LivingDamageEvent.Post(mob, new DamageSource(new DamageType(type), direct, attacker), amount));
    }

    public void serverTick() {
        // Game time moves forward before the mod's tick handler sends the hits gathered since the
        // last tick.
        server.setGameTime(server.getGameTime() + 1L);
        ModCommonEvents.onServerTick(new ServerTickEvent.Post());
    }

    public List<DamageNumberS2CPacket> delivered() {
        // Every delivery is cast to DamageNumberS2CPacket, so a payload of any other type would
        // throw ClassCastException.
        return PacketDistributor.delivered().stream().map(d -> (DamageNumberS2CPacket) d.payload()).toList();
    }

    /** A packet as the server sends it, for a number over the given mob. */
    public void send(LivingEntity mob, int tenths, String text, int color) {
        // The number sits at the mob's eye, with outline colour 0 and both flags false. Tenths and
        // text are passed separately, for example 70 and "7", and nothing makes them agree. The
        // packet reaches the client manager at once, without a tick.
        ModNetwork.sendToPlayer(new DamageNumberS2CPacket(mob.getId(), tenths, mob.getX(), mob.getEyeY(), mob.getZ(),
                text, color, 0, false, false), player);
    }

    public void clientTicks(int count) {
        for (int i = 0; i < count; i++) {
            // Each call is one client tick; the tests count lifetimes, holds and fades in these
            // ticks.
            ClientRenderEvents.onClientTick(new ClientTickEvent.Post());
        }
    }

    /** One frame at the end of the tick, and what it drew. */
    public List<GuiGraphics.Draw> frame() {
        GuiGraphics graphics = new GuiGraphics();
        // The partial-tick function ignores its argument and always returns 1.0, so each frame
        // draws positions as they stand at the end of the last tick.
        ClientRenderEvents.onRenderGui(new RenderGuiEvent.Post(graphics, runsNormally -> 1.0F));
        // The draws come back in the order they were made, and tests index into them (draw 0 is
        // the first digit, or the total in ACCUMULATED).
        return graphics.draws();
    }
}
