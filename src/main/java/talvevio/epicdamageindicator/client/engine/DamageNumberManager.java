package talvevio.epicdamageindicator.client.engine;

import talvevio.epicdamageindicator.config.AnimationMode;
import talvevio.epicdamageindicator.config.ModClientConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central registry for all active damage-number animations on the client.
 * <p>
 * Purpose:
 * Routes each combat event to the correct animation manager, owns the lifecycle
 * of all renderers, and exposes a flat list used by the HUD renderer each frame.
 * <p>
 * Key concepts:
 * - AnimationMode decides which manager handles each hit
 * - managers that own multiple floaters per entity are flattened to a single list for rendering
 * - the shared renderer list is soft-capped by asking older entries to expire
 * - all managers are ticked once per client tick via {@link #tick()}
 */
public final class DamageNumberManager {

    /**
     * List containing shared damage number instances that render onscreen.
     *
     * <p>Each entry is an object implementing {@link IDamageNumberRenderer} which knows how
     * to compute its own animation and how to expose the final render instructions.
     *
     * <p>External systems (HUD renderer) pull the renderable data through
     * {@link #getAllRenderers()} every frame.</p>
     */
    private static final List<IDamageNumberRenderer> RENDERERS =
            new CopyOnWriteArrayList<>();

    /**
     * Owns FLOATING-mode numbers.
     */
    private static final FloatingManager FLOATING_MANAGER =
            new FloatingManager();

    /**
     * Owns ACCUMULATED-mode floating containers (combo totals per entity).
     */
    private static final CumulativeManager CUMULATIVE_MANAGER =
            new CumulativeManager();

    /**
     * Owns RISING-mode damage text.
     */
    private static final RiseManager RISE_MANAGER =
            new RiseManager();

    /**
     * Owns POPUP-mode numbers.
     */
    private static final PopupManager POPUP_MANAGER =
            new PopupManager();

    /**
     * Owns SLIDING-mode numbers.
     */
    private static final SlidingManager SLIDING_MANAGER =
            new SlidingManager();

    /**
     * Owns ASCEND-mode numbers.
     */
    private static final AscendManager ASCEND_MANAGER =
            new AscendManager();

    /**
     * Owns WAVE-mode numbers.
     */
    private static final WaveManager WAVE_MANAGER =
            new WaveManager();

    /**
     * Owns ARC-mode numbers.
     */
    private static final ArcManager ARC_MANAGER =
            new ArcManager();

    /**
     * Owns DUNGEON-mode numbers.
     */
    private static final DungeonManager DUNGEON_MANAGER =
            new DungeonManager();

    /**
     * Owns MAPLE-mode numbers.
     */
    private static final MapleManager MAPLE_MANAGER =
            new MapleManager();

    /**
     * Maximum number of simultaneously active renderers in the shared list.
     *
     * <p>If capacity is exceeded, the manager asks older renderers to disappear sooner.</p>
     */
    private static final int MAX_ACTIVE_RENDERERS = 24;

    /**
     * Private constructor prevents instantiation of this utility class.
     */
    private DamageNumberManager() {
    }

    /**
     * Spawns a new damage number using default crit/outline settings.
     *
     * @param entityId       id of the entity receiving the hit.
     * @param damageTenths   damage in tenths.
     * @param x              initial x coordinate.
     * @param y              initial y coordinate.
     * @param z              initial z coordinate.
     * @param text           formatted text being displayed.
     * @param color          base ARGB color.
     * @param big            whether this hit should use large text.
     */
    public static void spawn(
            int entityId,
            int damageTenths,
            double x, double y, double z,
            String text,
            int color,
            boolean big
    ) {
        // This overload uses outline color 0 and non-critical styling.
        spawn(entityId, damageTenths, x, y, z, text, color, 0, big, false);
    }

    /**
     * Spawns a new damage number by handing it to the manager selected by the configured
     * animation mode.
     *
     * @param entityId       id of the entity receiving the hit.
     * @param damageTenths   damage in tenths.
     * @param x              initial x coordinate.
     * @param y              initial y coordinate.
     * @param z              initial z coordinate.
     * @param text           formatted text being displayed (used by RISING mode).
     * @param color          base ARGB color.
     * @param outlineColor   outline color.
     * @param big            whether this hit should use large text.
     * @param critical       whether this hit should use critical styling.
     */
    public static void spawn(
            int entityId,
            int damageTenths,
            double x, double y, double z,
            String text,
            int color,
            int outlineColor,
            boolean big,
            boolean critical
    ) {

        // The mode is read per hit. After a config change, existing numbers stay with their old
        // manager, which keeps ticking and rendering them until they expire.
        AnimationMode mode = ModClientConfig.ANIMATION_MODE.get();

        // Route the hit based on mode.

        // ACCUMULATED combines hits into combo containers.
        if (mode == AnimationMode.ACCUMULATED) {
            // This path does no soft trim. CumulativeManager already limits itself to one number
            // per entity.
            CUMULATIVE_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // RISING hands off to RiseManager.
        if (mode == AnimationMode.RISING) {
            // RISING receives only the preformatted text and coordinates. It gets no entity id or
            // damageTenths.
            RISE_MANAGER.registerHit(
                    x, y, z, text, color, outlineColor, big, critical
            );

            return;
        }

        // FLOATING hands off to FloatingManager.
        if (mode == AnimationMode.FLOATING) {
            // The trim inspects only the shared RENDERERS list. Styles owned by the per-mode
            // managers are never counted against MAX_ACTIVE_RENDERERS.
            trimOldRenderersSoft();

            FLOATING_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // POPUP hands off to PopupManager.
        if (mode == AnimationMode.POPUP) {
            trimOldRenderersSoft();

            POPUP_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // SLIDING hands off to SlidingManager.
        if (mode == AnimationMode.SLIDING) {
            trimOldRenderersSoft();

            SLIDING_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // ASCEND hands off to AscendManager.
        if (mode == AnimationMode.ASCEND) {
            trimOldRenderersSoft();

            ASCEND_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // WAVE hands off to WaveManager.
        if (mode == AnimationMode.WAVE) {
            trimOldRenderersSoft();

            WAVE_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // ARC hands off to ArcManager.
        if (mode == AnimationMode.ARC) {
            trimOldRenderersSoft();

            ARC_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // DUNGEON hands off to DungeonManager.
        if (mode == AnimationMode.DUNGEON) {
            trimOldRenderersSoft();

            DUNGEON_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // MAPLE hands off to MapleManager.
        if (mode == AnimationMode.MAPLE) {
            trimOldRenderersSoft();

            MAPLE_MANAGER.registerHit(
                    entityId, damageTenths, x, y, z, color, outlineColor, big, critical
            );

            return;
        }

        // This is reached for any mode not matched above. No number is registered and only the
        // trim runs.
        trimOldRenderersSoft();
    }

    /**
     * Returns a combined list of all active renderers for HUD rendering.
     *
     * <p>This includes the shared list (if any), FloatingManager styles,
     * CumulativeManager styles, RiseManager styles, PopupManager styles,
     * SlidingManager styles, AscendManager styles, WaveManager styles,
     * ArcManager styles, DungeonManager styles and MapleManager styles.</p>
     */
    public static List<IDamageNumberRenderer> getAllRenderers() {

        // The list is rebuilt on every call. The caller gets a snapshot of references that later
        // tick() removals do not alter.
        List<IDamageNumberRenderer> result = new ArrayList<>();

        // Shared-list entries come first, then manager-owned styles are appended.

        result.addAll(RENDERERS);

        // The append order here is the order the HUD receives the renderers, after the shared-list
        // entries.
        FLOATING_MANAGER.getActiveStyles().forEach(result::add);

        CUMULATIVE_MANAGER.getActiveStyles().forEach(result::add);

        RISE_MANAGER.getActiveStyles().forEach(result::add);

        POPUP_MANAGER.getActiveStyles().forEach(result::add);

        SLIDING_MANAGER.getActiveStyles().forEach(result::add);

        ASCEND_MANAGER.getActiveStyles().forEach(result::add);

        WAVE_MANAGER.getActiveStyles().forEach(result::add);

        ARC_MANAGER.getActiveStyles().forEach(result::add);

        DUNGEON_MANAGER.getActiveStyles().forEach(result::add);

        MAPLE_MANAGER.getActiveStyles().forEach(result::add);

        return result;
    }

    /**
     * Ticks all active damage number animations managed by this system.
     *
     * <p>Client tick flow:
     *
     * <ul>
     *   <li>FloatingManager ticks and removes its own expired floaters.</li>
     *   <li>CumulativeManager ticks and removes its own expired containers.</li>
     *   <li>RiseManager ticks and removes its own expired rises.</li>
     *   <li>PopupManager ticks and removes its own expired popups.</li>
     *   <li>SlidingManager ticks and removes its own expired slides.</li>
     *   <li>AscendManager ticks and removes its own expired ascends.</li>
     *   <li>WaveManager ticks and removes its own expired waves.</li>
     *   <li>ArcManager ticks and removes its own expired arcs.</li>
     *   <li>DungeonManager ticks and removes its own expired dungeons.</li>
     *   <li>MapleManager ticks and removes its own expired maples.</li>
     *   <li>Shared RENDERERS list ticks and removes expired entries.</li>
     * </ul>
     */
    public static void tick() {

        // Every manager is ticked every client tick, regardless of the current mode.
        FLOATING_MANAGER.tick();

        // Same with CUMULATIVE
        CUMULATIVE_MANAGER.tick();

        // Same with RISE
        RISE_MANAGER.tick();

        // Same with POPUP
        POPUP_MANAGER.tick();

        // Same with SLIDING
        SLIDING_MANAGER.tick();

        // Same with ASCEND
        ASCEND_MANAGER.tick();

        // Same with WAVE
        WAVE_MANAGER.tick();

        // Same with ARC
        ARC_MANAGER.tick();

        // Same with DUNGEON
        DUNGEON_MANAGER.tick();

        // Same with MAPLE
        MAPLE_MANAGER.tick();

        // Tick all renderer animations.
        for (IDamageNumberRenderer renderer : RENDERERS) {
            // CopyOnWriteArrayList iterates over a snapshot, so the removeIf below cannot disturb
            // this loop.
            renderer.tick();
        }

        // Remove dead renderers.
        RENDERERS.removeIf(IDamageNumberRenderer::isDead);
    }

    /**
     * Clears all damage numbers.
     */
    public static void clear() {
        // Every manager is cleared, not only the current mode's, because any of them can still
        // hold numbers spawned under an earlier mode.
        RENDERERS.clear();
        FLOATING_MANAGER.clear();
        CUMULATIVE_MANAGER.clear();
        RISE_MANAGER.clear();
        POPUP_MANAGER.clear();
        SLIDING_MANAGER.clear();
        ASCEND_MANAGER.clear();
        WAVE_MANAGER.clear();
        ARC_MANAGER.clear();
        DUNGEON_MANAGER.clear();
        MAPLE_MANAGER.clear();
    }

    /**
     * Soft capacity trim that tells the oldest renderers to expire soon
     * instead of instantly removing them from the list.
     * <p>
     * Only affects the shared RENDERERS list; manager-owned styles are not trimmed.
     */
    private static void trimOldRenderersSoft() {
        // The +1 reserves room for the hit about to be spawned. With 24 entries, overflow is 1 and
        // the first entry is marked; with 30, the first 7 are marked.
        int overflow = (RENDERERS.size() + 1) - MAX_ACTIVE_RENDERERS;
        if (overflow <= 0) {
            return;
        }

        // With MAX_ACTIVE_RENDERERS at 24, overflow never exceeds the size. The min only matters
        // for a cap of 0 or less, where it keeps indices in bounds.
        int limit = Math.min(overflow, RENDERERS.size());
        for (int i = 0; i < limit; i++) {
            // Entries are marked, not removed, and they leave through removeIf in tick(). Repeated
            // spawns before then mark the same front entries again.
            RENDERERS.get(i).expireSoon();
        }
    }
}
