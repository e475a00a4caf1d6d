package dev.bralero.core.config;

/**
 * A piece of on-disk state that can write out its pending changes.
 */
public interface PersistentStore {

    /**
     * Writes pending changes to disk if there are any.
     *
     * @return whether a write actually happened
     */
    boolean saveIfDirty();
}
