/*
 * Loads and saves the JSON files behind the profile store with Gson. readObject turns a missing,
 * unreadable or non-object file into an empty result. A file with bad content is moved aside so
 * the next save cannot overwrite it. writeAtomically writes through a temporary file in the same
 * folder, so the target holds either its old or its new content, never a partial write.
 */
package dev.bralero.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Clock;
import java.util.Optional;

/** Reading and writing the JSON-object files of {@link ConfigStore}. */
final class JsonFiles {

    private static final System.Logger LOGGER = System.getLogger("BraleRo/Config");

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Utility holder; not instantiable. */
    private JsonFiles() {
    }

    /**
     * Reads a file holding a JSON object. A file that holds anything else is
     * moved aside as {@code <name>.corrupt-<millis>}, so that the next save
     * cannot overwrite what the user had, and read as empty.
     *
     * @param file the file to read
     * @param clock gives the millis in the name of a moved-aside file
     * @return the object, or empty when the file is missing or unusable
     */
    static Optional<JsonObject> readObject(Path file, Clock clock) {
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try {
            var json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                return Optional.of(json.getAsJsonObject());
            }
        } catch (IOException e) {
            // An I/O failure leaves the file where it is, since its content may be fine. Only
            // content that is not a JSON object is moved aside.
            LOGGER.log(System.Logger.Level.WARNING, "Could not read " + file, e);
            return Optional.empty();
        } catch (JsonParseException e) {
            // Falls through to moving the file aside, like valid JSON that is not an object.
        }
        // For example, default.json read when clock.millis() is 12345 becomes
        // default.json.corrupt-12345 in the same folder.
        var aside = file.resolveSibling(file.getFileName() + ".corrupt-" + clock.millis());
        LOGGER.log(System.Logger.Level.WARNING, file + " is not a JSON object; moving it to " + aside);
        try {
            // A failed move is only logged; the file stays in place and empty is still returned.
            Files.move(file, aside);
        } catch (IOException e) {
            LOGGER.log(System.Logger.Level.ERROR, "Could not move " + file + " aside", e);
        }
        return Optional.empty();
    }

    /**
     * Writes pretty-printed UTF-8 JSON to a temporary file beside the target,
     * then moves it over the target atomically.
     *
     * @param file the destination; missing parent folders are created
     * @param json the JSON to write
     * @throws IOException when the write or the move fails
     */
    static void writeAtomically(Path file, JsonObject json) throws IOException {
        Files.createDirectories(file.getParent());
        // The temp file sits in the target's own folder, so the move below stays on one file
        // system as ATOMIC_MOVE requires. Its name starts with the target's file name.
        var temp = Files.createTempFile(file.getParent(), file.getFileName().toString(), ".tmp");
        try {
            Files.writeString(temp, GSON.toJson(json), StandardCharsets.UTF_8);
            Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temp path no longer exists and this does nothing. After
            // a failed write or move it removes the leftover temp file.
            Files.deleteIfExists(temp);
        }
    }
}
