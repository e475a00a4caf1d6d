package dev.bralero.core.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.bralero.core.module.ModuleRegistry;
import dev.bralero.core.setting.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves module runtime state to and from the profile JSON format.
 *
 * <p>Older versions of the format are read through {@link ConfigMigrator};
 * bump {@link ConfigMigrator#CURRENT_VERSION} and add a migration step
 * whenever it changes.
 *
 * <p>Stateless; every method is static.
 */
public final class ProfileCodec {

    /** Utility holder; not instantiable. */
    private ProfileCodec() {
    }

    /**
     * Encodes the current state of every module in the registry.
     *
     * @param registry the modules to encode
     * @return a JSON object containing the enabled flag, keybind and settings of each module
     */
    public static JsonObject encode(ModuleRegistry registry) {
        var modules = new JsonObject();
        for (var module : registry.all()) {
            var entry = new JsonObject();
            entry.addProperty("enabled", module.isEnabled());
            entry.addProperty("keybind", module.keybind());
            var settings = new JsonObject();
            for (Setting<?> setting : module.settings()) {
                // Settings are keyed by id, so a later setting with the same id replaces the
                // earlier one in the output.
                settings.add(setting.id(), setting.toJson());
            }
            entry.add("settings", settings);
            // Modules are keyed by id in the same way, so a duplicate module id keeps only the
            // last module's entry.
            modules.add(module.id(), entry);
        }
        var root = new JsonObject();
        root.addProperty(ConfigMigrator.VERSION_KEY, ConfigMigrator.CURRENT_VERSION);
        root.add("modules", modules);
        return root;
    }

    /**
     * Applies a stored profile onto the registry.
     *
     * <p>Every module is first reset to its defaults, then the stored values
     * are loaded. That makes a brand new profile identical to a fresh install
     * and keeps switching profiles from leaking state between them.
     *
     * <p>Bad values are skipped, not fatal: a hand-edited file with one typo
     * must not take the rest of the profile down with it.
     *
     * @param registry the modules to configure
     * @param stored a profile JSON in any supported format version
     * @return what could not be applied, one human-readable line per problem
     */
    public static List<String> apply(ModuleRegistry registry, JsonObject stored) {
        var problems = new ArrayList<String>();
        // Migration runs first, so everything below reads only the current layout.
        var root = ConfigMigrator.migrate(stored);
        var modulesElement = root.get("modules");
        var modules = modulesElement != null && modulesElement.isJsonObject()
                ? modulesElement.getAsJsonObject()
                : new JsonObject();
        // A missing module section is reported once, and every module is still reset to its
        // defaults below.
        if (modulesElement == null || !modulesElement.isJsonObject()) {
            problems.add("Profile has no module section");
        }
        for (var module : registry.all()) {
            // The reset happens before the entry lookup, so a module absent from the file still
            // ends at its defaults.
            module.resetToDefaults();
            JsonElement entryElement = modules.get(module.id());
            if (entryElement == null) {
                continue; // no stored state: keep its defaults
            }
            if (!entryElement.isJsonObject()) {
                problems.add(module.id() + ": entry is not an object");
                continue;
            }
            applyModule(module, entryElement.getAsJsonObject(), problems);
        }
        return problems;
    }

    /**
     * Applies one module's stored entry.
     *
     * @param module the module to configure
     * @param entry the module's object from the profile
     * @param problems the accumulator for non-fatal problems
     */
    private static void applyModule(dev.bralero.core.module.Module module, JsonObject entry, List<String> problems) {
        var settingsElement = entry.get("settings");
        // A missing or non-object settings section is skipped without a problem. Stored settings
        // with no matching id are ignored.
        if (settingsElement != null && settingsElement.isJsonObject()) {
            var settings = settingsElement.getAsJsonObject();
            for (Setting<?> setting : module.settings()) {
                JsonElement value = settings.get(setting.id());
                if (value != null && !setting.load(value)) {
                    problems.add(module.id() + "." + setting.id() + ": invalid value " + value);
                }
            }
        }
        JsonElement keybind = entry.get("keybind");
        if (keybind != null) {
            // Any JSON number is accepted, and getAsInt truncates it, so 3.7 loads as 3.
            if (keybind.isJsonPrimitive() && keybind.getAsJsonPrimitive().isNumber()) {
                module.setKeybind(keybind.getAsInt());
            } else {
                problems.add(module.id() + ".keybind: invalid value " + keybind);
            }
        }
        // Applied after the settings and keybind, so a module is enabled with its stored values
        // already in place.
        JsonElement enabled = entry.get("enabled");
        if (enabled != null) {
            if (enabled.isJsonPrimitive() && enabled.getAsJsonPrimitive().isBoolean()) {
                module.setEnabled(enabled.getAsBoolean());
            } else {
                problems.add(module.id() + ".enabled: invalid value " + enabled);
            }
        }
    }
}
