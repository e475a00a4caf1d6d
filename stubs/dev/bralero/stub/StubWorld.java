package dev.bralero.stub;

import dev.bralero.core.world.BlockStateData;
import dev.bralero.core.world.WorldBridge;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's world, which cannot be had here: it holds only the
 * blocks its caller places, and placing a block loads that block's chunk.
 * Heights run from -64 (inclusive) to 320 (exclusive), as in the game.
 */
public final class StubWorld implements WorldBridge {

    private static final BlockStateData AIR = new BlockStateData("minecraft:air", Map.of());

    private final Map<List<Integer>, BlockStateData> blocks = new HashMap<>();
    private final Set<ChunkPos> chunks = new LinkedHashSet<>();

    /** Places a block without properties. */
    public void place(int x, int y, int z, String id) {
        place(x, y, z, new BlockStateData(id, Map.of()));
    }

    public void place(int x, int y, int z, BlockStateData state) {
        blocks.put(List.of(x, y, z), state);
        chunks.add(new ChunkPos(Math.floorDiv(x, 16), Math.floorDiv(z, 16)));
    }

    @Override
    public List<ChunkPos> loadedChunks() {
        return List.copyOf(chunks);
    }

    @Override
    public BlockStateData blockState(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), AIR);
    }

    @Override
    public int bottomY() {
        // Both bounds are fixed here whatever the dimension; in the game -64 and 320 hold only for
        // the Overworld, while the Nether spans 0 to 256.
        return -64;
    }

    @Override
    public int topY() {
        return 320;
    }
}
