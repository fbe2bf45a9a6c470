package talvevio.epicdamageindicator.client;

import talvevio.epicdamageindicator.EpicDamageIndicator;
import talvevio.epicdamageindicator.client.engine.DamageNumberManager;
import talvevio.epicdamageindicator.client.render.DamageNumberHudManager;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Client-side lifecycle and render forwarding for EDI.
 * <p>
 * Purpose:
 * Centralizes the small set of event hooks that keep the damage-number system
 * alive and rendered on the client.
 * <p>
 * Important concepts:
 * - client tick drives animation state
 * - GUI post event is the place where damage numbers are rendered
 * - the handler stays intentionally thin and delegates work elsewhere
 */
@EventBusSubscriber(modid = EpicDamageIndicator.MOD_ID, value = Dist.CLIENT)
public final class ClientRenderEvents {
    /**
     * The client singleton is cached at class load. Both handlers read level, player and pause
     * state from it on every call.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    private ClientRenderEvents() {
        /** Prevent instantiation: this is a static-only event bucket. */
    }

    /**
     * Advances all client-side damage-number animations once per client tick.
     *
     * @param event client tick event fired by NeoForge.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // With no world, no player, or a pause screen, the tick is skipped. Animations freeze
        // where they are instead of running out unseen.
        if (MC.level == null || MC.player == null || MC.isPaused()) {
            return;
        }
        DamageNumberManager.tick();
    }

    /**
     * Renders all pending damage numbers during the GUI pass.
     *
     * @param event GUI render event fired by NeoForge.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // This is the same guard as the tick handler. Nothing advances while paused, so numbers
        // are hidden rather than lost and reappear at the same animation state.
        if (MC.level == null || MC.player == null || MC.isPaused()) {
            return;
        }
        // The partial tick lets renderers interpolate between client ticks, so motion stays smooth
        // at frame rates above the tick rate.
        DamageNumberHudManager.render(event.getGuiGraphics(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
    }
}
