// Stand-in for Minecraft 1.21.1's CompoundTag; the real game provides it.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    /**
     * Holds numbers only; the game's tag also holds strings, lists and nested tags.
     */
    private final Map<String, Number> values = new HashMap<>();

    public long getLong(String key) {
        Number value = values.get(key);
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String key) {
        Number value = values.get(key);
        return value == null ? 0 : value.intValue();
    }

    public boolean getBoolean(String key) {
        return getInt(key) != 0;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }
}
