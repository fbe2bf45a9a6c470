// Stand-in for NeoForge 21.1's ModConfigSpec: values hold their default until the loader sets what the config file says; the real loader provides it.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private ModConfigSpec() {
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        /**
         * With nothing pushed this throws IndexOutOfBoundsException; the game rejects it with
         * IllegalArgumentException.
         */
        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /** Comments only go to the config file, which the stand-in does not write. */
        public Builder comment(String... lines) {
            return this;
        }

        public <T extends Enum<T>> EnumValue<T> defineEnum(String name, T defaultValue) {
            return new EnumValue<>(key(name), defaultValue);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return new DoubleValue(key(name), defaultValue, min, max);
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Unbalanced push: " + path);
            }
            return new ModConfigSpec();
        }

        private String key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            return String.join(".", key);
        }
    }

    public static class ConfigValue<T> {
        protected final String key;
        private T value;

        ConfigValue(String key, T defaultValue) {
            this.key = key;
            this.value = defaultValue;
        }

        /**
         * Returns the default until set; the game's value throws if read before its config file is
         * loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String key, T defaultValue) {
            super(key, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String key, double defaultValue, double min, double max) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Double value) {
            if (value < min || value > max) {
                throw new IllegalArgumentException(key + " must be within " + min + " and " + max + ", was " + value);
            }
            super.set(value);
        }
    }
}
