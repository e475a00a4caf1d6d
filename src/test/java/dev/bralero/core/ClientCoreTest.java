/*
 * Drives ClientCore against a temporary folder, a StubWorld and a list that collects chat lines,
 * covering its whole lifecycle. The first start writes a default profile and client.json, and a
 * restart reopens the last profile with its values. tick both saves and searches, and a key press
 * toggles only the modules bound to that key.
 */
package dev.bralero.core;

import static dev.bralero.core.TestModules.module;
import static dev.bralero.core.TestModules.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.bralero.core.config.ConfigManager.LoadResult;
import dev.bralero.core.setting.Keybind;
import dev.bralero.core.setting.NumberSetting;
import dev.bralero.stub.StubWorld;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientCoreTest {

    @TempDir
    Path dir;

    private final StubWorld world = new StubWorld();
    private final List<String> chat = new ArrayList<>();

    @Test
    void startWritesTheDefaultProfileAndRestartsWithTheLastOne() throws Exception {
        var core = new ClientCore(dir, world, chat::add);
        // On a fresh folder the second field is true; on the restart below, where a saved profile
        // exists, it is false.
        assertEquals(new LoadResult("default", true, List.of()), core.start());
        assertTrue(Files.isRegularFile(dir.resolve("profiles/default.json")));
        assertTrue(Files.isRegularFile(dir.resolve("client.json")));

        core.config().createProfile("mining");
        NumberSetting minimum = setting(module(core, "sus-chunks"), "minimum");
        // Made after mining was created, so this change belongs to the new profile, and only stop
        // writes it to disk.
        minimum.set(3.0);
        core.stop();

        var restarted = new ClientCore(dir, world, chat::add);
        // The restart shows that client.json remembered mining as the active profile.
        assertEquals(new LoadResult("mining", false, List.of()), restarted.start());
        assertEquals(3, ((NumberSetting) setting(module(restarted, "sus-chunks"), "minimum")).intValue());
    }

    @Test
    void tickSavesChangesAndSearchesNewlyLoadedChunks() throws Exception {
        var core = new ClientCore(dir, world, chat::add);
        core.start();
        module(core, "spawner-notifier").setEnabled(true);
        core.tick();
        // The enable two lines above reached the file on this tick, since tick ends with
        // saveIfDirty.
        assertTrue(Files.readString(dir.resolve("profiles/default.json")).contains("\"enabled\": true"));
        // The world holds no spawner yet, so enabling and the first scan report nothing.
        assertEquals(List.of(), chat);

        // The block lies in chunk 18, -19, from 300 / 16 and -300 / 16 rounded down. The second
        // tick finds it only because that chunk was not searched on the first tick.
        world.place(300, 0, -300, "minecraft:spawner");
        core.tick();
        assertEquals(List.of("[Spawner Notifier] Neue Funde: 1", "[Spawner Notifier] minecraft:spawner bei 300, 0, -300"),
                chat);
    }

    @Test
    void keyPressTogglesOnlyTheModuleBoundToThatKey() {
        var core = new ClientCore(dir, world, chat::add);
        core.start();
        var light = module(core, "light-esp");
        light.setKeybind(76);
        // Keybind.isValid refuses 999, so the key stays 76.
        light.setKeybind(999);
        assertEquals(76, light.keybind());

        core.keyPressed(75);
        // Keybind.NONE is ignored; otherwise every unbound module would toggle.
        core.keyPressed(Keybind.NONE);
        assertTrue(core.registry().all().stream().noneMatch(module -> module.isEnabled()));
        core.keyPressed(76);
        assertTrue(light.isEnabled());
        // Modules bound to other keys stay untouched.
        assertFalse(module(core, "deepslate-esp").isEnabled());
        core.keyPressed(76);
        assertFalse(light.isEnabled());
    }
}
