package talvevio.epicdamageindicator.client.engine;

import talvevio.epicdamageindicator.client.renderstyle.ArcStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/**
 * Owns all active ArcStyle instances grouped by the entity they are attached to.
 *
 * <p>Purpose:
 * <ul>
 *   <li>Allows each entity to host multiple simultaneous ArcStyle floaters,</li>
 *   <li>Forwards tick() calls so each instance animates independently, and</li>
 *   <li>Supports engine rendering through a flattened iterator of active numbers.</li>
 * </ul>
 *
 * <p>Key concepts:
 * <ul>
 *   <li>Groups ArcStyle objects by entity id,</li>
 *   <li>Drops entries automatically once every ArcStyle in the group expires,</li>
 *   <li>Provides a lightweight read-only iterator for the renderer.</li>
 * </ul>
 */
public class ArcManager {
    /** Client instance used to resolve entities by id. */
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Map storing all active ArcStyle groups by entity id.
     *
     * <p>Important: key is entity id, not UUID. Entity ids allow us to resolve
     * the entity each tick via level.getEntity(id).</p>
     */
    private final Map<Integer, List<ArcStyle>> entries = new ConcurrentHashMap<>();

    /**
     * Registers a new damage hit and creates a new Arc animation
     * for the given entity.
     *
     * @param entityId       entity id used to resolve updated position.
     * @param damageTenths   damage in tenths.
     * @param x              hit x coordinate (used as initial spawn point).
     * @param y              hit y coordinate (used as initial spawn point).
     * @param z              hit z coordinate (used as initial spawn point).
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

        // The map is concurrent, but each bucket is a plain ArrayList. Adding here and iterating
        // in tick() and getActiveStyles() must stay on one thread, or a list iterator can throw
        // ConcurrentModificationException.
        List<ArcStyle> list = entries.computeIfAbsent(entityId, id -> new ArrayList<>());
        ArcStyle style = new ArcStyle(entityId, damageTenths, x, y, z, color, outlineColor, big, critical);
        list.add(style);
    }

    /**
     * Ticks all Arc animations and removes expired ones.
     *
     * <p>Expiration logic:
     * <ul>
     *   <li>Each ArcStyle reports through isDead() when it has expired.</li>
     *   <li>When no live ArcStyle instances remain for an entity,
     *       its group is removed from memory.</li>
     * </ul>
     */
    public void tick() {
        // ConcurrentHashMap iterators are weakly consistent. Removing through iterator.remove()
        // while walking is allowed and never throws for the map itself.
        Iterator<Map.Entry<Integer, List<ArcStyle>>> iterator = entries.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<ArcStyle>> mapEntry = iterator.next();
            int entityId = mapEntry.getKey();
            List<ArcStyle> list = mapEntry.getValue();

            // Resolve the Entity each tick so ArcStyle can follow the mob.
            Entity entity = (MC.level != null) ? MC.level.getEntity(entityId) : null;

            Iterator<ArcStyle> iter = list.iterator();
            while (iter.hasNext()) {
                ArcStyle style = iter.next();

                // If the entity is loaded, update the ArcStyle’s position before ticking.
                if (style != null && !style.isDead()) {
                    // If the entity id no longer resolves, the style keeps its last position and
                    // still ticks. It finishes its animation in place.
                    if (entity != null) {
                        style.followEntity(entity);
                    }
                    style.tick();
                }

                // Remove expired animations immediately.
                if (style != null && style.isDead()) {
                    // This check is separate from the one above because tick() can kill a style. A
                    // style that dies this tick is removed in the same pass.
                    iter.remove();
                }
            }

            // If no ArcStyle instances remain for this entity, delete the whole bucket.
            if (list.isEmpty()) {
                // Empty buckets are dropped so the map does not keep one entry per entity ever
                // hit. A later hit on the same id recreates the list through computeIfAbsent.
                iterator.remove();
            }
        }
    }

    /**
     * Returns an Iterable over all live ArcStyle renderables.
     *
     * @return iterable of live ArcStyle instances (never null).
     */
    public Iterable<IDamageNumberRenderer> getActiveStyles() {
        // Each iterator() call walks the live map and lists directly, with no copy. Consume it
        // before the next tick() removes elements.
        return () -> new Iterator<>() {
            private final Iterator<List<ArcStyle>> listsIterator = entries.values().iterator();
            private Iterator<ArcStyle> currentListIterator = null;
            private ArcStyle next;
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

            /**
             * Moves forward until the next live non-null element is prepared.
             */
            private void prepareNext() {
                // The lookahead flag lets hasNext() be called any number of times without skipping
                // elements. next() clears it, so the following call advances.
                if (prepared) return;
                prepared = true;
                next = null;

                while (true) {
                    // Null and dead styles are skipped, so only live styles are yielded, even
                    // between ticks.
                    if (currentListIterator != null && currentListIterator.hasNext()) {
                        ArcStyle candidate = currentListIterator.next();
                        if (candidate != null && !candidate.isDead()) {
                            next = candidate;
                            return;
                        }
                        continue;
                    }

                    // Returning with next still null marks exhaustion for both hasNext() and
                    // next().
                    if (!listsIterator.hasNext()) {
                        return;
                    }

                    List<ArcStyle> list = listsIterator.next();
                    currentListIterator = list.iterator();
                }
            }
        };
    }

    /**
     * Clears all Arc animations.
     */
    public void clear() {
        entries.clear();
    }
}
