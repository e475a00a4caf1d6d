package dev.bralero.core.world;

import java.util.Map;

/**
 * A block state as the search modules see it.
 *
 * @param id the namespaced block ID, e.g. {@code minecraft:deepslate}
 * @param properties the state's properties by name, e.g. {@code axis -> y}
 */
public record BlockStateData(String id, Map<String, String> properties) {
}
