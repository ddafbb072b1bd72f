package com.fr.collections.api;

import java.util.concurrent.BlockingQueue;

/**
 * A blocking queue with a fixed capacity, shared under its name.
 */
public interface FineBoundedBlockingQueue<V> extends BlockingQueue<V>, FineCollectionObject {
}
