package dev.bralero.core.config;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Where profiles live on disk.
 *
 * <p>Layout under the root directory:
 * <ul>
 * <li>{@code profiles/<name>.json} — per-profile module state</li>
 * <li>{@code client.json} — global state, currently which profile to start</li>
 * <li>{@code exports/<name>-<uuid>.json} — ad-hoc exports</li>
 * </ul>
 *
 * <p>The store reads and writes what it is given; it does not touch the
 * {@link dev.bralero.core.module.ModuleRegistry}. Applying a profile to
 * the running modules is {@link ProfileCodec}'s job, saving them is
 * {@link ConfigManager}'s.
 */
public final class ConfigStore {

    /** The profile used until the user creates or selects another one. */
    public static final String DEFAULT_PROFILE = "default";

    /** Letters, digits, {@code _} and {@code -}: a single path segment on every OS. */
    private static final Pattern PROFILE_NAME = Pattern.compile("[A-Za-z0-9_-]{1,32}");

    /** Base directory; fixed at construction, every other path derives from it. */
    private final Path root;

    /** {@code profiles/} under the root. */
    private final Path profiles;

    /** Handed to {@link JsonFiles} when reading files. */
    private final Clock clock;

    /**
     * Creates a store rooted at a directory.
     *
     * @param root the directory that holds {@code profiles/}, {@code exports/}
     *             and {@code client.json}; nothing is created until the first write
     */
    public ConfigStore(Path root) {
        // The default store uses the system clock in UTC.
        this(root, Clock.systemUTC());
    }

    /**
     * Creates a store with an injected clock.
     *
     * @param root the store's base directory
     * @param clock handed to {@link JsonFiles} when reading files
     */
    ConfigStore(Path root, Clock clock) {
        this.root = root;
        this.profiles = root.resolve("profiles");
        this.clock = clock;
    }

    /**
     * Checks whether a string is safe to use as a profile name.
     *
     * @param name the candidate profile name; may be {@code null}
     * @return {@code true} when the name is 1-32 letters, digits, {@code _} or
     *         {@code -} — a single path segment on every OS
     */
    public static boolean isValidProfileName(String name) {
        // matches() checks the whole string. An empty name, a 33-character name, or a name
        // containing a dot or slash is rejected.
        return name != null && PROFILE_NAME.matcher(name).matches();
    }

    /**
     * Returns the directory the store is rooted at.
     *
     * @return the base directory passed to the constructor
     */
    public Path root() {
        return root;
    }

