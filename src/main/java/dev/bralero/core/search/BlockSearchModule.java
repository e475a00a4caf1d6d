/*
 * Scans loaded chunks for listed blocks. Each scan visits every loaded chunk not visited before
 * and checks every block within the height window against the block-ID setting. It records the
 * hits and sends one notification listing the new ones. Subclasses narrow the search through the
 * hook methods: matches, the height range, per-chunk reporting and its filter, extra lines and
 * whether to notify. The searched chunks and found blocks are shared by scan, rescan and the
 * enable hooks. Disabling or changing the block list clears them, so the next scan starts over.
 */
package dev.bralero.core.search;

import dev.bralero.core.module.Module;
import dev.bralero.core.notify.NotificationManager;
import dev.bralero.core.setting.StringListSetting;
import dev.bralero.core.world.BlockStateData;
import dev.bralero.core.world.WorldBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the loaded chunks for blocks from a configurable list and reports
 * what it finds, per block or per chunk.
 */
public abstract class BlockSearchModule extends Module {

    private final WorldBridge world;
    private final NotificationManager notifications;
    private final StringListSetting blocks;
    /**
     * Chunks visited since the last reset; add returning false is how scan skips them. Only forget
     * clears it, so chunks that unload stay recorded.
     */
    private final Set<WorldBridge.ChunkPos> searched = new HashSet<>();
    private final List<FoundBlock> found = new ArrayList<>();

    protected BlockSearchModule(String id, String name, String description, WorldBridge world,
                                NotificationManager notifications, List<String> blocks) {
        super(id, name, description);
        this.world = world;
        this.notifications = notifications;
        this.blocks = setting(StringListSetting.blockIds("blocks", "Blöcke", blocks));
        // Changing the block list clears the results and searches again. While the module is
        // disabled, rescan only clears, because scan returns at once.
        this.blocks.onChange(value -> rescan());
    }

    /** Whether a block from the list counts as found; by default every one does. */
    protected boolean matches(BlockStateData state, int y) {
        return true;
    }

    /** Whether findings are reported per chunk instead of per block. */
    protected boolean chunkResults() {
        return false;
    }

    /** Whether a chunk's result is reported; only asked when {@link #chunkResults()} is on. */
    protected boolean accepts(ChunkResult result) {
        return true;
    }

    /** Lines added at the end of every notification. */
    protected List<String> extraSummary() {
        return List.of();
    }

    /** The lowest searched height, inclusive. */
    protected int minY() {
        return world.bottomY();
    }

    /** The highest searched height, exclusive. */
    protected int maxY() {
        return world.topY();
    }

    /** Whether new findings are sent as a notification. */
    protected boolean notifies() {
        return true;
    }

    /** The blocks found so far, in the order they were found. */
    protected List<FoundBlock> found() {
        return Collections.unmodifiableList(found);
    }

    /** Searches every loaded chunk not searched yet, and reports what is new. Nothing while disabled. */
    public void scan() {
        if (!isEnabled()) {
            return;
        }
        // The set copy makes each contains check a hash lookup and fixes the list for the whole
        // scan.
        var ids = Set.copyOf(blocks.get());
        // Subclass ranges are clamped to the world's. For example, minY -64 and maxY 320 in a
        // world spanning 0 to 256 give y from 0 to 255.
        int bottom = Math.max(minY(), world.bottomY());
        int top = Math.min(maxY(), world.topY());
        var lines = new ArrayList<String>();
        for (var chunk : world.loadedChunks()) {
            if (!searched.add(chunk)) {
                continue;
            }
            var inChunk = new ArrayList<FoundBlock>();
            // Chunk x 3 covers block x 48 to 63. Chunk -1 covers -16 to -1, matching ChunkPos's
            // round-down division.
            for (int x = chunk.x() * 16; x < chunk.x() * 16 + 16; x++) {
                for (int z = chunk.z() * 16; z < chunk.z() * 16 + 16; z++) {
                    for (int y = bottom; y < top; y++) {
                        var state = world.blockState(x, y, z);
                        // matches is asked only about blocks whose ID is in the list.
                        if (ids.contains(state.id()) && matches(state, y)) {
                            inChunk.add(new FoundBlock(x, y, z, state.id()));
                        }
                    }
                }
            }
            // Hits are stored even when a chunk's result is not accepted or no notification is
            // sent, so markers still include them.
            found.addAll(inChunk);
            // Per-block mode adds one line per hit. Per-chunk mode adds one line per chunk that
            // has hits and passes accepts, e.g. Chunk 2, -5: 14.
            if (!chunkResults()) {
                inChunk.forEach(block -> lines.add(block.blockId() + " bei " + block.x() + ", " + block.y() + ", "
                        + block.z()));
            } else if (!inChunk.isEmpty()) {
                var result = new ChunkResult(chunk.x(), chunk.z(), inChunk.size());
                if (accepts(result)) {
                    lines.add("Chunk " + result.chunkX() + ", " + result.chunkZ() + ": " + result.total());
                }
            }
        }
        // A scan with nothing new, or with notifications off, sends nothing.
        if (!lines.isEmpty() && notifies()) {
            var message = new ArrayList<String>();
            // The header counts lines, which are chunks rather than blocks in per-chunk mode. The
            // extraSummary lines come after it and are not counted.
            message.add("Neue Funde: " + lines.size());
            message.addAll(lines);
            message.addAll(extraSummary());
            notifications.send(name(), message);
        }
    }

    /** Forgets every searched chunk and found block, then searches again. */
    public void rescan() {
        forget();
        scan();
    }

    @Override
    protected void onEnable() {
        // enabled is already true when this hook runs, so the scan starts now instead of on the
        // next tick.
        scan();
    }

    @Override
    protected void onDisable() {
        // Clearing here means that re-enabling searches and reports every loaded chunk anew.
        forget();
    }

    private void forget() {
        searched.clear();
        found.clear();
    }

    /** The blocks found in one chunk. */
    public record ChunkResult(int chunkX, int chunkZ, int total) {
    }

    /** One found block. */
    public record FoundBlock(int x, int y, int z, String blockId) {
    }
}
