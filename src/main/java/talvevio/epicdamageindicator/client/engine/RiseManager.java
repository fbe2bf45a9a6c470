/*
 * Keeps a flat list of RiseStyle numbers placed at fixed coordinates with given text, capped in
 * size; registerHit evicts the oldest first, tick advances styles and prunes dead ones, and
 * getActiveStyles returns a copy.
 */
package talvevio.epicdamageindicator.client.engine;

import talvevio.epicdamageindicator.client.renderstyle.RiseStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RiseManager {

    private static final int MAX_ACTIVE_STYLES = 24;

    // Not thread-safe
    private final List<RiseStyle> styles = new ArrayList<>();

    public void registerHit(double x, double y, double z, String text, int color, int outlineColor, boolean big, boolean critical) {
        trimToLimit();
        RiseStyle style = new RiseStyle(x, y, z, text, color, outlineColor, big, critical);
        styles.add(style);
    }

    public void tick() {
        Iterator<RiseStyle> iterator = styles.iterator();

        while (iterator.hasNext()) {
            RiseStyle style = iterator.next();
            style.tick();
            if (style.isDead()) {
                iterator.remove();
            }
        }
    }

    public Iterable<IDamageNumberRenderer> getActiveStyles() {
        // Returning a copy lets callers iterate while tick or registerHit changes the list.
        return new ArrayList<>(styles);
    }

    public void clear() {
        styles.clear();
    }

    private void trimToLimit() {
        // With 24 styles already held, a new hit removes index 0, bringing the list to 23, and the
        // add brings it back to 24; the evicted style is also marked dead.
        while (styles.size() >= MAX_ACTIVE_STYLES) {
            RiseStyle oldest = styles.remove(0);
            oldest.markDead();
        }
    }
}
