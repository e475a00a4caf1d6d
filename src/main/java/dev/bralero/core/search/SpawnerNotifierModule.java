/*
 * Reports spawners and trial spawners by passing only their two block IDs to the plain block
 * search base, with no settings or filtering of its own.
 */
package dev.bralero.core.search;

import dev.bralero.core.notify.NotificationManager;
import dev.bralero.core.world.WorldBridge;

import java.util.List;

/**
 * Meldet Spawner und Prüfungsspawner in geladenen Chunks.
 */
public final class SpawnerNotifierModule extends BlockSearchModule {

    public SpawnerNotifierModule(WorldBridge world, NotificationManager notifications) {
        super("spawner-notifier", "Spawner Notifier", "Meldet Spawner und Prüfungsspawner in geladenen Chunks. "
                        + "Für private Server und Einzelspieler.", world, notifications,
                List.of("minecraft:spawner", "minecraft:trial_spawner"));
    }
}
