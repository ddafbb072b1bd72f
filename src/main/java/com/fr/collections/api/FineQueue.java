package com.fr.collections.api;

import java.util.Queue;

/**
 * A queue shared under its name.
 */
public interface FineQueue<V> extends Queue<V>, FineCollectionObject {
}
