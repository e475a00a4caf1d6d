/*
 * Looks up a ClientCore module, or one of its settings, by id for tests, throwing
 * NoSuchElementException when none matches.
 */
package dev.bralero.core;

import dev.bralero.core.module.Module;
import dev.bralero.core.setting.Setting;

/** Finds the modules that {@link ClientCore} creates, and their settings, by id. */
public final class TestModules {

    private TestModules() {
    }

    public static Module module(ClientCore core, String id) {
        return core.registry().all().stream().filter(module -> module.id().equals(id)).findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    public static <S extends Setting<?>> S setting(Module module, String id) {
        // The cast is unchecked, so asking for the wrong setting type fails only where the result
        // is used, with a ClassCastException.
        return (S) module.settings().stream().filter(setting -> setting.id().equals(id)).findFirst().orElseThrow();
    }
}
