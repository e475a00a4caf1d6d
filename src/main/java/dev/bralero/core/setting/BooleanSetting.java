/*
 * A true/false setting that is stored in JSON as a bare boolean and can be flipped with toggle.
 */
package dev.bralero.core.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class BooleanSetting extends Setting<Boolean> {

    public BooleanSetting(String id, String name, String description, boolean defaultValue) {
        super(id, name, description, defaultValue);
    }

    @Override
    protected Boolean coerce(Boolean candidate) {
        return candidate;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }

    @Override
    protected Boolean parse(JsonElement json) {
        // Only a JSON boolean is read back. Anything else, including the string "true" or the
        // number 1, yields null.
        return json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : null;
    }

    public void toggle() {
        set(!get());
    }
}
