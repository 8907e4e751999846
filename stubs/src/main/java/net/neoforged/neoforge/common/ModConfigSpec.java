// Stand-in of the Minecraft/NeoForge game API for this project (see README): only what the mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Stand-in: sets the value at a dotted path ({@code editor.opLevel}) from its text in the
     * config file. An unknown path, or a value that does not parse or is out of range, leaves the
     * default and returns false.
     */
    public boolean set(String path, String text) {
        ConfigValue<?> value = values.get(path);
        return value != null && value.load(text.trim());
    }

    public static class Builder {
        private final List<String> sections = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder comment(String... lines) {
            return this;
        }

        public Builder push(String path) {
            sections.add(path);
            return this;
        }

        public Builder pop() {
            if (sections.isEmpty()) throw new IllegalStateException("pop() without push()");
            sections.remove(sections.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            List<String> full = new ArrayList<>(sections);
            full.add(path);
            values.put(String.join(".", full), value);
            return value;
        }

        public ModConfigSpec build() {
            if (!sections.isEmpty()) throw new IllegalStateException("push() without pop(): " + sections);
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** The loaded value, or the default until one is loaded. */
        @Override
        public T get() {
            return value != null ? value : defaultValue;
        }

        /** Changes the value while the game runs (the game also writes it back to the file). */
        public void set(T value) {
            this.value = value;
        }

        /** The parsed value, or null when the text is not valid for this entry. */
        abstract T parse(String text);

        boolean load(String text) {
            T parsed = parse(text);
            if (parsed != null) value = parsed;
            return parsed != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        @Override
        Boolean parse(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String text) {
            try {
                int v = Integer.parseInt(text.replace("_", ""));
                return v < min || v > max ? null : v;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
