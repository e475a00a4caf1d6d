/*
 * Flags chunks that hold many amethyst clusters. Returning true from chunkResults switches the
 * base to per-chunk results, and accepts keeps a chunk only when its total reaches the minimum.
 * Changing the minimum rescans, and extraSummary adds a caution line to the summary.
 */
package dev.bralero.core.search;

import dev.bralero.core.notify.NotificationManager;
import dev.bralero.core.setting.NumberSetting;
import dev.bralero.core.world.WorldBridge;

import java.util.List;

/**
 * Chunks mit vielen ausgewachsenen Amethyst-Clustern als Aktivitätshinweis. Das ist kein
 * Nachweis einer Basis: Natürliches Wachstum erzeugt ebenso Fehlalarme.
 */
public final class SusChunksModule extends BlockSearchModule {

    private final NumberSetting minimum = setting(new NumberSetting("minimum",
            "Mindestanzahl", "Mindestanzahl ausgewachsener Amethyst-Cluster je Chunk.", 8.0, 1.0, 256.0, 1.0));

    public SusChunksModule(WorldBridge world, NotificationManager notifications) {
        super("sus-chunks", "Sus Chunks",
                "Markiert geladene Chunks mit vielen ausgewachsenen Amethyst-Clustern als Aktivitätshinweis. "
                        + "Kein Nachweis einer Basis. Für private Server und Einzelspieler.", world,
                notifications, List.of("minecraft:amethyst_cluster"));
        minimum.onChange(value -> rescan());
    }

    @Override
    protected boolean chunkResults() {
        return true;
    }

    @Override
    protected boolean accepts(ChunkResult result) {
        // With the default minimum of 8, a chunk holding 8 clusters is kept and one holding 7 is
        // dropped.
        return result.total() >= minimum.intValue();
    }

    @Override
    protected List<String> extraSummary() {
        return List.of("Amethyst ist nur ein Aktivitätshinweis; natürliches Wachstum erzeugt Fehlalarme.");
    }
}
