package talvevio.epicdamageindicator.client.engine;

import talvevio.epicdamageindicator.client.renderstyle.CumulativeStyle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Handles ACCUMULATED mode by maintaining one optional CumulativeStyle per entity.
 *
 * <p>Purpose:
 * <ul>
 *   <li>Accumulates individual hit values together on the same floating number, and</li>
 *   <li>Supports engine-friendly iteration over all active cumulative styles.</li>
 * </ul>
 *
 * <p>Key concepts:
 * <ul>
 *   <li>Each entity maps to one container holding at most one style,</li>
 *   <li>Entries are removed once their style slot is inactive,</li>
 *   <li>Float positions update from live entity coordinates to maintain consistency.</li>
 * </ul>
 */
public class CumulativeManager {

    /**
     * Minecraft client instance — required for entity lookups.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Number of ticks without a new hit before a cumulative number is told
     * to expire.
     */
    private static final int HOLD_TICKS = 60;

    /**
     * Map storing all active per-entity cumulative containers.
     *
     * <p>Key is entity id (NOT UUID). Positions are resolved each tick
     * through Minecraft's level, so we must keep id stable.</p>
     */
    private final Map<Integer, CumulativeEntry> entries = new HashMap<>();

    /**
     * Registers a new hit for accumulation, routing it into the entity's normal lane.
     *
     * @param entityId       entity id used to resolve updated position.
     * @param damageTenths   damage to add into this lane's running total.
     * @param x              hit x coordinate (fallback spawn point).
     * @param y              hit y coordinate (fallback spawn point).
     * @param z              hit z coordinate (fallback spawn point).
     * @param color          base ARGB color.
     * @param outlineColor   outline color.
     * @param big            whether this hit should use large text.
     * @param critical       whether this hit was a critical hit.
     */
    public void registerHit(
            int entityId,
            int damageTenths,
            double x, double y, double z,
            int color,
            int outlineColor,
            boolean big,
            boolean critical
    ) {

        // Unlike the per-hit managers this is a plain HashMap. registerHit, tick() and the
        // iterator from getActiveStyles() must all run on one thread.
        CumulativeEntry entry = entries.computeIfAbsent(entityId, id -> new CumulativeEntry());
        CumulativeStyle style = entry.normal;
        // A live style absorbs the hit into its running total, even after expireSoon() was called
        // but before it reports dead. A dead or missing style is replaced by a new one starting
        // from this hit alone.
        if (style != null && !style.isDead()) {
            style.addDamageTenths(damageTenths, x, y, z, color, outlineColor, big, critical);
            // The reset restarts the hold window. For example, with HOLD_TICKS = 60, hits every 50
            // ticks keep one number alive indefinitely, while a 60-tick gap starts its expiry.
            entry.normalIdleTicks = 0;
        } else {
            entry.normal = new CumulativeStyle(entityId, damageTenths, x, y, z, color, outlineColor, big, critical);
            entry.normalIdleTicks = 0;
        }
    }

    /**
     * Ticks all Cumulative animations and removes expired ones.
     *
     * <p>Expiration logic:
     * <ul>
     *   <li>The lane tracks how many ticks have passed without a new hit.</li>
     *   <li>Once HOLD_TICKS is reached, the style is told to expire soon.</li>
     *   <li>When the instance tells us it is dead, we remove that lane.</li>
     * </ul>
     *
     * <p>Entries are removed once the lane is null.</p>
     */
    public void tick() {
        Iterator<Map.Entry<Integer, CumulativeEntry>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, CumulativeEntry> mapEntry = iterator.next();
            int entityId = mapEntry.getKey();
            CumulativeEntry entry = mapEntry.getValue();

            CumulativeStyle style = entry.normal;
            Entity entity = (MC.level != null) ? MC.level.getEntity(entityId) : null;

            // Handle this lane only if it is currently active.
            if (style != null && !style.isDead()) {

                // Position updates
                if (entity != null) style.followEntity(entity);

                // Advance the renderer
                style.tick();

                // Track how long it has been since the LAST hit.
                entry.normalIdleTicks++;

                // Begin the fade-out phase once the hold window is reached.
                if (entry.normalIdleTicks >= HOLD_TICKS) {
                    // Once the idle count reaches HOLD_TICKS, expireSoon() is called on every
                    // later tick, not just once, until the style reports dead.
                    style.expireSoon();
                }
            }

            // Remove dead lanes and reset their timers.
            if (style != null && style.isDead()) {
                // Emptying the slot sends the next hit down the constructor branch of registerHit,
                // which starts a fresh total.
                entry.normal = null;
                // The idle count is zeroed with the slot so a reused entry cannot start half-way
                // through the hold window.
                entry.normalIdleTicks = 0;
            }

            // If the lane is empty, remove the whole map entry.
            if (entry.isEmpty()) {
                // The entry is removed in the same tick its style dies, so each entity id holds at
                // most one entry and dead ones do not pile up.
                iterator.remove();
            }
        }
    }

    /**
     * Returns all active cumulative styles as one flat iterable for rendering.
     *
     * @return iterable of active cumulative renderers (never null).
     */
    public Iterable<IDamageNumberRenderer> getActiveStyles() {
        // This iterates the HashMap directly. A registerHit or tick() that changes the map
        // structure mid-iteration makes this iterator throw ConcurrentModificationException.
        return () -> new Iterator<>() {
            private final Iterator<CumulativeEntry> entriesIterator = entries.values().iterator();
            private IDamageNumberRenderer next;
            private boolean prepared;

            @Override
            public boolean hasNext() {
                prepareNext();
                return next != null;
            }

            @Override
            public IDamageNumberRenderer next() {
                prepareNext();
                if (next == null) {
                    throw new NoSuchElementException();
                }
                IDamageNumberRenderer result = next;
                next = null;
                prepared = false;
                return result;
            }

            private void prepareNext() {
                if (prepared) return;
                prepared = true;
                next = null;

                // Each entry yields at most one renderer. Entries whose style is dead but not yet
                // cleared are skipped.
                while (entriesIterator.hasNext()) {
                    CumulativeEntry entry = entriesIterator.next();
                    if (entry.normal != null && !entry.normal.isDead()) {
                        next = entry.normal;
                        return;
                    }
                }
            }
        };
    }

    /**
     * Clears all cumulative data.
     */
    public void clear() {
        entries.clear();
    }

    /**
     * Stores the optional cumulative lane plus its idle timer.
     */
    private static class CumulativeEntry {
        /**
         * Cumulative style for normal hits.
         */
        private CumulativeStyle normal;

        /**
         * Number of ticks since the last normal hit.
         */
        private int normalIdleTicks;

        /**
         * Returns true only when the lane contains no instance.
         */
        private boolean isEmpty() {
            // The idle counter is ignored. An entry counts as empty as soon as its style slot is
            // null.
            return normal == null;
        }
    }
}
