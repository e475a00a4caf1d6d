package dev.bralero.stub;

import dev.bralero.core.ClientCore;
import dev.bralero.core.search.ColoredBlockSearchModule;
import dev.bralero.core.world.BlockStateData;

import java.nio.file.Path;
import java.util.Map;

/**
 * Stands in for the game: builds a small {@link StubWorld}, starts the core on
 * it with standard output as the chat, enables every module as a player would,
 * ticks once and prints the markers the renderer would draw.
 *
 * <p>Argument: the config folder; {@code target/example-config} when omitted.
 */
public final class ExampleGame {

    private ExampleGame() {
    }

    public static void main(String[] args) {
        var world = new StubWorld();
        world.place(1, 20, 1, new BlockStateData("minecraft:deepslate", Map.of("axis", "y")));
        world.place(2, -20, 1, new BlockStateData("minecraft:deepslate", Map.of("axis", "x")));
        world.place(3, 30, 3, "minecraft:torch");
        world.place(20, 12, 4, "minecraft:spawner");
        for (int i = 0; i < 8; i++) {
            world.place(40 + i, -30, 40, "minecraft:amethyst_cluster");
        }
        var core = new ClientCore(Path.of(args.length > 0 ? args[0] : "target/example-config"), world,
                System.out::println);
        System.out.println("Profile: " + core.start().profile());
        core.registry().all().forEach(module -> module.setEnabled(true));
        core.tick();
        for (var module : core.registry().all()) {
            if (module instanceof ColoredBlockSearchModule colored) {
                colored.markers().forEach(marker -> System.out.println(module.name() + " marker: " + marker));
            }
        }
        core.stop();
    }
}
