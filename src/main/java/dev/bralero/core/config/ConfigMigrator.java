package dev.bralero.core.config;

import com.google.gson.JsonObject;

/**
 * Brings a profile written in an older format up to
 * {@link #CURRENT_VERSION}, one step at a time.
 *
 * <p>To change the format:
 * <ol>
 * <li>increment {@link #CURRENT_VERSION};</li>
 * <li>add a {@code fromVN} step that turns version {@code N} into {@code N+1}:
 *     take the already migrated {@code N} object, adjust only what changed,
 *     add {@code schemaVersion}, and return the result.</li>
 * </ol>
 */
public final class ConfigMigrator {

    /** Latest profile format version. */
    public static final int CURRENT_VERSION = 1;

    /** Key holding the version a profile was written with. Absent means 0. */
    static final String VERSION_KEY = "schemaVersion";

    /** Utility holder; not instantiable. */
    private ConfigMigrator() {
    }

    /**
     * Reads the schema version a profile declares.
     *
     * @param json the profile
     * @return the version, or 0 for profiles that predate versioning
     */
    public static int versionOf(JsonObject json) {
        var version = json.get(VERSION_KEY);
        // A version that is missing, a string or any other non-number counts as 0. For example,
        // "schemaVersion": "1" is migrated as version 0.
        return version != null && version.isJsonPrimitive() && version.getAsJsonPrimitive().isNumber()
                ? version.getAsInt() : 0;
    }

    /**
     * Migrates a profile to {@link #CURRENT_VERSION}. The input is not
     * modified.
     *
     * @param json a profile, current or older
     * @return a profile at {@link #CURRENT_VERSION}
     * @throws IllegalStateException when no migration step leads from the declared version
     */
    public static JsonObject migrate(JsonObject json) {
        // The steps below work on this copy, so the caller's object is never changed.
        var result = json.deepCopy();
        var version = versionOf(result);
        // The version is read back from each step's output, so every step must write a higher
        // version or this loop never ends. A version above the current one skips the loop and is
        // returned as is.
        while (version < CURRENT_VERSION) {
            result = switch (version) {
                case 0 -> fromV0(result);
                default -> throw new IllegalStateException("No migration from version " + version);
            };
            version = versionOf(result);
        }
        return result;
    }

    /**
     * Version 0 keeps the module objects at the top level, without a versioned
     * envelope, and may store a module's keybind under {@code key}. Non-object
     * entries are dropped, the modules are wrapped under {@code modules}, and
     * {@code key} becomes {@code keybind} unless that is already present.
     */
    private static JsonObject fromV0(JsonObject v0) {
        var modules = new JsonObject();
        for (var entry : v0.entrySet()) {
            // Every top-level object is treated as a module. A version-0 file holding {"modules":
            // {...}} ends up with a module named "modules".
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            var module = entry.getValue().getAsJsonObject().deepCopy();
            // When both keys are present, key is left in place, and only keybind is read when the
            // profile is applied.
            if (module.has("key") && !module.has("keybind")) {
                module.add("keybind", module.remove("key"));
            }
            modules.add(entry.getKey(), module);
        }
        var version1 = new JsonObject();
        version1.addProperty(VERSION_KEY, 1);
        version1.add("modules", modules);
        return version1;
    }
}
