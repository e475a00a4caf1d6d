/*
 * A string setting with a maximum length that may not contain ISO control characters. The
 * constructor throws on a bad default or on a limit below 1. For bad input, coerce and parse
 * return null instead of throwing.
 */
package dev.bralero.core.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** Text value with a length limit and no control characters. */
public final class TextSetting extends Setting<String> {

    private final int maxLength;

    public TextSetting(String id, String name, String description, String value, int maxLength) {
        super(id, name, description, checked(value, maxLength));
        this.maxLength = maxLength;
    }

    private static String checked(String value, int limit) {
        if (limit < 1 || value == null || value.length() > limit
                || value.chars().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Invalid text setting");
        }
        return value;
    }

    public int maxLength() {
        return maxLength;
    }

    @Override
    protected String coerce(String value) {
        // This uses the limit stored at construction. With a maxLength of 16, a 17-character
        // string is rejected, and so is any string containing a tab.
        return value.length() <= maxLength && value.chars().noneMatch(Character::isISOControl)
                ? value : null;
    }

    @Override
    protected String parse(JsonElement json) {
        return json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
                ? coerce(json.getAsString()) : null;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }
}
