/*
 * Keeps the modules in registration order and funnels every change of any module into one list of
 * registry-wide listeners.
 */
package dev.bralero.core.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Every module of the client, in registration order. */
public final class ModuleRegistry {

    private final List<Module> modules = new ArrayList<>();
    private final List<Runnable> listeners = new ArrayList<>();

    /**
     * Duplicates are not checked; a module passed twice appears twice.
     */
    public void register(Module module) {
        modules.add(module);
        // Forwards through the list, so listeners added later hear of this module too.
        module.onChange(() -> listeners.forEach(Runnable::run));
    }

    public List<Module> all() {
        return Collections.unmodifiableList(modules);
    }

    /** Adds a listener run on every change of every module. */
    public void onAnyChange(Runnable listener) {
        listeners.add(listener);
    }
}