    /**
     * Lists the names of every profile stored on disk, sorted case-insensitively.
     * Files with invalid names (hand-edited leftovers, for example) are skipped.
     *
     * @return the profile names; empty when nothing has been saved yet
     * @throws IOException when {@code profiles/} exists but cannot be read
     */
    public List<String> listProfiles() throws IOException {
        var names = new ArrayList<String>();
        // A missing directory means nothing has been saved yet, so an empty list is returned
        // instead of an exception.
        if (!Files.isDirectory(profiles)) {
            return names;
        }
        try (var stream = Files.newDirectoryStream(profiles, "*.json")) {
            for (var path : stream) {
                var file = path.getFileName().toString();
                // Strips the extension, so "pvp.json" becomes "pvp". A file named ".json" yields
                // an empty name, which fails the check below.
                var name = file.substring(0, file.length() - ".json".length());
                if (isValidProfileName(name)) {
                    names.add(name);
                }
            }
        }
        // For example, "Beta" and "alpha" sort as alpha, Beta. The list is returned mutable, and
        // ConfigManager.profiles appends to it.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Checks whether a profile with the given name has been saved.
     *
     * @param name the profile name
     * @return {@code true} when its file exists
     */
    public boolean profileExists(String name) {
        // An invalid name returns false instead of throwing, because it can never name a stored
        // file.
        return isValidProfileName(name) && Files.isRegularFile(profilePath(name));
    }

    /**
     * Reads a profile's stored JSON. A profile written in an older format is
     * returned in that older version; {@link ConfigMigrator} brings it forward.
     *
     * @param name the profile name
     * @return the stored profile, or empty when {@link JsonFiles} yields none
     * @throws IllegalArgumentException when the name is not a valid profile name
     */
    public Optional<JsonObject> readProfile(String name) {
        return readObject(profilePath(requireName(name)));
    }

    /**
     * Creates or replaces a profile, written atomically.
     *
     * @param name the profile name
     * @param json the profile JSON to store
     * @throws IOException when the write fails
     * @throws IllegalArgumentException when the name is not a valid profile name
     */
    public void writeProfile(String name, JsonObject json) throws IOException {
        writeAtomically(profilePath(requireName(name)), json);
    }

    /**
     * Deletes a profile's file, if it exists.
     *
     * @param name the profile name
     * @return {@code true} when a file was removed
     * @throws IOException when the file cannot be deleted
     * @throws IllegalArgumentException when the name is not a valid profile name
     */
    public boolean deleteProfile(String name) throws IOException {
        return Files.deleteIfExists(profilePath(requireName(name)));
    }

    /**
     * Reads which profile the client last used.
     *
     * @return the active profile, or empty when nothing is recorded or the
     *         recorded value is not a valid profile name
     */
    public Optional<String> readActiveProfile() {
        // An absent key, a non-string value or an invalid name all give an empty result. The
        // caller then falls back to the default profile.
        return readObject(root.resolve("client.json"))
                .map(json -> json.get("activeProfile"))
                .filter(element -> element.isJsonPrimitive() && element.getAsJsonPrimitive().isString())
                .map(element -> element.getAsString())
                .filter(ConfigStore::isValidProfileName);
    }

    /**
     * Records which profile the client should start with.
     *
     * @param name the profile name
     * @throws IOException when the write fails
     * @throws IllegalArgumentException when the name is not a valid profile name
     */
    public void writeActiveProfile(String name) throws IOException {
        var json = new JsonObject();
        // The version key is written for consistency with profile files; readActiveProfile does
        // not read it.
        json.addProperty(ConfigMigrator.VERSION_KEY, ConfigMigrator.CURRENT_VERSION);
        json.addProperty("activeProfile", requireName(name));
        writeAtomically(root.resolve("client.json"), json);
    }

    /**
     * Writes a profile as a standalone JSON file with a random unique name
     * under {@code exports/}.
     *
     * @param name the profile name, used as the file-name prefix
     * @param json the profile JSON to export
     * @return the path of the written export
     * @throws IOException when the write fails
     * @throws IllegalArgumentException when the name is not a valid profile name
     */
    public Path exportProfile(String name, JsonObject json) throws IOException {
        // The name becomes part of a file name, so it is checked before any path is built. The
        // random UUID keeps repeated exports of one profile from overwriting each other.
        requireName(name);
        Path target = root.resolve("exports")
                .resolve(name + "-" + java.util.UUID.randomUUID() + ".json");
        JsonFiles.writeAtomically(target, json);
        return target;
    }

    /**
     * Resolves a profile name to its file. Callers validate the name first so
     * a crafted name cannot escape {@code profiles/}.
     *
     * @param name the profile name
     * @return the {@code profiles/<name>.json} path
     */
    private Path profilePath(String name) {
        // Only valid names reach here, so the result stays a direct child of profiles/.
        return profiles.resolve(name + ".json");
    }

    /**
     * Rejects a profile name that would escape the profiles folder.
     *
     * @param name the candidate profile name
     * @return the name, unchanged, when valid
     * @throws IllegalArgumentException when the name is not a valid profile name
     */
    private static String requireName(String name) {
        if (!isValidProfileName(name)) {
            throw new IllegalArgumentException("Invalid profile name: " + name);
        }
        // Returning the name lets callers validate and use it in a single expression.
        return name;
    }

    /**
     * Reads a JSON-object file through {@link JsonFiles}.
     *
     * @param file the file to read
     * @return the parsed object, or empty when {@link JsonFiles} yields none
     */
    private Optional<JsonObject> readObject(Path file) {
        return JsonFiles.readObject(file, clock);
    }

    /**
     * Writes {@code json} to {@code file} atomically through {@link JsonFiles}.
     *
     * @param file the destination file
     * @param json the JSON to serialize
     * @throws IOException when the write fails
     */
    private static void writeAtomically(Path file, JsonObject json) throws IOException {
        JsonFiles.writeAtomically(file, json);
    }
}
