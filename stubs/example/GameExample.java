// Example that plays the game's part (not part of the mod): it loads the mod, lets a player hit mobs,
// ticks the server, then ticks the client and prints what the mod drew.
package example;

import talvevio.epicdamageindicator.EpicDamageIndicator;
import talvevio.epicdamageindicator.client.ClientRenderEvents;
import talvevio.epicdamageindicator.client.render.DamageDigitsRenderer;
import talvevio.epicdamageindicator.config.AnimationMode;
import talvevio.epicdamageindicator.config.ModClientConfig;
import talvevio.epicdamageindicator.event.ModCommonEvents;
import talvevio.epicdamageindicator.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.nbt.CompoundTag;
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
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.joml.Vector3f;

/**
 * Usage: [--mode MODE] [--size SIZE] [--ticks N] [--attributecore] STEP...
 * Steps: hit:MOB:AMOUNT:TYPE[:fall|marked|mob], remove:MOB, tick.
 */
public final class GameExample {
    private static final float MOB_EYE_HEIGHT = 1.74F;

    private GameExample() {
    }

    public static void main(String[] args) {
        String mode = null;
        String size = null;
        int clientTicks = 20;
        boolean attributeCore = false;
        List<String> steps = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--mode" -> mode = args[++i];
                case "--size" -> size = args[++i];
                case "--ticks" -> clientTicks = Integer.parseInt(args[++i]);
                case "--attributecore" -> attributeCore = true;
                default -> steps.add(args[i]);
            }
        }

        // 1. The loader constructs the mod, reads its client config and fires the network registration.
        if (attributeCore) {
            ModList.get().loadedModIds().add("attributecore");
        }
        new EpicDamageIndicator(new ModContainer());
        if (mode != null) {
            ModClientConfig.ANIMATION_MODE.set(AnimationMode.valueOf(mode));
        }
        if (size != null) {
            ModClientConfig.NUMBER_SIZE.set(Double.parseDouble(size));
        }
        ModNetwork.register(new RegisterPayloadHandlersEvent());

        // 2. A server level with the player and the mobs the steps name, and the client looking at them.
        Level server = new Level(false);
        server.setGameTime(1L);
        ServerPlayer player = new ServerPlayer(server);
        player.setPos(0.0D, 64.0D, 0.0D);
        player.setOnGround(true);
        server.addFreshEntity(player);

        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level);
        minecraft.player.setPos(0.0D, 64.0D, 0.0D);
        minecraft.gameRenderer = new GameRenderer(new Camera(
                new Vec3(player.getX(), player.getEyeY(), player.getZ()), new Vector3f(0, 0, 1), new Vector3f(0, 1, 0)));
        minecraft.setWindow(new Window(427, 240));
        minecraft.options.fov().set(70);

        Map<Integer, LivingEntity> mobs = new TreeMap<>();
        for (String step : steps) {
            String[] parts = step.split(":");
            if (parts.length > 1) {
                int number = Integer.parseInt(parts[1]);
                mobs.computeIfAbsent(number, n -> {
                    LivingEntity mob = new LivingEntity(server, MOB_EYE_HEIGHT);
                    mob.setHealth(20.0F);
                    mob.setOnGround(true);
                    mob.setPos((1 - n) * 1.5D, 64.0D, 4.0D);
                    server.addFreshEntity(mob);
                    minecraft.level.addFreshEntity(mob);
                    System.out.println("mob " + n + " is entity " + mob.getId());
                    return mob;
                });
            }
        }

        // 3. The steps, then one more server tick.
        for (String step : steps) {
            String[] parts = step.split(":");
            switch (parts[0]) {
                case "hit" -> hit(server, player, mobs.get(Integer.parseInt(parts[1])),
                        Float.parseFloat(parts[2]), parts[3], parts.length > 4 ? parts[4] : "");
                case "remove" -> mobs.get(Integer.parseInt(parts[1])).discard();
                case "tick" -> serverTick(server);
                default -> throw new IllegalArgumentException("Unknown step " + step);
            }
        }
        serverTick(server);

        // 4. Client ticks, each followed by a frame drawn halfway to the next tick.
        for (int tick = 1; tick <= clientTicks; tick++) {
            ClientRenderEvents.onClientTick(new ClientTickEvent.Post());
            GuiGraphics graphics = new GuiGraphics();
            ClientRenderEvents.onRenderGui(new RenderGuiEvent.Post(graphics, runsNormally -> 0.5F));
            for (GuiGraphics.Draw draw : graphics.draws()) {
                System.out.printf("tick %d %s digit %d x %.1f y %.1f scale %.3f alpha %d%n",
                        tick, draw.texture(), (int) draw.u() / DamageDigitsRenderer.CELL_WIDTH, draw.x(), draw.y(),
                        draw.width() / DamageDigitsRenderer.CELL_WIDTH, Math.round(draw.alpha() * 255.0F));
            }
        }
    }

    private static void hit(Level server, ServerPlayer player, LivingEntity mob, float amount, String type, String flag) {
        Entity attacker = player;
        if (flag.equals("mob")) {
            attacker = new LivingEntity(server, MOB_EYE_HEIGHT);
            server.addFreshEntity(attacker);
        }
        player.fallDistance = flag.equals("fall") ? 1.5F : 0.0F;
        player.setOnGround(!flag.equals("fall"));
        if (flag.equals("marked")) {
            // AttributeCore's critical marker, as that mod writes it on the target.
            CompoundTag tag = mob.getPersistentData();
            tag.putLong("talvevio_crit_tick", server.getGameTime());
            tag.putInt("talvevio_crit_target", mob.getId());
            tag.putInt("talvevio_crit_attacker", attacker.getId());
            tag.putInt("talvevio_crit_direct", attacker.getId());
            tag.putBoolean("talvevio_crit_consumed", false);
        }
        mob.setHealth(mob.getHealth() - amount);
        ModCommonEvents.onLivingDamage(new LivingDamageEvent.Post(mob, new DamageSource(new DamageType(type), attacker, attacker), amount));
    }

    private static void serverTick(Level server) {
        server.setGameTime(server.getGameTime() + 1L);
        ModCommonEvents.onServerTick(new ServerTickEvent.Post());
    }
}
