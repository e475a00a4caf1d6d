/*
 * Holds one feature's enabled flag, keybind and ordered settings, and runs its listeners whenever
 * any of them changes. Subclasses declare settings through setting(), which wires each setting's
 * changes into the same listener list. They react to switching by overriding onEnable and
 * onDisable. ModuleRegistry subscribes here to forward every module's changes.
 */
package dev.bralero.core.module;

import dev.bralero.core.setting.Keybind;
import dev.bralero.core.setting.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A feature the player can switch on and off, bind to a key and configure
 * through its settings.
 */
public abstract class Module {

    private final String id;
    private final String name;
    private final String description;
    /** In the order they were added; that is the order they are shown and saved in. */
    private final List<Setting<?>> settings = new ArrayList<>();
    /**
     * Run by changed() for enable-state, keybind and setting changes alike; listeners are not told
     * which one changed.
     */
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean enabled;
    private int keybind = Keybind.NONE;

    protected Module(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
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

    public boolean isEnabled() {
        return enabled;
    }

    /** Switches the module, calling {@link #onEnable} or {@link #onDisable} when the state changes. */
    public void setEnabled(boolean enabled) {
        // Setting the current state again is a no-op: no hook runs and no listener hears of it.
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
        // Listeners run only after the hook, so they see its effects.
        changed();
    }

    public void toggle() {
        setEnabled(!enabled);
    }

    public int keybind() {
        return keybind;
    }

    /** Binds a key; a code that {@link Keybind#isValid} refuses leaves the keybind unchanged. */
    public void setKeybind(int keyCode) {
        // Rebinding to the key already held changes nothing and notifies no one.
        if (Keybind.isValid(keyCode) && keyCode != keybind) {
            keybind = keyCode;
            changed();
        }
    }

    public List<Setting<?>> settings() {
        return Collections.unmodifiableList(settings);
    }

    /** Disables the module, unbinds its key and resets every setting. */
    public void resetToDefaults() {
        // Each step notifies on its own, so one reset may run the listeners several times, once
        // per value that actually changed.
        setEnabled(false);
        setKeybind(Keybind.NONE);
        settings.forEach(Setting::reset);
    }

    /** Adds a listener run on every change of enabled state, keybind or any setting. */
    public void onChange(Runnable listener) {
        listeners.add(listener);
    }

    /** Adds a setting to this module; returns it so that fields can be initialized with it. */
    protected <S extends Setting<?>> S setting(S setting) {
        settings.add(setting);
        // The module's listeners ignore the new value; they are only told that something changed.
        setting.onChange(value -> changed());
        return setting;
    }

    protected void onEnable() {
    }

    protected void onDisable() {
    }

    private void changed() {
        listeners.forEach(Runnable::run);
    }
}
