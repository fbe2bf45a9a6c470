/*
 * Keeps MapleStyle damage numbers in one list per hit entity id. registerHit appends to the
 * entity's list and creates the list if needed. tick moves each live style with its entity, ticks
 * it, and removes dead styles and lists left empty. getActiveStyles hands the live styles to
 * callers as IDamageNumberRenderer instances by walking the same map lazily instead of taking a
 * snapshot. clear empties the map.
 */
package talvevio.epicdamageindicator.client.engine;

import talvevio.epicdamageindicator.client.renderstyle.MapleStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class MapleManager {

    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * One list per entity id holding styles in hit order; tick deletes the key once its list has
     * no entries left.
     */
    private final Map<Integer, List<MapleStyle>> entries = new ConcurrentHashMap<>();

    public void registerHit(int entityId, int damageTenths, double x, double y, double z, int color, int outlineColor, boolean big, boolean critical) {
        // For example, hits on entities 5, 5 and 8 give {5: [s1, s2], 8: [s3]}; the lambda runs
        // only for an id that has no list yet.
        List<MapleStyle> list = entries.computeIfAbsent(entityId, k -> new ArrayList<>());
        MapleStyle s = new MapleStyle(entityId, damageTenths, x, y, z, color, outlineColor, big, critical);
        list.add(s);
    }

    public void tick() {
        for (Iterator<Map.Entry<Integer, List<MapleStyle>>> it = entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, List<MapleStyle>> e = it.next();
            int entityId = e.getKey();
            List<MapleStyle> list = e.getValue();

            // Update world position if entity is in level
            Entity entity = MC.level != null ? MC.level.getEntity(entityId) : null;

            for (Iterator<MapleStyle> li = list.iterator(); li.hasNext(); ) {
                MapleStyle s = li.next();
                // A style that is already dead is neither moved nor ticked, only removed below; if
                // the entity is missing, the style still gets its tick() without a position
                // update.
                if (s != null && !s.isDead()) {
                    if (entity != null) s.followEntity(entity);
                    s.tick();
                }
                // Checked after tick() so a style that died during this very tick is removed now
                // rather than on the next pass.
                if (s != null && s.isDead()) li.remove();
            }

            // Dropping the emptied list means a later hit on the same id starts a fresh list
            // through computeIfAbsent.
            if (list.isEmpty()) it.remove();
        }
    }

    public Iterable<IDamageNumberRenderer> getActiveStyles() {
        // The lambda creates a new iterator for every iteration, so each for-each pass starts over
        // from whatever the map holds at that time.
        return () -> new Iterator<>() {
            // Lazily walks all lists, skipping null and dead styles
            private final Iterator<List<MapleStyle>> listsIterator = entries.values().iterator();
            private Iterator<MapleStyle> currentListIterator = null;
            private MapleStyle next;
            // Set once prepareNext has searched, which stops a second hasNext() from skipping a
            // style; next() resets it so the following call fetches a new candidate.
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

            // Leaves next null only when all remaining lists are used up; hasNext() then reports
            // false and next() throws NoSuchElementException.
            private void prepareNext() {
                if (prepared) {
                    return;
                }
                prepared = true;
                next = null;

                while (true) {
                    if (currentListIterator != null && currentListIterator.hasNext()) {
                        MapleStyle candidate = currentListIterator.next();
                        if (candidate != null && !candidate.isDead()) {
                            next = candidate;
                            return;
                        }
                        continue;
                    }
                    if (listsIterator.hasNext()) {
                        List<MapleStyle> list = listsIterator.next();
                        currentListIterator = list.iterator();
                    } else {
                        return;
                    }
                }
            }
        };
    }

    public void clear() {
        entries.clear();
    }
}
