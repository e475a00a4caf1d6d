/*
 * Marks deepslate that sits at or above Y 8 or lies with a non-vertical axis, by narrowing the
 * parent's deepslate search through matches. Each of the two conditions has its own toggle, and
 * changing either toggle rescans so that existing marks follow the new rule.
 */
package dev.bralero.core.search;

import dev.bralero.core.notify.NotificationManager;
import dev.bralero.core.render.MarkerStyle;
import dev.bralero.core.setting.BooleanSetting;
import dev.bralero.core.world.BlockStateData;
import dev.bralero.core.world.WorldBridge;

import java.util.List;

/**
 * Tiefenschiefer ab Y 8 oder mit nicht senkrechter Achse; beides deutet auf von Spielern
 * platzierte Blöcke hin.
 */
public final class DeepslateEspModule extends ColoredBlockSearchModule {

    /**
     * This is an inclusive bound: a block at y 8 counts as high, and one at y 7 does not.
     */
    static final int NATURAL_TOP = 8;

    private final BooleanSetting aboveNatural = setting(new BooleanSetting("aboveNatural",
            "Oberhalb Y 8", "Tiefenschiefer ab Y 8; die Weltgenerierung erzeugt ihn nur darunter.", true));
    private final BooleanSetting rotated = setting(new BooleanSetting("rotated", "Gedreht",
            "Tiefenschiefer, dessen Achse nicht senkrecht steht; natürlich liegt er immer senkrecht.", true));

    public DeepslateEspModule(WorldBridge world, NotificationManager notifications) {
        super("deepslate-esp", "Deepslate ESP", "Markiert Tiefenschiefer oberhalb der natürlichen Schicht "
                + "oder seitlich gedreht, meist von Spielern platziert. Für private Server und Einzelspieler.",
                world, notifications, List.of("minecraft:deepslate"),
                new Defaults(false, MarkerStyle.OUTLINE, true, 256));
        aboveNatural.onChange(value -> rescan());
        rotated.onChange(value -> rescan());
    }

    @Override
    protected boolean matches(BlockStateData state, int y) {
        // The two checks are joined with OR, so a block at y 20 with axis y matches by height
        // alone. A block at y -30 with axis x matches by rotation alone. With both toggles off,
        // nothing matches.
        boolean high = aboveNatural.get() && y >= NATURAL_TOP;
        // Eine andere Achse als "y" bedeutet seitlich gedrehten Tiefenschiefer.
        String axis = state.properties().get("axis");
        // A state with no axis property never counts as sideways.
        boolean sideways = rotated.get() && axis != null && !axis.equals("y");
        return high || sideways;
    }
}
