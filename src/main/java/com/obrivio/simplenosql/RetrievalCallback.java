package com.obrivio.simplenosql;

import java.util.List;

/**
 * Receives the entities a NoSQL retrieve found (an empty list when none).
 */
public interface RetrievalCallback<T> {
    /**
     * Called once per retrieve, on the thread that called retrieve.
     */
    void retrievedResults(List<NoSQLEntity<T>> entities);
}
