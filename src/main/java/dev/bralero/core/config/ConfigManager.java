package dev.bralero.core.config;

import dev.bralero.core.module.ModuleRegistry;

import java.util.List;

/**
 * Owns the active profile: what it is called, loading it into the running
 * modules, saving it back, and switching between profiles.
 *
 * <p>It is the single coordinator between {@link ModuleRegistry} (runtime
 * state) and {@link ConfigStore} (files).
 */
public final class ConfigManager implements PersistentStore {

    private static final System.Logger LOGGER = System.getLogger("BraleRo/Config");

    /** The modules whose state this manages. */
    private final ModuleRegistry registry;

    /** Where profiles are read from and written to. */
    private final ConfigStore store;

    /** The profile whose state is currently loaded into the modules. */
    private String activeProfile = ConfigStore.DEFAULT_PROFILE;

    /** Whether module state has changed since the last successful save. */
    private volatile boolean dirty;

    /**
     * Whether a profile is currently being applied. Module change notifications
     * raised while applying describe the load itself, not a user edit, so they
     * must not leave the manager dirty.
     */
    private boolean applying;

    /**
     * Wires the manager to the modules and store.
     *
     * @param registry the modules being managed
     * @param store the file store to read and write profiles through
     */
    public ConfigManager(ModuleRegistry registry, ConfigStore store) {
        this.registry = registry;
        this.store = store;
        // Every module change marks the profile dirty, except changes raised while a profile is
        // being applied or reset.
        registry.onAnyChange(() -> {
            if (!applying) {
                dirty = true;
            }
        });
    }

    /**
     * Loads the profile the client last used, falling back to {@code default}
     * when there is none or the named profile no longer exists.
     *
     * @return what was loaded
     */
    public LoadResult loadActive() {
        // A recorded name whose file is gone falls back to the default profile, the same as when
        // no name is recorded at all.
        var name = store.readActiveProfile()
                .filter(store::profileExists)
                .orElse(ConfigStore.DEFAULT_PROFILE);
        return load(name);
    }

    /**
     * Loads a named profile into the modules, falling back to module defaults
     * when it does not exist, then marks the result dirty so it is written
     * out — which also creates a missing {@code default}.
     *
     * @param name the profile to load
     * @return what was loaded, and any problems found in the stored data
     * @throws IllegalArgumentException when the name is not a valid profile name
     */
    public LoadResult load(String name) {
        if (!ConfigStore.isValidProfileName(name)) {
            throw new IllegalArgumentException("Invalid profile name: " + name);
        }
        var stored = store.readProfile(name);
        List<String> problems;
        // Set for the whole apply so that the resets and loaded values do not count as user edits.
        // The finally block clears it even when apply throws.
        applying = true;
        try {
            // A missing profile is applied as an empty object. That migrates to version 1 with an
            // empty module section, so every module ends at its defaults and no problems are
            // reported.
            problems = ProfileCodec.apply(registry, stored.orElseGet(com.google.gson.JsonObject::new));
        } finally {
            applying = false;
        }
        // The name changes only after apply returns. An exception from apply leaves the previous
        // name active.
        activeProfile = name;
        boolean usedDefaults = stored.isEmpty();
        if (!problems.isEmpty() && stored.isPresent()) {
            LOGGER.log(System.Logger.Level.WARNING, "Profile " + name + " had problems: " + problems);
        }
        // The loaded state is always written back. That creates a missing profile file, rewrites
        // an older format at the current version, and records this profile in client.json.
        markDirty();
        saveIfDirty();
        // Problems are reported only for stored data. A profile built from defaults always returns
        // an empty list.
        return new LoadResult(name, usedDefaults, stored.isPresent() ? problems : List.of());
    }

    /**
     * Returns the profile whose state is currently loaded into the modules.
     *
     * @return the active profile name
     */
    public String activeProfile() {
        return activeProfile;
    }

