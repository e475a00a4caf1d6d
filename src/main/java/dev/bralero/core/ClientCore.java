/*
 * Builds the four search modules around one shared notification sink, registers them and hands the
 * registry to a ConfigManager that keeps their state as profiles in the config folder. The game
 * side calls start once to load the last profile. It calls tick every game tick and keyPressed on
 * each key press, then stop at shutdown. Both tick and stop end by writing any profile changes not
 * yet saved. Modules reach the world and the chat only through the WorldBridge and Consumer passed
 * in here.
 */
package dev.bralero.core;

import dev.bralero.core.config.ConfigManager;
import dev.bralero.core.config.ConfigStore;
import dev.bralero.core.module.Module;
import dev.bralero.core.module.ModuleRegistry;
import dev.bralero.core.notify.NotificationManager;
import dev.bralero.core.search.BlockSearchModule;
import dev.bralero.core.search.DeepslateEspModule;
import dev.bralero.core.search.LightEspModule;
import dev.bralero.core.search.SpawnerNotifierModule;
import dev.bralero.core.search.SusChunksModule;
import dev.bralero.core.setting.Keybind;
import dev.bralero.core.world.WorldBridge;

import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * The core as the mod's game side uses it: created once, started, then
 * ticked and told of key presses until the game stops.
 */
public final class ClientCore {

    private final ModuleRegistry registry = new ModuleRegistry();
    private final ConfigManager config;

    /**
     * Creates the modules and the profile store.
     *
     * @param configDir the folder that holds the profiles and {@code client.json}
     * @param world the game world the search modules read
     * @param chat the host's chat output for notifications
     */
    public ClientCore(Path configDir, WorldBridge world, Consumer<String> chat) {
        var notifications = new NotificationManager(chat);
        registry.register(new DeepslateEspModule(world, notifications));
        registry.register(new LightEspModule(world, notifications));
        registry.register(new SpawnerNotifierModule(world, notifications));
        registry.register(new SusChunksModule(world, notifications));
        // Created last, so the registry it receives already holds all four modules.
        config = new ConfigManager(registry, new ConfigStore(configDir));
    }

    public ModuleRegistry registry() {
        return registry;
    }

    public ConfigManager config() {
        return config;
    }

    /** Loads the profile used last. */
    public ConfigManager.LoadResult start() {
        return config.loadActive();
    }

    /** Called every game tick: searches newly loaded chunks, then writes pending profile changes. */
    public void tick() {
        for (Module module : registry.all()) {
            // Only block-search modules are scanned. scan itself returns at once while a module is
            // disabled, so disabled modules cost only this check.
            if (module instanceof BlockSearchModule search) {
                search.scan();
            }
        }
        // Runs after the scans, so all changes made since the previous tick are written together
        // in at most one save.
        config.saveIfDirty();
    }

    /** Toggles every module bound to the pressed key. */
    public void keyPressed(int keyCode) {
        // Keybind.NONE marks an unbound module. Without this early return, pressing that code
        // would toggle every unbound module.
        if (keyCode == Keybind.NONE) {
            return;
        }
        for (Module module : registry.all()) {
            // Several modules may share a key, and each one bound to it toggles.
            if (module.keybind() == keyCode) {
                module.toggle();
            }
        }
    }

    /** Writes pending profile changes. */
    public void stop() {
        config.saveIfDirty();
    }
}
