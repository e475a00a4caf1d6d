/*
 * Checks the setting types alone, without a core: refused values in set and load, when listeners
 * fire, number snapping, block list parsing and toggling, and enum cycling.
 */
package dev.bralero.core.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;

import dev.bralero.core.render.MarkerStyle;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void refusedValueKeepsTheOldOneAndListenersHearOnlyChanges() {
        var text = new TextSetting("text", "Text", "Beschreibung", "alt", 5);
        var heard = new ArrayList<String>();
        text.onChange(heard::add);
        // 'zu lang' is seven characters, over the limit of 5.
        assertFalse(text.set("zu lang"));
        assertFalse(text.load(new JsonPrimitive(3)));
        assertEquals("alt", text.get());
        // Setting 'neu' a second time still returns true, but heard gets it only once, so
        // listeners hear only real changes.
        assertTrue(text.set("neu"));
        assertTrue(text.set("neu"));
        text.reset();
        assertEquals(List.of("neu", "alt"), heard);
    }

    @Test
    void numberSettingRefusesOutOfRangeAndSnapsToStepsFromTheMinimum() {
        var number = new NumberSetting("n", "N", "Beschreibung", 8, 1, 256, 5);
        // Valid values run 1, 6, 11, ... from the minimum in steps of 5; 8.4 is 1.48 steps above
        // 1, which rounds to one step, so the result is 6.
        assertTrue(number.set(8.4));
        assertEquals(6.0, number.get());
        assertFalse(number.set(0.9));
        assertFalse(number.set(256.1));
        assertFalse(number.set(Double.NaN));
        // A numeric string is refused; 19 is 3.6 steps above 1, which rounds to 4, giving 21.
        assertFalse(number.load(new JsonPrimitive("21")));
        assertTrue(number.load(new JsonPrimitive(19)));
        assertEquals(21, number.intValue());
    }

    @Test
    void blockListParsesEditorTextAndToggles() {
        var blocks = StringListSetting.blockIds("blocks", "Blöcke", List.of("minecraft:stone"));
        // Splits on newlines, CRLF and commas, trims each entry and drops repeats while keeping
        // first order; an empty entry or an upper-case namespace throws.
        assertEquals(List.of("minecraft:dirt", "minecraft:sand"),
                blocks.parseEditor(" minecraft:dirt\nminecraft:sand, minecraft:dirt"));
        assertEquals(List.of("minecraft:dirt", "minecraft:sand"), blocks.parseEditor("minecraft:dirt\r\nminecraft:sand"));
        assertEquals(List.of(), blocks.parseEditor("  "));
        assertThrows(IllegalArgumentException.class, () -> blocks.parseEditor("minecraft:dirt,,minecraft:sand"));
        assertThrows(IllegalArgumentException.class, () -> blocks.parseEditor("Minecraft:dirt"));

        // Returns true both for adding dirt and for removing the default stone; an id without a
        // namespace is refused.
        assertTrue(blocks.toggle("minecraft:dirt"));
        assertTrue(blocks.toggle("minecraft:stone"));
        assertFalse(blocks.toggle("dirt"));
        assertEquals(List.of("minecraft:dirt"), blocks.get());
    }

    @Test
    void choiceCycleWrapsBothWays() {
        var style = new ChoiceSetting<>("style", "Darstellung", "Beschreibung", MarkerStyle.class, MarkerStyle.OUTLINE);
        // One step back from OUTLINE wraps to BOTH, and five steps forward wrap round to OUTLINE
        // again.
        style.cycle(-1);
        assertEquals(MarkerStyle.BOTH, style.get());
        style.cycle(5);
        assertEquals(MarkerStyle.OUTLINE, style.get());
        assertTrue(style.load(new JsonPrimitive("FILL")));
        assertFalse(style.load(new JsonPrimitive("kreis")));
        assertEquals(MarkerStyle.FILL, style.get());
    }
}
