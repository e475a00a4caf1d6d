package dev.bralero.core.world;

import java.util.Collection;

/**
 * The game world as the search modules read it; the game side implements it.
 * A chunk is 16 × 16 block columns.
 */
public interface WorldBridge {

    /** The chunks currently loaded around the player. */
    Collection<ChunkPos> loadedChunks();

    /** The block state at a position; an air state, {@code minecraft:air}, where nothing stands. */
    BlockStateData blockState(int x, int y, int z);

    /** The lowest block height, inclusive. */
    int bottomY();

    /** The highest block height, exclusive. */
    int topY();

    /** Chunk coordinates: block coordinates divided by 16, rounded down. */
    record ChunkPos(int x, int z) {
    }
}
