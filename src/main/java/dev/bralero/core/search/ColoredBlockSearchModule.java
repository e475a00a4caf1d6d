/*
 * Adds marker settings to the block search: drawing style, tracers, a notify switch, a marker
 * limit and a height window. All are registered as module settings, so they are saved and reset
 * with it. The height settings feed the base class's range hooks and restart the search when
 * changed. The notify setting drives notifies. markers turns the found blocks into Marker records
 * for the host's renderer.
 */
package dev.bralero.core.search;

import dev.bralero.core.notify.NotificationManager;
import dev.bralero.core.render.Marker;
import dev.bralero.core.render.MarkerStyle;
import dev.bralero.core.setting.BooleanSetting;
import dev.bralero.core.setting.ChoiceSetting;
import dev.bralero.core.setting.NumberSetting;
import dev.bralero.core.world.WorldBridge;

import java.util.List;

/** A block search whose findings are drawn as coloured markers within a height range. */
public abstract class ColoredBlockSearchModule extends BlockSearchModule {

    private final ChoiceSetting<MarkerStyle> style;
    private final BooleanSetting tracers;
    private final BooleanSetting notify;
    private final NumberSetting limit;
    private final NumberSetting minY;
    private final NumberSetting maxY;

    protected ColoredBlockSearchModule(String id, String name, String description, WorldBridge world,
                                       NotificationManager notifications, List<String> blocks, Defaults defaults) {
        // Without explicit bounds the window is -64 to 320, which is also the range both height
        // settings accept.
        this(id, name, description, world, notifications, blocks, defaults, -64, 320);
    }

    protected ColoredBlockSearchModule(String id, String name, String description, WorldBridge world,
                                       NotificationManager notifications, List<String> blocks, Defaults defaults,
                                       int minY, int maxY) {
        super(id, name, description, world, notifications, blocks);
        style = setting(new ChoiceSetting<>("style", "Darstellung", "Wie gefundene Blöcke markiert werden.",
                MarkerStyle.class, defaults.style()));
        tracers = setting(new BooleanSetting("tracers", "Tracer", "Linien vom Spieler zu jedem Fund.",
                defaults.tracers()));
        notify = setting(new BooleanSetting("notify", "Benachrichtigen", "Meldet neue Funde im Chat.",
                defaults.notifies()));
        // Accepts whole numbers from 1 to 4096. It caps only how many markers are drawn, not how
        // many blocks are found.
        limit = setting(new NumberSetting("limit", "Höchstzahl", "Höchstens so viele Markierungen werden gezeichnet.",
                defaults.limit(), 1, 4096, 1));
        // Each bound is checked only against -64 to 320, not against the other. If minY ends up
        // above maxY, the scan's height loop runs no times and nothing is found.
        this.minY = setting(new NumberSetting("minY", "Min. Y", "Unterste durchsuchte Höhe.", minY, -64, 320, 1));
        this.maxY = setting(new NumberSetting("maxY", "Max. Y", "Durchsucht wird unterhalb dieser Höhe.",
                maxY, -64, 320, 1));
        // Added after setting(), so the module's change listeners run before the rescan starts.
        this.minY.onChange(value -> rescan());
        this.maxY.onChange(value -> rescan());
    }

    @Override
    protected int minY() {
        // intValue rounds the stored double; with step 1 the value is already whole.
        return minY.intValue();
    }

    @Override
    protected int maxY() {
        return maxY.intValue();
    }

    @Override
    protected boolean notifies() {
        return notify.get();
    }

    /** The found blocks as markers in the current style, at most {@code limit} of them. */
    public List<Marker> markers() {
        // Markers keep the order in which blocks were found and stop at limit. The colour is the
        // block ID's hashCode cut to its low 24 bits, so every block with one ID gets the same RGB
        // value. Style and tracers are read on every call, so changes to them show without a
        // rescan.
        return found().stream()
                .limit(limit.intValue())
                .map(block -> new Marker(block.x(), block.y(), block.z(), block.blockId().hashCode() & 0xFFFFFF,
                        style.get(), tracers.get()))
                .toList();
    }

    /** The default of each marker setting. */
    public record Defaults(boolean tracers, MarkerStyle style, boolean notifies, int limit) {
    }
}
