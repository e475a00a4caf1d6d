package dev.bralero.core.setting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * Ordered list of unique, validated string entries with a size limit.
 */
public final class StringListSetting extends Setting<List<String>> {

    /** Registry the list's IDs belong to. */
    public enum Registry { NONE, BLOCK, ITEM, ENTITY }

    /**
     * A lower-case namespace, a colon, then a path that may also contain slashes;
     * "Minecraft:stone" or an ID without a colon fails.
     */
    private static final Predicate<String> NAMESPACED_ID =
            value -> value.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");

    private final int maxEntries;
    private final int maxEntryLength;
    private final Predicate<String> validator;
    /**
     * The registry only labels the entries; validation is the same for every registry.
     */
    private Registry registry = Registry.NONE;

    public StringListSetting(String id, String name, String description, List<String> defaults,
                             int maxEntries, int maxEntryLength, Predicate<String> validator) {
        // Defaults pass through the same normalization, so an invalid default throws
        // IllegalArgumentException at construction.
        super(id, name, description, normalize(defaults, maxEntries, maxEntryLength, validator));
        this.maxEntries = maxEntries;
        this.maxEntryLength = maxEntryLength;
        this.validator = validator;
    }

    /** Creates a block-ID list marked with the block registry. */
    public static StringListSetting blockIds(String id, String name, List<String> defaults) {
        return new StringListSetting(id, name,
                "Block-IDs mit Namensraum, durch Kommas getrennt, z. B. minecraft:diamond_ore. "
                        + "Leere Liste sucht nichts.",
                defaults, 64, 128, NAMESPACED_ID).registry(Registry.BLOCK);
    }

    public static StringListSetting itemIds(String id, String name, String description,
                                            List<String> defaults) {
        return new StringListSetting(id, name, description, defaults, 64, 128, NAMESPACED_ID)
                .registry(Registry.ITEM);
    }

    public static StringListSetting entityIds(String id, String name, String description,
                                              List<String> defaults) {
        return new StringListSetting(id, name, description, defaults, 64, 128, NAMESPACED_ID)
                .registry(Registry.ENTITY);
    }

    /** Marks this list's entries as IDs of the given registry. */
    public StringListSetting registry(Registry registry) {
        this.registry = registry;
        return this;
    }

    public Registry registry() {
        return registry;
    }

    public int maxEntries() {
        return maxEntries;
    }

    /**
     * Removes the entry if present, otherwise appends it. Returns false if the stored list did not
     * change, for instance if set did not accept the new list.
     */
    public boolean toggle(String entry) {
        List<String> next = new ArrayList<>(get());
        if (!next.remove(entry)) {
            next.add(entry);
        }
        // Captured before set so the comparison sees the old value.
        List<String> before = get();
        set(next);
        return !get().equals(before);
    }

    /**
     * Trims entries and drops duplicates, keeping first-seen order: ["a:b", " a:b "] becomes
     * ["a:b"]. The size check runs before deduplication, so duplicates still count toward the
     * limit. One bad entry rejects the whole list.
     */
    private static List<String> normalize(List<String> values, int maxEntries, int maxEntryLength,
                                          Predicate<String> validator) {
        if (maxEntries < 1 || maxEntryLength < 1 || values == null || values.size() > maxEntries) {
            throw new IllegalArgumentException("Invalid list size");
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String raw : values) {
            if (raw == null) {
                throw new IllegalArgumentException("Null list entry");
            }
            String value = raw.trim();
            if (value.isEmpty() || value.length() > maxEntryLength || value.chars().anyMatch(Character::isISOControl)
                    || !validator.test(value)) {
                throw new IllegalArgumentException("Invalid list entry");
            }
            result.add(value);
        }
        return List.copyOf(result);
    }

    /** Upper bound for the editor's text field: each entry plus room for separators. */
    public int maxEditorLength() {
        // With 64 entries of up to 128 characters this gives 64 × 130 = 8320 characters.
        return maxEntries * (maxEntryLength + 2);
    }

    /**
     * Parses the editor's comma-separated form (line breaks count as commas) into a normalized list.
     *
     * @throws IllegalArgumentException on too many, too long, blank or invalid entries
     */
    public List<String> parseEditor(String text) {
        if (text.isBlank()) {
            // Splitting blank text would yield one empty entry, which normalize rejects.
            return List.of();
        }
        // A CR LF pair is one line break. The -1 limit keeps empty pieces between or after
        // separators, so "a:b,,c:d" or "a:b," fails as a whole in normalize.
        return normalize(List.of(text.split("\\r\\n|[,\\r\\n]", -1)), maxEntries, maxEntryLength, validator);
    }

    @Override
    protected List<String> coerce(List<String> value) {
        try {
            // A list that fails normalization comes back as null instead of throwing.
            return normalize(value, maxEntries, maxEntryLength, validator);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Override
    protected List<String> parse(JsonElement json) {
        if (!json.isJsonArray()) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (JsonElement entry : json.getAsJsonArray()) {
            if (!entry.isJsonPrimitive() || !entry.getAsJsonPrimitive().isString()) {
                // A single non-string element rejects the whole array.
                return null;
            }
            values.add(entry.getAsString());
        }
        return coerce(values);
    }

    @Override
    public JsonElement toJson() {
        JsonArray array = new JsonArray();
        get().forEach(array::add);
        return array;
    }
}
