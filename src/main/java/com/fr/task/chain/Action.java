package com.fr.task.chain;

/**
 * One way of getting a value, tried in turn by an {@link ActionChain}.
 */
public interface Action<T> {

    /**
     * The value, or null when this way gives none.
     */
    T run();
}
