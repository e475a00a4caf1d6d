/*
 * Holds one setting's current value and its default, and tells listeners of each real change.
 * Every write, whether from set, from loading JSON or from reset, goes through coerce. Subclasses
 * therefore decide in one place which values are stored and how they are normalised. parse and
 * toJson map the value to and from its JSON form.
 */
package dev.bralero.core.setting;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A named, persisted value of a module. Subclasses decide which values are
 * valid ({@link #coerce}) and how the value is stored as JSON.
 *
 * @param <T> the value type
 */
public abstract class Setting<T> {

    private final String id;
    private final String name;
    private final String description;
    private final T defaultValue;
    /**
     * Run in the order they were added; Module.setting adds one that forwards to the module's own
     * listeners.
     */
    private final List<Consumer<T>> listeners = new ArrayList<>();
    private T value;

    protected Setting(String id, String name, String description, T defaultValue) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String description() {
        return description;
    }

    public T get() {
        return value;
    }

    /**
     * Stores a value after passing it through {@link #coerce}; listeners hear
     * of it only when the stored value really changes.
     *
     * @return whether the value was accepted; a refused value leaves the old one
     */
    public boolean set(T candidate) {
        T accepted = coerce(candidate);
        if (accepted == null) {
            return false;
        }
        // The comparison uses the coerced value, so a candidate that snaps to the current one
        // counts as accepted but notifies no one. For example, 8.2 on a grid of 1 while 8.0 is
        // held.
        if (!accepted.equals(value)) {
            value = accepted;
            // Listeners run after the value is stored, so a get inside them already returns the
            // new value.
            listeners.forEach(listener -> listener.accept(accepted));
        }
        return true;
    }

    /**
     * Loads a stored JSON value.
     *
     * @return false, leaving the value unchanged, when the JSON is not a valid value
     */
    public boolean load(JsonElement json) {
        T parsed = parse(json);
        // A value that parses but that coerce then refuses also gives false. A value equal to the
        // current one gives true.
        return parsed != null && set(parsed);
    }

    /** Returns to the default value, notifying listeners like any other change. */
    public void reset() {
        set(defaultValue);
    }

    /** Adds a listener that receives every new value. */
    public void onChange(Consumer<T> listener) {
        listeners.add(listener);
    }

    /** Returns the value to store for a candidate, or {@code null} to refuse it. */
    protected abstract T coerce(T candidate);

    /** Reads a value from JSON, or returns {@code null} when the JSON holds none. */
    protected abstract T parse(JsonElement json);

    public abstract JsonElement toJson();
}