    /**
     * Returns the names of every saved profile, always including the active one
     * even if it has never been written to disk yet.
     *
     * @return the stored profile names sorted case-insensitively, followed by
     *         the active one when it is not among them
     */
    public List<String> profiles() {
        try {
            var names = store.listProfiles();
            // The stored names are already sorted, so an unsaved active profile is appended at the
            // end, outside the sort order.
            if (!names.contains(activeProfile)) {
                names.add(activeProfile);
            }
            return names;
        } catch (java.io.IOException e) {
            LOGGER.log(System.Logger.Level.WARNING, "Could not list profiles", e);
            // An unreadable directory still shows the profile that is known to exist.
            return List.of(activeProfile);
        }
    }

    /**
     * Creates a new profile from the active state and switches to it, so the
     * two start identical.
     *
     * @param name the new profile's name
     * @throws IllegalArgumentException when the name is not a valid profile name
     * @throws IllegalStateException when a profile with that name already exists
     * @throws java.io.IOException when writing the profile fails
     */
    public void createProfile(String name) throws java.io.IOException {
        if (!ConfigStore.isValidProfileName(name)) {
            throw new IllegalArgumentException("Invalid profile name: " + name);
        }
        if (store.profileExists(name)) {
            throw new IllegalStateException("Profile already exists: " + name);
        }
        // The current profile's pending edits are saved under its old name first. If that save
        // fails, dirty stays set and those edits go into the new profile instead.
        saveIfDirty();
        // Only the name changes; the modules keep their state, so the new profile is written as a
        // copy of it.
        var previous = activeProfile;
        activeProfile = name;
        markDirty();
        if (!saveIfDirty()) {
            activeProfile = previous; // nothing written under the new name: keep the old one active
            throw new java.io.IOException("Could not write profile " + name);
        }
    }

    /**
     * Renames a profile. Renaming the active profile also renames it in memory;
     * the new file is written before the old one is deleted.
     *
     * @param from the current name
     * @param to the new name
     * @throws IllegalStateException when a profile named {@code to} already exists
     * @throws java.io.IOException when writing or deleting a file fails
     */
    public synchronized void renameProfile(String from, String to) throws java.io.IOException {
        if (!ConfigStore.isValidProfileName(from) || !ConfigStore.isValidProfileName(to)) {
            throw new IllegalArgumentException("Invalid profile name: " + from + " -> " + to);
        }
        // Without this, an existing profile would fail the existence check below, and a missing
        // one could be written and then deleted.
        if (from.equals(to)) {
            return;
        }
        if (store.profileExists(to)) {
            throw new IllegalStateException("Profile already exists: " + to);
        }
        // The active profile is written from memory under the new name. That write also records
        // the new name in client.json.
        if (from.equals(activeProfile)) {
            activeProfile = to;
            markDirty();
            if (!saveIfDirty()) {
                activeProfile = from; // unchanged on disk: leave the in-memory state matching it
                throw new java.io.IOException("Could not write profile " + to);
            }
        } else {
            var stored = store.readProfile(from).orElseThrow(
                    () -> new IllegalStateException("Profile not found: " + from));
            store.writeProfile(to, stored);
        }
        // If this delete fails, both files remain and neither profile is lost.
        store.deleteProfile(from); // after the destination is on disk
    }

    /**
     * Copies a profile under a new name.
     *
     * @param from the profile to copy
     * @param to the copy's name
     * @throws IllegalStateException when a profile named {@code to} already exists
     * @throws java.io.IOException when writing fails
     */
    public synchronized void duplicateProfile(String from, String to) throws java.io.IOException {
        if (!ConfigStore.isValidProfileName(from) || !ConfigStore.isValidProfileName(to)) {
            throw new IllegalArgumentException("Invalid profile name: " + from + " -> " + to);
        }
        if (store.profileExists(to)) {
            throw new IllegalStateException("Profile already exists: " + to);
        }
        if (from.equals(activeProfile)) {
            // Copy the current module state, unsaved edits included.
            store.writeProfile(to, ProfileCodec.encode(registry));
        } else {
            store.writeProfile(to, store.readProfile(from).orElseThrow(
                    () -> new IllegalStateException("Profile not found: " + from)));
        }
    }

