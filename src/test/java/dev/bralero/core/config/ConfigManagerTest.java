/*
 * Exercises ConfigManager through a real ClientCore and a temporary folder, following Sus Chunks'
 * minimum setting (default 8) through the profile files. It covers creating, switching, renaming,
 * duplicating, deleting, exporting and resetting profiles. It also covers migrating an old file
 * without a schema version, partial loading with problem reports, and moving an unreadable file
 * aside. The checks read the file on disk as well as the live setting, so they show both what the
 * manager saved and what it applied.
 */
package dev.bralero.core.config;

import static dev.bralero.core.TestModules.module;
import static dev.bralero.core.TestModules.setting;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.bralero.core.ClientCore;
import dev.bralero.core.setting.NumberSetting;
import dev.bralero.stub.StubWorld;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {

    @TempDir
    Path dir;

    private ClientCore core;
    private ConfigManager manager;
    private NumberSetting minimum;

    @BeforeEach
    void setUp() {
        core = new ClientCore(dir, new StubWorld(), line -> { });
        manager = core.config();
        // A fresh core per test, so each test starts with default settings and an empty folder.
        minimum = setting(module(core, "sus-chunks"), "minimum");
    }

    /** The stored value of Sus Chunks' minimum in a profile or export file. */
    private static double storedMinimum(Path file) throws Exception {
        // Profiles and exports share the nesting modules, then module id, then settings, then
        // setting id.
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("modules")
                .getAsJsonObject("sus-chunks").getAsJsonObject("settings").get("minimum").getAsDouble();
    }

    private Path profile(String name) {
        return dir.resolve("profiles").resolve(name + ".json");
    }

    @Test
    void createAndSwitchSaveEditsFirstAndLoadTheOtherProfile() throws Exception {
        manager.loadActive();
        // Loading leaves the manager clean; the first real setting change makes it dirty.
        assertFalse(manager.isDirty());
        minimum.set(20.0);
        assertTrue(manager.isDirty());

        manager.createProfile("pvp");
        // Creating a profile first saves the pending edit to the current profile, then starts the
        // new one with the same values.
        assertEquals(20.0, storedMinimum(profile("default")));
        assertEquals(20.0, storedMinimum(profile("pvp")));
        minimum.set(30.0);
        // Switching saves pvp's edit of 30 before loading default, whose stored 20 replaces the
        // live value.
        assertEquals("default", manager.switchProfile("default").profile());
        assertEquals(20.0, minimum.get());
        assertEquals(30.0, storedMinimum(profile("pvp")));
        assertEquals(List.of("default", "pvp"), manager.profiles());
        // Creating an existing name throws IllegalStateException, while a name with a path part
        // such as ../ throws IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> manager.createProfile("pvp"));
        assertThrows(IllegalArgumentException.class, () -> manager.switchProfile("../pvp"));

        // A directory in place of the profile file makes the save fail: the switch is refused, edits kept.
        Files.delete(profile("default"));
        // A folder that holds something cannot be replaced by the atomic move, so the next save of
        // default fails.
        Files.createDirectories(profile("default").resolve("blocked"));
        minimum.set(40.0);
        // The failed save aborts the switch: default stays active and the unsaved 40 stays live.
        assertThrows(java.io.IOException.class, () -> manager.switchProfile("pvp"));
        assertEquals("default", manager.activeProfile());
        assertEquals(40.0, minimum.get());
    }

    @Test
    void renameDuplicateDeleteResetAndExport() throws Exception {
        manager.loadActive();
        minimum.set(20.0);
        // The copy holds the unsaved 20, so duplicating the active profile includes its pending
        // edits.
        manager.duplicateProfile("default", "copy");
        assertEquals(20.0, storedMinimum(profile("copy")));
        manager.renameProfile("copy", "renamed");
        assertEquals(List.of("default", "renamed"), manager.profiles());
        // Renaming onto an existing name and deleting the active profile both throw
        // IllegalStateException; deleting another profile returns true.
        assertThrows(IllegalStateException.class, () -> manager.renameProfile("default", "renamed"));
        assertThrows(IllegalStateException.class, () -> manager.deleteProfile("default"));
        assertTrue(manager.deleteProfile("renamed"));

        // Renaming the active profile keeps it active under the new name and records that name in
        // client.json.
        manager.renameProfile("default", "main");
        assertEquals("main", manager.activeProfile());
        assertEquals(List.of("main"), manager.profiles());
        assertTrue(Files.readString(dir.resolve("client.json")).contains("\"main\""));

        var export = manager.exportProfile("main");
        assertTrue(export.startsWith(dir.resolve("exports")));
        // Exports go to an exports folder, named after the profile plus 36 characters of hex
        // digits and dashes.
        assertTrue(export.getFileName().toString().matches("main-[0-9a-f-]{36}\\.json"));
        assertEquals(20.0, storedMinimum(export));

        manager.resetActiveProfile();
        // Reset brings minimum back to its default of 8, saves it at once and leaves nothing
        // dirty.
        assertEquals(8.0, minimum.get());
        assertEquals(8.0, storedMinimum(profile("main")));
        assertFalse(manager.isDirty());
    }

    @Test
    void versionZeroProfileIsMigratedAndApplied() throws Exception {
        Files.createDirectories(dir.resolve("profiles"));
        // Old layout: no schemaVersion, modules at the top level, key instead of keybind, plus an
        // unknown top-level entry.
        Files.writeString(profile("default"),
                "{\"sus-chunks\": {\"enabled\": true, \"key\": 75, \"settings\": {\"minimum\": 3}}, \"note\": 1}");
        var result = manager.loadActive();
        var sus = module(core, "sus-chunks");
        // The unknown note entry is dropped without being reported as a problem.
        assertEquals(List.of(), result.problems());
        assertTrue(sus.isEnabled());
        assertEquals(75, sus.keybind());
        assertEquals(3.0, minimum.get());
        // Loading rewrote the file in the current layout with schemaVersion 1.
        assertTrue(Files.readString(profile("default")).contains("\"schemaVersion\": 1"));
    }

    @Test
    void badValuesAreReportedWhileTheRestLoads() throws Exception {
        Files.createDirectories(dir.resolve("profiles"));
        // enabled holds a string and minimum lies above its range of 1 to 4096, while keybind and
        // the block list are valid.
        Files.writeString(profile("default"), "{\"schemaVersion\": 1, \"modules\": {\"sus-chunks\": {\"enabled\": \"yes\","
                + " \"keybind\": 75, \"settings\": {\"minimum\": 999, \"blocks\": [\"minecraft:budding_amethyst\"]}}}}");
        var result = manager.loadActive();
        var sus = module(core, "sus-chunks");
        // Each problem names module.field with the raw JSON value. The rejected fields keep their
        // defaults while the valid ones still load.
        assertEquals(List.of("sus-chunks.minimum: invalid value 999", "sus-chunks.enabled: invalid value \"yes\""),
                result.problems());
        assertEquals(8.0, minimum.get());
        assertEquals(75, sus.keybind());
        assertEquals(List.of("minecraft:budding_amethyst"), setting(sus, "blocks").get());
        assertFalse(sus.isEnabled());
    }

    @Test
    void unreadableProfileIsMovedAsideAndDefaultsAreUsed() throws Exception {
        Files.createDirectories(dir.resolve("profiles"));
        // A truncated document, which the parser rejects.
        Files.writeString(profile("default"), "{\"modules\": ");
        // Set before loading, to show that the failed load resets live values to defaults instead
        // of keeping this 40.
        minimum.set(40.0);
        var result = manager.loadActive();
        assertTrue(result.usedDefaults());
        assertEquals(8.0, minimum.get());
        try (var files = Files.list(dir.resolve("profiles"))) {
            var aside = files.filter(file -> file.getFileName().toString().matches("default\\.json\\.corrupt-\\d+"))
                    .toList();
            assertEquals(1, aside.size());
            // The moved-aside file keeps the broken text exactly.
            assertEquals("{\"modules\": ", Files.readString(aside.get(0)));
        }
        // A fresh default profile is written in place of the broken one.
        assertEquals(8.0, storedMinimum(profile("default")));
    }
}
