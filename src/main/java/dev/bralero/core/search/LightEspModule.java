/*
 * Marks torches, wall torches, their soul variants, lanterns and redstone torches by handing a
 * fixed list of block IDs to the colored search base.
 */
package dev.bralero.core.search;

import dev.bralero.core.notify.NotificationManager;
import dev.bralero.core.render.MarkerStyle;
import dev.bralero.core.world.WorldBridge;

import java.util.List;

public final class LightEspModule extends ColoredBlockSearchModule {

    static final List<String> DEFAULT_BLOCKS = List.of(
            "minecraft:torch",
            "minecraft:wall_torch",
            "minecraft:soul_torch",
            "minecraft:soul_wall_torch",
            "minecraft:lantern",
            "minecraft:soul_lantern",
            "minecraft:redstone_torch",
            "minecraft:redstone_wall_torch"
    );

    public LightEspModule(WorldBridge world, NotificationManager notifications) {
        // The trailing -64 and 50 go to the base constructor as a height range, matching the
        // description's default limit of Y 50.
        super("light-esp", "Light ESP", "Markiert Fackeln und Laternen in geladenen Chunks, "
                        + "standardmäßig unter Y 50. Für private Server und Einzelspieler.", world, notifications,
                DEFAULT_BLOCKS, new Defaults(false, MarkerStyle.BOTH, true, 256), -64, 50);
    }
}
