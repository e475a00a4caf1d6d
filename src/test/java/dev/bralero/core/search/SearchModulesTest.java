/*
 * Checks the search modules end to end: each test places blocks in a StubWorld, starts a
 * ClientCore on it with a temporary folder and a chat sink that records lines, enables one module
 * by id, and compares its markers or the recorded chat. Two tests then change a setting and expect
 * the markers to follow without re-enabling the module.
 */
package dev.bralero.core.search;

import static dev.bralero.core.TestModules.module;
import static dev.bralero.core.TestModules.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.bralero.core.ClientCore;
import dev.bralero.core.module.Module;
import dev.bralero.core.render.Marker;
import dev.bralero.core.render.MarkerStyle;
import dev.bralero.core.setting.BooleanSetting;
import dev.bralero.core.setting.NumberSetting;
import dev.bralero.core.world.BlockStateData;
import dev.bralero.stub.StubWorld;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchModulesTest {

    @TempDir
    Path dir;

    private final StubWorld world = new StubWorld();
    private final List<String> chat = new ArrayList<>();

    /** Starts the core on the world built so far and enables one module, as a player would. */
    private Module enable(String id) {
        var core = new ClientCore(dir, world, chat::add);
        core.start();
        var module = module(core, id);
        module.setEnabled(true);
        return module;
    }

    /**
     * Keeps the order markers() returns, so the assertions pin that order too.
     */
    private static List<List<Integer>> positions(ColoredBlockSearchModule module) {
        return module.markers().stream().map(marker -> List.of(marker.x(), marker.y(), marker.z())).toList();
    }

    private void placeDeepslate(int x, int y, int z, String axis) {
        world.place(x, y, z, new BlockStateData("minecraft:deepslate", Map.of("axis", axis)));
    }

    @Test
    void deepslateEspMarksHighOrSidewaysDeepslate() {
        // Upright deepslate is expected to be marked at y=8 but not at y=7, which fixes the cutoff
        // between them; sideways axes x and z are expected to be marked even at y=-30.
        placeDeepslate(0, 8, 0, "y");
        placeDeepslate(1, 7, 0, "y");
        placeDeepslate(2, -30, 0, "x");
        placeDeepslate(3, -30, 0, "z");
        var esp = (ColoredBlockSearchModule) enable("deepslate-esp");
        assertEquals(List.of(List.of(0, 8, 0), List.of(2, -30, 0), List.of(3, -30, 0)), positions(esp));
        assertEquals(1, esp.markers().stream().map(Marker::color).distinct().count());

        ((BooleanSetting) setting(esp, "aboveNatural")).toggle();
        // After toggling aboveNatural only the sideways blocks remain; the upright one at y=8 is
        // dropped.
        assertEquals(List.of(List.of(2, -30, 0), List.of(3, -30, 0)), positions(esp));
    }

    @Test
    void lightEspMarksLightsBelowY50UpToTheLimit() {
        // Y=49 and the world floor at y=-64 lie below 50 and are marked; y=50 and y=60 are not.
        world.place(0, 49, 0, "minecraft:torch");
        world.place(1, -64, 0, "minecraft:lantern");
        world.place(2, 50, 0, "minecraft:torch");
        world.place(3, 60, 0, "minecraft:wall_torch");
        var esp = (ColoredBlockSearchModule) enable("light-esp");
        assertEquals(List.of(List.of(0, 49, 0), List.of(1, -64, 0)), positions(esp));
        assertTrue(esp.markers().stream().allMatch(marker -> marker.style() == MarkerStyle.BOTH && !marker.tracer()));

        ((NumberSetting) setting(esp, "limit")).set(1.0);
        // A limit of 1 keeps only the first of the two markers.
        assertEquals(List.of(List.of(0, 49, 0)), positions(esp));
    }

    @Test
    void spawnerNotifierNamesEveryFindInOneNotification() {
        world.place(5, 20, 5, "minecraft:spawner");
        world.place(100, -10, -40, "minecraft:trial_spawner");
        enable("spawner-notifier");
        // Both spawner kinds come in one notification: a count line, then one line per find.
        assertEquals(List.of("[Spawner Notifier] Neue Funde: 2",
                "[Spawner Notifier] minecraft:spawner bei 5, 20, 5",
                "[Spawner Notifier] minecraft:trial_spawner bei 100, -10, -40"), chat);
    }

    @Test
    void susChunksReportsOnlyChunksWithTheMinimum() {
        // Chunk 0,0 gets eight clusters but chunk 1,0 gets only seven, because i%7 gives y=-30
        // again at i=7 and that place overwrites 16,-30,0. Only the first chunk is reported, so
        // the minimum is above seven and at most eight.
        for (int i = 0; i < 8; i++) {
            world.place(i, -30, 0, "minecraft:amethyst_cluster");
            world.place(16, -30 + i % 7, 0, "minecraft:amethyst_cluster");
        }
        enable("sus-chunks");
        assertEquals(List.of("[Sus Chunks] Neue Funde: 1", "[Sus Chunks] Chunk 0, 0: 8",
                "[Sus Chunks] Amethyst ist nur ein Aktivitätshinweis; natürliches Wachstum erzeugt Fehlalarme."), chat);
    }
}
