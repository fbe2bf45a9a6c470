/*
 * Tracks WaveStyle damage numbers grouped by the id of the hit entity. registerHit appends a style
 * to that id's list and creates the list if needed. tick updates each live style's position from
 * its entity when the level has it, ticks it, and removes dead styles and lists left empty.
 * getActiveStyles offers the live styles as IDamageNumberRenderer through a lazy walk over the
 * shared map. clear wipes it.
 */
package talvevio.epicdamageindicator.client.engine;

import talvevio.epicdamageindicator.client.renderstyle.WaveStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class WaveManager {

    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Maps each entity id to its styles in the order hits were registered; a key lasts until tick
     * finds its list empty.
     */
    private final Map<Integer, List<WaveStyle>> entries = new ConcurrentHashMap<>();

    public void registerHit(int entityId, int damageTenths, double x, double y, double z, int color, int outlineColor, boolean big, boolean critical) {
        // For example, hits on entities 3, 4 and 3 give {3: [s1, s3], 4: [s2]}; only the first hit
        // per id runs the lambda.
        List<WaveStyle> list = entries.computeIfAbsent(entityId, k -> new ArrayList<>());
        WaveStyle s = new WaveStyle(entityId, damageTenths, x, y, z, color, outlineColor, big, critical);
        list.add(s);
    }

    public void tick() {
        Iterator<Map.Entry<Integer, List<WaveStyle>>> it = entries.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, List<WaveStyle>> e = it.next();
            int entityId = e.getKey();
            List<WaveStyle> list = e.getValue();

            // Looked up once and reused for each of this entity's styles; null when no level is
            // loaded or the id is unknown, so positions are not followed.
            Entity entity = MC.level != null ? MC.level.getEntity(entityId) : null;

            Iterator<WaveStyle> li = list.iterator();
            while (li.hasNext()) {
                WaveStyle s = li.next();
                // Dead styles are skipped here and handled only by the removal check that follows.
                if (s != null && !s.isDead()) {
                    if (entity != null) s.followEntity(entity);
                    s.tick();
                }
                // Evaluated after tick() so a style that died during this tick is removed in the
                // same pass.
                if (s != null && s.isDead()) li.remove();
            }

            // The key is removed along with its last style; a later hit for this id recreates the
            // list through computeIfAbsent.
            if (list.isEmpty()) it.remove();
        }
    }

    public Iterable<IDamageNumberRenderer> getActiveStyles() {
        // A fresh iterator over the current map values is created every time the Iterable is
        // iterated; no snapshot is taken.
        return () -> new Iterator<IDamageNumberRenderer>() {
            // Lazily walks all lists, skipping null and dead styles
            private final Iterator<List<WaveStyle>> listsIterator = entries.values().iterator();
            private Iterator<WaveStyle> currentListIterator = null;
            private WaveStyle next;
            // Records that a look-ahead has happened, so several hasNext() calls in a row yield
            // the same candidate; next() resets it.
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

            // Advances through nulls, dead styles and exhausted lists until it finds a live style
            // or runs out, leaving next null in the latter case.
            private void prepareNext() {
                if (prepared) {
                    return;
                }
                prepared = true;
                next = null;

                while (true) {
                    if (currentListIterator != null && currentListIterator.hasNext()) {
                        WaveStyle candidate = currentListIterator.next();
                        if (candidate != null && !candidate.isDead()) {
                            next = candidate;
                            return;
                        }
                        continue;
                    }
                    if (listsIterator.hasNext()) {
                        List<WaveStyle> list = listsIterator.next();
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
