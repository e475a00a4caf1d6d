/*
 * Lists the three ways a marker can be drawn, each with the German label that ChoiceSetting shows
 * for it.
 */
package dev.bralero.core.render;

import dev.bralero.core.setting.ChoiceSetting;

/** How a marker is drawn. */
public enum MarkerStyle implements ChoiceSetting.Choice {
    OUTLINE("Umriss"),
    FILL("Füllung"),
    BOTH("Umriss und Füllung");

    private final String displayName;

    MarkerStyle(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String displayName() {
        return displayName;
    }
}
