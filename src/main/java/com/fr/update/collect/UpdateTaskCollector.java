package com.fr.update.collect;

import java.util.List;

/**
 * Gathers the tasks of one kind until they are taken.
 */
public interface UpdateTaskCollector<T> {

    void collect(T task);

    /**
     * The tasks gathered since the last call, in the order they came; the collector is empty
     * afterwards.
     */
    List<T> complete();
}
