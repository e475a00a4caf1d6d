/*
 * Keeps a double that must lie between min and max. Accepted values are moved to the nearest
 * multiple of step above min, both when set and when loaded from JSON.
 */
package dev.bralero.core.setting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/** Number within a range, kept on a grid of steps counted from the minimum. */
public final class NumberSetting extends Setting<Double> {

    private final double min;
    private final double max;
    private final double step;

    public NumberSetting(String id, String name, String description, double value, double min, double max,
                         double step) {
        super(id, name, description, value);
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public int intValue() {
        return (int) Math.round(get());
    }

    @Override
    protected Double coerce(Double candidate) {
        // Values outside the range are refused rather than clamped; the rest snap to the nearest step.
        if (candidate.isNaN() || candidate < min || candidate > max) {
            return null;
        }
        // With min -64 and step 1, 10.4 becomes -64 + round(74.4) * 1 = 10.0. With min 0 and step
        // 0.5, 1.3 becomes 0 + round(2.6) * 0.5 = 1.5.
        return min + Math.round((candidate - min) / step) * step;
    }

    @Override
    protected Double parse(JsonElement json) {
        // Only JSON numbers are read. Strings, booleans, arrays and objects give null, and so do
        // numbers outside the range.
        return json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber() ? coerce(json.getAsDouble()) : null;
    }

    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(get());
    }
}
