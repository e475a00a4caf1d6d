/*
 * An enum-backed setting whose choices are the constants of the given enum type. It saves the
 * chosen constant's name in lower case and reads it back ignoring case, so "OUTLINE" and "outline"
 * load as the same constant. The cycle method steps through the constants in declaration order and
 * wraps at both ends.
 */
package dev.bralero.core.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

public final class ChoiceSetting<E extends Enum<E> & ChoiceSetting.Choice> extends Setting<E> {

    private final Class<E> type;

    public ChoiceSetting(String id, String name, String description, Class<E> type, E defaultValue) {
        super(id, name, description, defaultValue);
        this.type = type;
    }

    @Override
    protected E coerce(E candidate) {
        return candidate;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get().name().toLowerCase(Locale.ROOT));
    }

    @Override
    protected E parse(JsonElement json) {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) {
            return null;
        }
        String stored = json.getAsString();
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(stored)) {
                return constant;
            }
        }
        return null;
    }

    public E[] choices() {
        return type.getEnumConstants();
    }

    public void cycle(int direction) {
        E[] values = choices();
        // Taking the signum limits any step to one place, and floorMod wraps it. With three
        // constants, stepping back from ordinal 0 gives floorMod(-1, 3) = 2, which is the last
        // constant.
        int next = Math.floorMod(get().ordinal() + Integer.signum(direction), values.length);
        set(values[next]);
    }

    public interface Choice {
        String displayName();
    }
}