    /**
     * Saves the active profile and then loads another one.
     *
     * @param name the profile to switch to
     * @return what was loaded
     * @throws IllegalArgumentException when the name is not a valid profile name
     * @throws java.io.IOException when the unsaved edits cannot be written; the active profile stays loaded
     */
    public LoadResult switchProfile(String name) throws java.io.IOException {
        // Unsaved edits must reach disk before load resets every module.
        if (dirty && !saveIfDirty()) {
            throw new java.io.IOException("Could not save profile " + activeProfile);
        }
        return load(name);
    }

    /**
     * Deletes a profile from disk. The active profile is kept: deleting it
     * would leave nothing to save into.
     *
     * @param name the profile to delete
     * @return whether a file was removed
     * @throws IllegalStateException when asked to delete the active profile
     * @throws java.io.IOException when the file cannot be deleted
     */
    public boolean deleteProfile(String name) throws java.io.IOException {
        // The active profile would be written again by the next save anyway.
        if (name.equals(activeProfile)) {
            throw new IllegalStateException("Cannot delete the active profile");
        }
        return store.deleteProfile(name);
    }

    /** Resets every module to its defaults and persists the result. */
    public void resetActiveProfile() {
        // The per-module resets would each mark the profile dirty. They are suppressed here, and
        // the result is marked dirty once below.
        applying = true;
        try {
            registry.all().forEach(module -> module.resetToDefaults());
        } finally {
            applying = false;
        }
        markDirty();
        saveIfDirty();
    }

    /**
     * Writes a profile as a uniquely named JSON file under {@code exports/}.
     * The active profile is exported from the modules rather than the file on
     * disk, so unsaved changes are included.
     *
     * @param name the profile to export
     * @return the path of the written export file
     * @throws IllegalStateException when the profile does not exist
     * @throws java.io.IOException when writing fails
     */
    public synchronized java.nio.file.Path exportProfile(String name) throws java.io.IOException {
        if (!ConfigStore.isValidProfileName(name)) {
            throw new IllegalArgumentException("Invalid profile name: " + name);
        }
        var json = name.equals(activeProfile)
                ? ProfileCodec.encode(registry)
                : store.readProfile(name).orElseThrow(
                        () -> new IllegalStateException("Profile not found: " + name));
        return store.exportProfile(name, json);
    }

    /**
     * Whether module state has changed since the last successful save.
     *
     * @return {@code true} when there are unsaved changes
     */
    public boolean isDirty() {
        return dirty;
    }

    /** Flags the active profile for saving. */
    public void markDirty() {
        dirty = true;
    }

    /**
     * Writes the active profile to disk when it has changed. A disk error is
     * logged and the dirty flag kept, so a later call tries again.
     *
     * @return whether a write actually happened
     */
    public synchronized boolean saveIfDirty() {
        if (!dirty) {
            return false;
        }
        try {
            // The profile file is written before client.json. If the profile write fails,
            // client.json is left pointing at the previous name.
            store.writeProfile(activeProfile, ProfileCodec.encode(registry));
            store.writeActiveProfile(activeProfile);
            // Cleared only after both writes succeed. A failure keeps the flag set, so the next
            // call writes both files again.
            dirty = false;
            return true;
        } catch (java.io.IOException | RuntimeException e) {
            LOGGER.log(System.Logger.Level.ERROR, "Could not save profile " + activeProfile, e);
            return false;
        }
    }

    /**
     * What {@link #load} found on disk.
     *
     * @param profile the profile that is now loaded
     * @param usedDefaults {@code true} when the profile did not exist and modules were reset to defaults
     * @param problems values in the stored data that could not be applied
     */
    public record LoadResult(String profile, boolean usedDefaults, List<String> problems) {
    }
}
